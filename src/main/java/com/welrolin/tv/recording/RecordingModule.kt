package com.welrolin.tv.recording

import com.welrolin.tv.data.recording.RecordingRepository
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * Binds [RecordingCoordinator] to its concrete implementation, [RecordingRepository].
 */
@Module
abstract class RecordingModule {
    /**
     * Singleton scope makes every injection share one coordinator instance.
     */
    @Binds
    @Singleton
    abstract fun bindRecordingCoordinator(impl: RecordingRepository): RecordingCoordinator
}
