/*
 * Click handler for a node row, written as a function object so the row can remember one instance.
 * Invoking it reads the selected group name at that moment and launches selectVelaNode in the
 * given scope. That call does the gateway work and the state updates off the click path.
 */
package com.github.kr328.clash

import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VelaNodeSelectClick(
    private val scope: CoroutineScope,
    private val group: MutableState<String?>,
    private val gateway: VelaGateway,
    private val proxy: Proxy,
    private val groups: MutableState<List<GroupSnapshot>>,
    private val proxies: MutableState<List<Proxy>>,
    private val now: MutableState<String?>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // When no group is selected, the click does nothing.
        group.value?.let { groupName ->
            scope.launch {
                selectVelaNode(
                    gateway = gateway,
                    group = groupName,
                    proxy = proxy,
                    groups = groups,
                    groupState = group,
                    proxies = proxies,
                    now = now,
                    message = message,
                )
            }
        }
    }
}
