/*
 * Reloads the groups, the selected group, the proxy list and the current node through refresh, and
 * silently drops any error it throws.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy

internal suspend fun refreshVelaNodes(
    gateway: VelaGateway,
    groups: MutableState<List<GroupSnapshot>>,
    group: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
) {
    runCatching {
        refresh(gateway, groups, group, proxies, now)
    }
}
