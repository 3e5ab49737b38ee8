package com.github.kr328.clash.core.model

/** A proxy group's proxies and the one it uses now. */
data class ProxyGroup(val proxies: List<Proxy>, val now: String)
