/*
 * Renders the node-selection section. It reads and writes state holders owned by the caller, so
 * the parent keeps the selected group, group list, proxy list, current node, delay text, busy flag
 * and error message. Three coroutine paths on the given scope call VelaGateway. The refresh button
 * reloads the groups and the chosen group's state. A group chip loads another group's state.
 * Tapping a proxy row selects that proxy and reloads the groups. Each path clears message first
 * and, on failure, sets it to the exception message or a fixed fallback text.
 */
package com.github.kr328.clash

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.github.kr328.clash.remote.Remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.VelaNodeSectionContent(
    gateway: VelaGateway,
    scope: CoroutineScope,
    showSheet: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    group: MutableState<String?>,
    groups: MutableState<List<String>>,
    proxies: MutableState<List<String>>,
    now: MutableState<String?>,
    tested: MutableState<String?>,
    message: MutableState<String?>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Spacer(Modifier.width(36.dp))
            Text("选择节点", color = VelaColors.Ink, fontSize = 31.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            TextButton(onClick = { showSheet.value = true }) { Text("节点列表") }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("节点列表", color = VelaColors.Sub, fontSize = 18.sp)
            Spacer(Modifier.weight(1f))
            TextButton(
                onClick = {
                    scope.launch {
                        runCatching {
                            busy.value = true
                            message.value = null
                            // Keeps a group that is already chosen, otherwise takes the first
                            // known group; the same fallback after the fetch covers a first load,
                            // when the known list is still empty.
                            group.value = group.value ?: groups.value.firstOrNull()
                            val loaded = gateway.proxyGroups()
                            groups.value = loaded.groups
                            group.value = group.value ?: loaded.groups.firstOrNull()
                            // With no group at all, state is null, so proxies becomes empty and
                            // now becomes null.
                            val state = group.value?.let { gateway.proxyGroupState(it) }
                            proxies.value = state?.group?.all.orEmpty()
                            now.value = state?.group?.now
                            // Delay text is built only for the current node by looking it up in
                            // the delay map; a missing now or a missing entry leaves tested null.
                            tested.value = state?.delays?.get(state.group?.now ?: "")?.delayMs?.let { "当前 ${it}ms" }
                        }.onFailure { message.value = it.message ?: "节点加载失败" }
                        // busy is reset outside runCatching, so the refresh button is enabled
                        // again even when a gateway call throws.
                        busy.value = false
                    }
                },
                enabled = !busy.value,
            ) { Text("刷新") }
        }
        // Chips appear only when there are at least two groups; with a single group, the refresh
        // path already selects it.
        if (groups.value.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The group, proxy list and current node change only if the state fetch succeeds; a
            // failure shows a message.
            groups.value.forEach { item ->
                AssistChip(
                    onClick = {
                        scope.launch {
                            runCatching {
                                message.value = null
                                val state = gateway.proxyGroupState(item)
                                group.value = item
                                proxies.value = state.group?.all.orEmpty()
                                now.value = state.group?.now
                            }.onFailure { message.value = it.message ?: "节点加载失败" }
                        }
                    },
                    label = { Text(item) },
                )
            }
        }
        message.value?.let { Text(it, color = VelaColors.Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(6.dp))
        // The hint text depends on whether the core is reported as running; the lazy list below
        // still renders, with no rows.
        if (proxies.value.isEmpty()) Text(if (Remote.broadcasts.clashRunning) "正在加载节点…" else "连接后加载节点", color = VelaColors.Sub, fontSize = 13.sp, modifier = Modifier.padding(vertical = 18.dp))
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 600.dp)) {
            // Proxy names serve as item keys, so each name must be unique within the list.
            items(proxies.value, key = { it }) { name ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 14.dp)
                        .clickable {
                            scope.launch {
                                runCatching {
                                    message.value = null
                                    // The select call runs first, so if it throws, now, tested and
                                    // groups keep their previous values.
                                    group.value?.let { gateway.selectProxy(it, name) }
                                    now.value = name
                                    // Uses the delay freshly fetched for the group, giving text
                                    // such as "NodeA 120ms", or null when no delay is recorded for
                                    // that name.
                                    tested.value = group.value?.let { g -> gateway.proxyGroupState(g).delays[name]?.delayMs?.let { "$name ${it}ms" } }
                                    groups.value = gateway.proxyGroups().groups
                                }.onFailure { message.value = it.message ?: "切换节点失败" }
                            }
                        },
                ) {
                    Text(if (name == now.value) "$name  ✓" else name, color = VelaColors.Ink, fontSize = 16.sp)
                    // The delay label shows only on the current node's row, and only while a group
                    // is selected.
                    val delay = group.value?.let { tested.value }
                    if (delay != null && name == now.value) Text(delay, color = VelaColors.Sub, fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(18.dp))
    }
}
