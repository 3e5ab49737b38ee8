/*
 * Click handler that allows one health check at a time: it sets busy and launches the test, which
 * clears busy when done, so clicks while busy are ignored.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VelaNodeHealthCheckClick(
    private val coroutineScope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val group: MutableState<String?>,
    private val gateway: VelaGateway,
    private val groups: MutableState<List<ProxyGroup>>,
    private val proxies: MutableState<List<Proxy>>,
    private val now: MutableState<String?>,
    private val tested: MutableState<Boolean>,
    private val message: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        if (busy.value) return
        // Set before launching so a second click before the coroutine starts is still rejected.
        busy.value = true
        coroutineScope.launch { velaNodeHealthCheck(gateway, group, groups, proxies, now, tested, message, busy) }
    }
}
