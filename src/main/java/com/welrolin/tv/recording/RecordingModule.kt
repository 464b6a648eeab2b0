/*
 * Wires the recording seam into Hilt's app-wide component, so any class injecting
 * RecordingCoordinator receives the RecordingRepository instance.
 */
package com.welrolin.tv.recording

import com.welrolin.tv.data.recording.RecordingRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Binds [RecordingCoordinator] to its concrete implementation, [RecordingRepository].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RecordingModule {
    /**
     * The Singleton scope on this binding makes every injection point share one coordinator
     * instance.
     */
    @Binds
    @Singleton
    abstract fun bindRecordingCoordinator(impl: RecordingRepository): RecordingCoordinator
}
