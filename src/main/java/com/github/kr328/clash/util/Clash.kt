/*
 * Starts and stops the VPN-based Clash service. Starting needs a loadable login and VPN consent
 * before the tun service runs in the foreground; stopping broadcasts a request and can poll for it
 * to finish.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.AuthStore
import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.getIntent
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.FilesClient
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

fun Context.startClashService(): ClashStartResult {
    // A thrown exception or a null login result blocks the start.
    runCatching {
        AuthStore(this).load()
    }.getOrNull() ?: return ClashStartResult.BlockedNotLoggedIn()

    // Set before the permission check, so it stays true even when permission is still needed.
    UiStore(this).enableVpn = true

    val vpnRequest = VpnService.prepare(this)

    if (vpnRequest != null) {
        return ClashStartResult.NeedVpnPermission(vpnRequest)
    }

    startForegroundServiceCompat(TunService::class.getIntent())

    return ClashStartResult.Started
}

/**
 * 停止clash服务
 */
fun Context.stopClashService() =
    sendBroadcastSelf(Intent(Intents.ACTION_CLASH_REQUEST_STOP))

/**
 * 停止clash服务并等待其退出
 */
suspend fun Context.stopClashServiceAndWait(timeoutMs: Long): Boolean {
    stopClashService()

    return withTimeoutOrNull(timeoutMs) {
        // Checks every 50 ms until no current profile is reported; if the timeout elapses first,
        // the result is false.
        while (FilesClient(this@stopClashServiceAndWait).currentProfile() != null) {
            delay(50)
        }
        true
    } ?: false
}
