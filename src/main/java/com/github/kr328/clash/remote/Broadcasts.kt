/*
 * Keeps an in-memory copy of whether the core is running and on which profile, updated by a
 * receiver for the started and stopped broadcasts. Nothing changes until register is called, so
 * both values read false and null before then.
 */
package com.github.kr328.clash.remote

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents

/** Follows the service's started and stopped broadcasts. */
class Broadcasts(private val application: Application) {
    /**
     * Volatile because the receiver writes on the main thread while callers may read from other
     * threads.
     */
    @Volatile
    var clashRunning: Boolean = false
        private set

    /** The running profile's name, null when stopped. */
    @Volatile
    var currentProfile: String? = null
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intents.ACTION_CLASH_STARTED -> {
                    // The name is set before the running flag, so a reader that sees clashRunning
                    // true also sees the name.
                    currentProfile = intent.getStringExtra(Intents.EXTRA_NAME)
                    clashRunning = true
                }
                Intents.ACTION_CLASH_STOPPED -> {
                    clashRunning = false
                    currentProfile = null
                }
            }
        }
    }

    fun register() {
        application.registerReceiverCompat(receiver, IntentFilter().apply {
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
        })
    }
}
