package com.welrolin.tv.player

import android.app.ActivityManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** What this device can play at once. */
class DeviceCapabilities @Inject constructor(@ApplicationContext context: Context) {
    /** Multi-screen tiles that may play together: 2 on a low-RAM device, otherwise 4. */
    val tileCap: Int = if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice) 2 else 4
}
