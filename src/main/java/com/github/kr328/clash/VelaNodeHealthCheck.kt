/*
 * Tests node delays in the selected group, reloads the lists through the gateway and sets a
 * success-count message; busy is cleared on every path, including failure.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy

internal suspend fun velaNodeHealthCheck(
    gateway: VelaGateway,
    group: MutableState<String?>,
    groups: MutableState<List<ProxyGroup>>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
    tested: MutableState<Boolean>,
    message: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        // With no group selected, no test runs, but the lists are still refreshed.
        group.value?.let { gateway.healthCheck(it) }
        gateway.refresh(groups = groups, group = group, proxies = proxies, now = now)
        tested.value = true
        // Delays outside 1..65534 count as failed tests.
        val ok = proxies.value.count { it.delay in 1..65534 }
        // Example: 2 of 3 proxies with in-range delays gives 2/3; an empty list clears the
        // message.
        message.value = if (proxies.value.isEmpty()) null else if (ok == 0) "测速完成：0/${proxies.value.size} 成功，可能是测速 URL 未配置或网络不可用" else "测速完成：$ok/${proxies.value.size} 成功"
    } catch (error: Exception) {
        message.value = error.message
    } finally {
        busy.value = false
    }
}
