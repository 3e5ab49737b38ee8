/*
 * Holds one stored profile: its identity, its kind (file, URL or external), its source, refresh
 * interval, traffic figures, expiry and an imported flag.
 */
package com.github.kr328.clash.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String = "",
    val interval: Long = 0,
    val upload: Long = 0,
    val download: Long = 0,
    val total: Long = 0,
    val expire: Long = 0,
    val imported: Boolean = false,
) {
    enum class Type {
        File, Url, External
    }
}
