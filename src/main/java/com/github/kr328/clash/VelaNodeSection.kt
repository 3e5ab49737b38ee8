/*
 * Composable card that shows the current node of a selectable proxy group and opens a bottom-sheet
 * picker for it. Its state lives in remembered vars, and the local refresh function fills them
 * from the gateway: the group list, the chosen group's proxies and its current selection. One
 * effect runs once at first composition and either clears everything or loads the mode and nodes.
 * A second effect reloads each time the picker opens, and the sheet gets this state together with
 * callbacks to close itself and to set modeBusy.
 */
package com.github.kr328.clash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.remote.Remote

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VelaNodeSection(gateway: VelaGateway) {
    val scope = rememberCoroutineScope()
    var groups by remember { mutableStateOf<List<String>>(emptyList()) }
    var selectedGroup by remember { mutableStateOf<String?>(null) }
    var nodes by remember { mutableStateOf<List<Proxy>>(emptyList()) }
    var selectedNode by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var mode by remember { mutableStateOf<String?>(null) }
    var showPicker by remember { mutableStateOf(false) }
    var modeBusy by remember { mutableStateOf(false) }

    // Loads the group list once, then picks a group ("PROXY" first) and loads its nodes.
    suspend fun refresh() {
        // The group list is fetched only while empty, so later refreshes reuse it, and an empty
        // result is fetched again on the next call.
        if (groups.isEmpty()) {
            groups = gateway.selectableGroups()
        }
        // An existing selection wins, then "PROXY", then the first group, so ["A","PROXY"] picks
        // "PROXY", ["A","B"] picks "A", and an empty list leaves everything unchanged.
        val group = selectedGroup
            ?: groups.firstOrNull { it == "PROXY" }
            ?: groups.firstOrNull()
        if (group != null) {
            selectedGroup = group
            val proxyGroup = gateway.group(group)
            nodes = proxyGroup.proxies
            selectedNode = proxyGroup.now
        }
    }

    val broadcasts = Remote.broadcasts
    // clashRunning is read at composition, and the effect below is keyed on Unit, so it runs once
    // and a later change in this value does not start it again.
    val clashRunning = broadcasts.clashRunning
    LaunchedEffect(Unit) {
        if (!clashRunning) {
            groups = emptyList()
            selectedGroup = null
            nodes = emptyList()
            selectedNode = ""
            mode = null
            return@LaunchedEffect
        }
        mode = gateway.mode
        refresh()
    }

    LaunchedEffect(showPicker) {
        // The effect also runs for the initial false value and on every close, and this guard
        // limits reloading to an open picker while clash is running.
        if (!showPicker || !Remote.broadcasts.clashRunning) return@LaunchedEffect
        // Clears the busy flag each time the sheet opens before the mode is read again.
        modeBusy = false
        mode = gateway.mode
        refresh()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xCCFBF8F0), RoundedCornerShape(16.dp))
            .clickable { showPicker = true }
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("节点", color = VelaColors.Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(10.dp))
            // When no node name is known yet, the placeholder text depends on whether clash is
            // running at this composition.
            Text(
                selectedNode.ifEmpty { if (broadcasts.clashRunning) "正在加载" else "连接后加载" },
                color = VelaColors.Sub,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f),
            )
            Text("选择 ▾", color = VelaColors.Green, fontSize = 12.sp)
        }
    }

    if (showPicker) {
        ModalBottomSheet(
            onDismissRequest = { showPicker = false },
            containerColor = VelaColors.Cream,
            contentColor = VelaColors.Ink,
            dragHandle = { Spacer(Modifier.height(12.dp)) },
        ) {
            // The trailing lambda lets the sheet set modeBusy, which this composable resets when
            // the picker next opens.
            VelaNodeSheet(gateway, scope, { showPicker = false }, loading, selectedGroup, groups, nodes, selectedNode, modeBusy, mode) { modeBusy = it }
        }
    }
}
