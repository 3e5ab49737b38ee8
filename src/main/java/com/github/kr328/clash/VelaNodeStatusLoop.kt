/*
 * Keeps the node lists in step with the service's running state for as long as the caller's
 * coroutine lives; the loop never exits on its own and ends only by cancellation.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.remote.Remote
import kotlinx.coroutines.delay

// Polls the service state every second and resets the node lists whenever it changes.
internal suspend fun velaNodeStatusLoop(
    gateway: VelaGateway,
    running: Boolean,
    groups: MutableState<List<ProxyGroup>>,
    group: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
    message: MutableState<String?>,
) {
    // The caller's running value is the baseline, so if it differs at the first poll, that poll
    // counts as a change even if the refresh just above already ran.
    var wasRunning = running
    if (Remote.broadcasts.clashRunning) {
        runCatching { gateway.refresh(groups = groups, group = group, proxies = proxies, now = now) }
            .onFailure { message.value = it.message }
    }
    while (true) {
        val isRunning = Remote.broadcasts.clashRunning
        if (isRunning != wasRunning) {
            wasRunning = isRunning
            if (isRunning) {
                // Cleared before refreshing so groups from the earlier session don't linger if the
                // refresh fails.
                groups.value = emptyList()
                group.value = null
                message.value = null
                runCatching { gateway.refresh(groups = groups, group = group, proxies = proxies, now = now) }
                    .onFailure { message.value = it.message }
            } else {
                proxies.value = emptyList()
                now.value = ""
                groups.value = emptyList()
                group.value = null
            }
        }
        delay(1000)
    }
}
