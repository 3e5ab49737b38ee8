package com.github.kr328.clash

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.compose.runtime.MutableState
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile

/** One proxy group as the node picker shows it: its name, the node it uses now and all its nodes. */
data class GroupSnapshot(val name: String, val now: String?, val all: List<String> = emptyList())

typealias ProxyGroup = GroupSnapshot

/** The top-level form of [VelaGateway.refresh]. */
suspend fun refresh(
    gateway: VelaGateway,
    groups: MutableState<List<GroupSnapshot>>,
    group: MutableState<String?>,
    proxies: MutableState<List<Proxy>>,
    now: MutableState<String?>,
) = gateway.refresh(groups = groups, group = group, proxies = proxies, now = now)

class VelaGateway(val context: Context) {
    data class Usage(val upload: Long, val download: Long, val total: Long, val expire: Long)
    data class TrafficBytes(val upload: Long, val download: Long)
    data class ProxyGroups(val groups: List<String>)
    data class NodeDelay(val delayMs: Int)
    data class ProxyGroupState(val group: GroupSnapshot?, val delays: Map<String, NodeDelay>)

    /** The running core's tunnel mode name, null when stopped. */
    val mode: String?
        get() = if (Remote.broadcasts.clashRunning) Remote.clash.queryTunnelState().mode.name else null

    suspend fun setMode(mode: String) = context.withClash { patchTunnelMode(mode) }

    suspend fun proxyGroups() = ProxyGroups(selectableGroups())

    /** The group's nodes and current node, and the delays of its tested nodes. */
    suspend fun proxyGroupState(name: String): ProxyGroupState {
        val group = group(name)
        if (group.proxies.isEmpty()) return ProxyGroupState(null, emptyMap())
        val delays = group.proxies.filter { it.delay != 0 }.associate { it.name to NodeDelay(it.delay) }
        return ProxyGroupState(GroupSnapshot(name, group.now, group.proxies.map { it.name }), delays)
    }

    suspend fun selectProxy(group: String, name: String) = select(group, name)

    /** Loads the selectable groups, keeps the chosen group (else PROXY, else the first) and loads its nodes. */
    suspend fun refresh(
        groups: MutableState<List<GroupSnapshot>>,
        group: MutableState<String?>,
        proxies: MutableState<List<Proxy>>,
        now: MutableState<String?>,
    ) {
        val loaded = selectableGroups().associateWith { this.group(it) }
        groups.value = loaded.map { (name, it) -> GroupSnapshot(name, it.now, it.proxies.map(Proxy::name)) }
        val names = loaded.keys
        val chosen = group.value?.takeIf { it in names } ?: names.firstOrNull { it == "PROXY" } ?: names.firstOrNull()
        group.value = chosen
        val current = chosen?.let { loaded[it] }
        proxies.value = current?.proxies.orEmpty()
        now.value = current?.now
    }

    suspend fun selectableGroups() = context.withClash { queryProxyGroupNames(true) }
    suspend fun group(name: String) = context.withClash { queryProxyGroup(name, ProxySort.Default) }
    suspend fun select(group: String, name: String) = context.withClash { patchSelector(group, name) }
    suspend fun healthCheck(group: String) { context.withClash { healthCheck(group) } }
    suspend fun trafficBytes(): TrafficBytes = context.withClash {
        // For example, a half of 0x40000005 has scale 1 and value 5, giving 5 shl 10 = 5120 bytes.
        val t = queryTrafficTotal()
        // Upload sits in the high 32 bits, download in the low 32 bits;
        // each half is a 30-bit value followed by a 2-bit scale in steps of 1024.
        TrafficBytes(
            (t ushr 32 and 0x3fffffffL) shl ((t ushr 62 and 3L).toInt() * 10),
            (t and 0x3fffffffL) shl ((t ushr 30 and 3L).toInt() * 10)
        )
    }
    /**
     * Null when queryActive returns no profile.
     */
    suspend fun usage(): Usage? = context.withProfile { queryActive()?.let { Usage(it.upload, it.download, it.total, it.expire) } }

    fun vpnActive(): Boolean {
        // Without the connectivity service, no VPN is reported.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.allNetworks.any { network ->
            val caps = manager.getNetworkCapabilities(network) ?: return@any false
            // From API 29 only a VPN owned by this app counts; older releases cannot report the
            // owner, so any VPN transport counts.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && (Build.VERSION.SDK_INT < 29 || caps.ownerUid == context.applicationInfo.uid)
        }
    }

}
