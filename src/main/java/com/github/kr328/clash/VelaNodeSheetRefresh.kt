/*
 * Reloads the node lists whenever the sheet becomes visible, clearing the tested flag first; a
 * failed reload puts its error text into the message state.
 */
package com.github.kr328.clash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy

@Composable
internal fun velaNodeSheetRefresh(
    gateway: VelaGateway,
    showSheet: MutableState<Boolean>,
    tested: MutableState<Boolean>,
    groups: MutableState<List<ProxyGroup>>,
    group: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
    message: MutableState<String?>,
) {
    // Keyed on visibility, so the effect restarts on each open and close; a close does nothing,
    // and closing mid-refresh cancels that refresh.
    LaunchedEffect(showSheet.value) {
        if (showSheet.value) {
            tested.value = false
            runCatching { gateway.refresh(groups = groups, group = group, proxies = proxies, now = now) }
                .onFailure { message.value = it.message }
        }
    }
}
