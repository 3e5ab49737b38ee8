package com.github.kr328.clash

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile

class VelaGateway(val context: Context) {
    data class Usage(val upload: Long, val download: Long, val total: Long, val expire: Long)
    data class TrafficBytes(val upload: Long, val download: Long)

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
