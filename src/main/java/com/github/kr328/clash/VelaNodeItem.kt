/*
 * Renders one row of a lazy list of proxy nodes: a title and subtitle on the left and a delay
 * label on the right. The row is highlighted when the proxy's name equals now. Tapping the row
 * hands off to VelaNodeSelectClick, which selects this proxy in the current group and updates the
 * shared states through the gateway. The delay label depends on both proxy.delay and whether a
 * test has run, as recorded in tested.
 */
package com.github.kr328.clash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.kr328.clash.core.model.Proxy
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.VelaNodeItem(
    items: List<Proxy>,
    index: Int,
    scope: CoroutineScope,
    gateway: VelaGateway,
    now: MutableState<String?>,
    group: MutableState<String?>,
    groups: MutableState<List<GroupSnapshot>>,
    proxies: MutableState<List<Proxy>>,
    message: MutableState<String?>,
    tested: MutableState<Boolean>,
) {
    val proxy = items[index]
    // Matching is by name only, so every row whose proxy has this name is highlighted.
    val selected = proxy.name == now.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .background(if (selected) VelaColors.GreenSoft else VelaColors.Card, RoundedCornerShape(12.dp))
            .clickable(onClick = remember(scope, gateway, proxy) {
                VelaNodeSelectClick(
                    scope = scope,
                    group = group,
                    gateway = gateway,
                    proxy = proxy,
                    groups = groups,
                    proxies = proxies,
                    now = now,
                    message = message,
                )
            })
            .padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // If the title is empty, the raw proxy name is shown.
            Text(
                text = proxy.title.ifEmpty { proxy.name },
                color = VelaColors.Ink,
                fontSize = 23.sp,
            )
            // If the subtitle is empty, the proxy type is shown.
            Text(
                text = proxy.subtitle.ifEmpty { proxy.type },
                color = VelaColors.Sub,
                fontSize = 17.sp,
            )
        }
        // 0 means no result yet; values outside 1..65534 count as a timeout once a test has run
        val delay = proxy.delay
        // For example, 120 shows "120 ms". Both -1 and 65535 show the timeout label after a test
        // and the untested label before one. 0 shows a dash.
        val text = when {
            delay in 1..65534 -> "$delay ms"
            delay != 0 -> if (tested.value) "超时" else "未测速"
            else -> "—"
        }
        Text(
            text = text,
            color = if (selected) VelaColors.Green else VelaColors.Sub,
            fontSize = 18.sp,
        )
    }
}
