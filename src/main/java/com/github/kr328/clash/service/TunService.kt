/*
 * A foreground VpnService whose creation starts the core. onCreate shows the notification, then a
 * background coroutine loads the active profile's imported config.yaml, starts the core and tries
 * to open a tunnel. Success is announced by the started broadcast carrying the profile name; a
 * failure or no active profile stops the service. A request-stop broadcast also stops it, and
 * onDestroy shuts everything down and announces the stop.
 */
package com.github.kr328.clash.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs the core on the active profile and, where the host gives one, the VPN tunnel. */
class TunService : VpnService() {
    /**
     * Uses the IO dispatcher so disk and native work stay off the main thread; the scope is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private var tun: ParcelFileDescriptor? = null

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiverCompat(stopReceiver, IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP))
        // Goes foreground before the slow start, so the notification is up while the core loads.
        startForeground(NOTIFICATION_ID, notification())
        scope.launch {
            // An exception from start is logged and treated like a missing active profile.
            val name = runCatching { start() }.onFailure { Log.w(TAG, "core not started", it) }.getOrNull()
            withContext(Dispatchers.Main) {
                // Back on the main thread, null stops the service; otherwise the broadcast lets
                // Broadcasts record the running profile.
                if (name == null) stopSelf()
                else sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED).putExtra(Intents.EXTRA_NAME, name))
            }
        }
    }

    /** Loads the active profile into the core and starts it; the profile's name. */
    private suspend fun start(): String? {
        val profile = Remote.profile.queryActive() ?: return null
        Bridge.nativeLoad(importedDir.resolve("${profile.uuid}/config.yaml"))
        Bridge.nativeStart()
        // The host may give no tunnel; the core keeps running without one.
        tun = runCatching {
            Builder().setSession(profile.name).addAddress(TUN_ADDRESS, 30).addRoute("0.0.0.0", 0).establish()
        }.onFailure { Log.w(TAG, "no tunnel", it) }.getOrNull()
        return profile.name
    }

    /**
     * Not sticky: once the process is killed, the system does not recreate the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        scope.cancel()
        // The core stops before the tunnel closes, and the stopped broadcast is sent last, after
        // shutdown.
        Bridge.nativeStop()
        tun?.close()
        sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED))
        super.onDestroy()
    }

    private fun notification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(applicationInfo.loadLabel(packageManager))
        .setContentText("代理运行中")
        .setOngoing(true)
        .also {
            // Notification channels exist only from API 26; older versions ignore the channel id.
            if (Build.VERSION.SDK_INT >= 26) {
                getSystemService(NotificationManager::class.java)
                    ?.createNotificationChannel(NotificationChannel(CHANNEL_ID, "代理", NotificationManager.IMPORTANCE_LOW))
            }
        }
        .build()

    private companion object {
        const val TAG = "TunService"
        const val CHANNEL_ID = "service_status"
        const val NOTIFICATION_ID = 1
        const val TUN_ADDRESS = "172.19.0.1"
    }
}
