package com.github.kr328.clash.core.model

/** A proxy of a group; delay is the last test's result in ms (0 untested, 65535 failed). */
data class Proxy(val name: String, val title: String, val subtitle: String, val type: String, val delay: Int)
