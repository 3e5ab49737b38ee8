/*
 * Answers the screens' proxy and tunnel queries by forwarding each call to the native core through
 * Bridge. Where the core reports only member names, it builds a ProxyGroup from per-member
 * queries.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.`TunnelState$Mode`
import com.github.kr328.clash.service.remote.IClashManager

/** The app's one clash manager, over the core's bridge. */
class ClashManager : IClashManager {
    override fun queryProxyGroupNames(excludeNotSelectable: Boolean) = Bridge.nativeQueryGroupNames(excludeNotSelectable)

    override fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup {
        // An unknown group yields an empty group with an empty selection instead of null.
        val group = Bridge.nativeQueryGroup(name) ?: return ProxyGroup(emptyList(), "")
        val proxies = group.proxies.map { member ->
            val proxy = Bridge.nativeQueryProxy(member)
            // A member the core returns no proxy for gets an empty address and the type group. A
            // proxy on server s at port 443 shows as s:443.
            Proxy(member, member, proxy?.let { "${it.server}:${it.port}" }.orEmpty(), proxy?.type ?: "group", Bridge.nativeQueryDelay(member))
        }
        return ProxyGroup(proxies, group.now)
    }

    override fun patchSelector(group: String, name: String) = Bridge.nativePatchSelector(group, name)

    override fun healthCheck(group: String) = Bridge.nativeHealthCheck(group)

    override fun queryTrafficTotal() = Bridge.nativeQueryTrafficTotal()

    override fun patchTunnelMode(mode: String) = Bridge.nativePatchMode(mode)

    /**
     * Matches the core's mode name ignoring case; if no TunnelState$Mode constant matches, first
     * throws NoSuchElementException.
     */
    override fun queryTunnelState() =
        TunnelState(1, `TunnelState$Mode`.values().first { it.name.equals(Bridge.mode, true) })
}
