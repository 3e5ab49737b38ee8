/*
 * Declares the calls made to the running proxy core: listing and reading proxy groups, choosing a
 * group's proxy, health checks, the traffic total, and reading or switching tunnel mode.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState

interface IClashManager {
    fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup
    fun patchSelector(group: String, name: String): Boolean
    fun healthCheck(group: String)
    fun queryTrafficTotal(): Long
    fun queryTunnelState(): TunnelState
    fun patchTunnelMode(mode: String)
}
