/*
 * Hosts the Compose UI in a Hilt-injected activity. On a fresh launch on Android 13 or later it
 * asks for notification permission if missing, and ignores the answer. On each start on Android 15
 * or later it calls resetFgsWindow on the injected preferences.
 */
package com.welrolin.tv

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.ui.AppRoot
import com.welrolin.tv.ui.theme.WelrolinTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The app's screen: its theme around the root. */
@Composable
fun Welrolin() = WelrolinTheme { AppRoot() }

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var appPrefs: AppPrefs

    /**
     * Registered as a field initializer, so it exists before the activity is created;
     * registerForActivityResult must be called before the activity is started.
     */
    private val notificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        // The result is not acted on.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null savedInstanceState limits the request to a fresh creation, so a rotation or
        // restore does not ask again.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent { Welrolin() }
    }

    override fun onStart() {
        super.onStart()
        // Below Android 15 nothing is reset; otherwise the reset runs in lifecycleScope and is
        // cancelled if the activity is destroyed first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
        lifecycleScope.launch {
            appPrefs.resetFgsWindow()
        }
    }
}
