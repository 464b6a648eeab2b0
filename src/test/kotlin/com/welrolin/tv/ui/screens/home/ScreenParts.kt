/*
 * Helpers that build screen view models from a StandInFixture and press remote keys through a
 * Compose test rule's activity. The view model builders take the fixture's database DAOs,
 * repositories, context and prefs, and pass each result through the fixture's owned.
 * recordingRepository makes a new OkHttp client from AppModule for each call, and liveTvViewModel
 * and homeViewModel both call it, so each view model gets its own recording repository. pressKey
 * sends the key events on the UI thread and then waits for Compose to go idle, so the caller sees
 * the screen after it has reacted.
 */
package com.welrolin.tv.ui.screens.home

import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.SavedStateHandle
import com.welrolin.tv.data.epg.EpgLookup
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.recording.RecordScheduler
import com.welrolin.tv.ui.screens.StandInFixture
import com.welrolin.tv.ui.screens.livetv.LiveTvViewModel

/** The recording repository, joined as the app's DI joins it. */
internal fun StandInFixture.recordingRepository(): RecordingRepository = AppModule.provideRecordingOkHttp().let { http ->
    RecordingRepository(
        data.context, db.recordingDao(), db.contentDao(), db.profileDao(), data.xtream, prefs,
        RecordScheduler(data.context, db.recordingDao()), TsCaptureEngine(http), HlsCaptureEngine(http),
    )
}

/**
 * Each call builds a new ContentRepository and a new RecordingRepository. The DAOs, profile and
 * favorites repositories come from the fixture and are shared.
 */
internal fun StandInFixture.homeViewModel(): HomeViewModel = owned(
    HomeViewModel(
        profileRepository, db.contentDao(), favoritesRepository, db.recentDao(), db.vodDao(),
        ContentRepository(data.context, db.contentDao(), db.profileDao(), data.http, data.xtream, prefs),
        recordingRepository(),
    ),
)

/** Live TV's view model with the route's channelId argument. */
internal fun StandInFixture.liveTvViewModel(channelId: Long): LiveTvViewModel = owned(
    LiveTvViewModel(
        PlayerManager(data.context), profileRepository, db.contentDao(), favoritesRepository, db.recentDao(),
        EpgLookup(db.programmeDao()), EpgRepository(db.programmeDao(), db.profileDao(), data.http),
        recordingRepository(), prefs, SavedStateHandle(mapOf("channelId" to channelId)),
    ),
)

/** Presses a remote key (down, then up) on the activity's window; a long press repeats the down once. */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.pressKey(code: Int, longPress: Boolean = false) {
    // Key dispatch goes through runOnUiThread, so the activity handles it on the main thread.
    runOnUiThread {
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0))
        // The last KeyEvent argument is the repeat count. A second down with repeat 1 is what a
        // held key sends. In rootOkKeyAction that first repeat fires the long press.
        if (longPress) activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 1))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0))
    }
    // Lets recomposition and posted work finish, so assertions right after a press see its effect.
    waitForIdle()
}
