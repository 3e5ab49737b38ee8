/*
 * Asks the gateway to select a proxy by name within a group. Only on success does it refresh the
 * shared states, and a thrown error's message is written to message.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy

internal suspend fun selectVelaNode(
    gateway: VelaGateway,
    group: String,
    proxy: Proxy,
    groups: MutableState<List<GroupSnapshot>>,
    groupState: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
    message: MutableState<String?>,
) {
    runCatching {
        // A false result leaves every state unchanged and sets no message.
        if (gateway.select(group, proxy.name)) {
            refresh(gateway, groups, groupState, proxies, now)
        }
    }.onFailure {
        message.value = it.message
    }
}
