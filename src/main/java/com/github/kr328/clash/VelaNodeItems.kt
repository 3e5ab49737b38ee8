/*
 * Fills a lazy list with one section per proxy group, handing each section the shared state
 * holders and gateway so selection, tests and refreshes all update the same lists.
 */
package com.github.kr328.clash

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy
import kotlinx.coroutines.CoroutineScope

internal class VelaNodeItems(
    private val groups: MutableState<List<ProxyGroup>>,
    private val coroutineScope: CoroutineScope,
    private val gateway: VelaGateway,
    private val group: MutableState<String?>,
    private val now: MutableState<String?>,
    private val proxies: MutableState<List<Proxy>>,
    private val busy: MutableState<Boolean>,
    private val tested: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(content: LazyListScope) {
        val currentGroups = groups.value
        // Each group object becomes one item, and sections receive the state holders rather than
        // copies of their values, so they can write back to them.
        content.items(currentGroups) { velaNodeSectionItem(it, groups, coroutineScope, gateway, group, now, proxies, busy, tested) }
    }
}
