/*
 * Builds the node picker: a clickable row per group, the nodes of the shown group, a test button
 * and three tunnel-mode chips. VelaNodeSheet keeps its state in remembered MutableStates and
 * passes the same instances to the row, item, refresh and click helpers, so a change made by any
 * of them reaches all. The group rows and the test button are both disabled while busy is true.
 */
package com.github.kr328.clash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.remote.Remote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One group's row in the sheet; a tap makes that group the shown one and loads its nodes. */
@Composable
internal fun velaNodeSectionItem(
    item: GroupSnapshot,
    groups: MutableState<List<GroupSnapshot>>,
    scope: CoroutineScope,
    gateway: VelaGateway,
    group: MutableState<String?>,
    now: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    busy: MutableState<Boolean>,
    tested: MutableState<Boolean>,
) {
    // Compares by name, so the row whose name is in group.value gets the highlighted background.
    val shown = item.name == group.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(if (shown) VelaColors.GreenSoft else VelaColors.Card, RoundedCornerShape(12.dp))
            .clickable(enabled = !busy.value) {
                group.value = item.name
                // Cleared before the refresh is launched, so the newly shown group starts with
                // tested false.
                tested.value = false
                scope.launch { refreshVelaNodes(gateway, groups, group, proxies, now) }
            }
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(item.name, color = VelaColors.Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Blank while the snapshot's now is null, as it is for every snapshot VelaNodeSheet first
        // builds from its groups parameter.
        Text(item.now.orEmpty(), color = VelaColors.Sub, fontSize = 14.sp)
    }
}

/** The node picker's body: groups, their nodes with delays, the speed test and the tunnel mode. */
@Composable
fun VelaNodeSheet(
    gateway: VelaGateway,
    scope: CoroutineScope,
    onClose: () -> Unit,
    loading: Boolean,
    selectedGroup: String?,
    groups: List<String>,
    nodes: List<Proxy>,
    selectedNode: String,
    modeBusy: Boolean,
    mode: String?,
    onModeBusy: (Boolean) -> Unit,
) {
    // Each state is seeded from its parameter on first composition only. Because remember has no
    // keys, later values of groups, nodes, selectedNode, mode or loading are ignored.
    val showSheet = remember { mutableStateOf(true) }
    val groupState = remember { mutableStateOf(groups.map { GroupSnapshot(it, null) }) }
    val group = remember { mutableStateOf(selectedGroup) }
    val proxies = remember { mutableStateOf(nodes) }
    val now = remember { mutableStateOf<String?>(selectedNode) }
    val tested = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(loading) }
    val currentMode = remember { mutableStateOf(mode) }

    velaNodeSheetRefresh(gateway, showSheet, tested, groupState, group, proxies, now, message)
    // Keyed on Unit, so it starts once when the sheet enters composition and is cancelled when it
    // leaves; it works on the same state instances.
    LaunchedEffect(Unit) { velaNodeStatusLoop(gateway, Remote.broadcasts.clashRunning, groupState, group, proxies, now, message) }

    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        ComposableSingletonsVelaNodeSectionKt.dragHandle()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("选择节点", color = VelaColors.Ink, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Button(
                onClick = VelaNodeHealthCheckClick(scope, busy, group, gateway, groupState, proxies, now, tested, message),
                enabled = !busy.value && proxies.value.isNotEmpty(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = VelaColors.Green),
            ) { Text(if (busy.value) "测速中…" else "测速") }
            TextButton(onClick = onClose, content = ComposableSingletonsVelaNodeSectionKt.closeButtonText)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("模式", color = VelaColors.Sub, fontSize = 14.sp)
            listOf("Rule" to "规则", "Global" to "全局", "Direct" to "直连").forEach { (value, label) ->
                FilterChip(
                    selected = currentMode.value.equals(value, ignoreCase = true),
                    enabled = !modeBusy && currentMode.value != null,
                    onClick = {
                        onModeBusy(true)
                        scope.launch {
                            runCatching { gateway.setMode(value) }.onFailure { message.value = it.message }
                            // Read back after both success and failure, so the selected chip
                            // follows the gateway's mode rather than the one tapped.
                            currentMode.value = gateway.mode
                            onModeBusy(false)
                        }
                    },
                    label = { Text(label) },
                )
            }
        }
        message.value?.let { Text(it, color = VelaColors.Sub, fontSize = 12.sp) }
        // Capped at 480 dp, so the list scrolls inside the sheet instead of growing with the node
        // count.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
            // Group rows are emitted first, then one item per node, each indexed into
            // proxies.value.
            VelaNodeItems(groupState, scope, gateway, group, now, proxies, busy, tested).invoke(this)
            items(proxies.value.size) { index ->
                VelaNodeItem(proxies.value, index, scope, gateway, now, group, groupState, proxies, message, tested)
            }
        }
    }
}
