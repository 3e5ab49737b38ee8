/*
 * Keeps one call shape for receiver registration and service start across API levels. On API 33
 * and later, registration passes an explicit exported or not-exported flag. Service start picks
 * the foreground variant from API 26 on.
 */
package com.github.kr328.clash.common.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    permission: String? = null,
    exported: Boolean = false,
) {
    // Older releases drop the exported argument, since the overload used there takes no flags.
    if (Build.VERSION.SDK_INT >= 33) {
        registerReceiver(
            receiver,
            filter,
            permission,
            null,
            when {
                exported -> Context.RECEIVER_EXPORTED
                else -> Context.RECEIVER_NOT_EXPORTED
            },
        )
    } else {
        registerReceiver(receiver, filter, permission, null)
    }
}

fun Context.startForegroundServiceCompat(intent: Intent) {
    // Services started from the background must be foreground services from API 26 on.
    if (Build.VERSION.SDK_INT >= 26) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}
