/*
 * Reacts to boot-completed and package-replaced broadcasts by running the injected reconciler with
 * the current time. The work runs in a background coroutine while goAsync holds the broadcast
 * open. Failures other than cancellation are logged, and the pending result is finished either
 * way.
 */
package com.welrolin.tv.recording

import android.content.Context
import android.content.Intent
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Runs recording reconciliation after boot / app update. */
@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var reconciler: RecordingReconciler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent) // injects @AndroidEntryPoint members
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // This keeps the broadcast alive after onReceive returns, so finish must be called
                // once it is done.
                val pending = goAsync()
                // A new supervisor scope on the IO dispatcher, not tied to any lifecycle.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    try {
                        reconciler.reconcile(System.currentTimeMillis(), true)
                    } catch (e: CancellationException) {
                        // Rethrown so that cancellation is not logged as a failure.
                        throw e
                    } catch (t: Exception) {
                        // other failures are logged; the pending result is still finished below
                        Log.w("BootReceiver", "Recording reconciliation failed", t)
                    } finally {
                        pending.finish()
                    }
                }
            }
        }
    }
}
