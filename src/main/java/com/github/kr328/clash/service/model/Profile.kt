package com.github.kr328.clash.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
) {
    enum class Type {
        File, Url, External
    }
}
