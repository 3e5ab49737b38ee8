package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/** A profile whose config.yaml is imported and usable. */
class Imported(
    @JvmField val uuid: UUID,
    @JvmField val name: String,
    @JvmField val type: Profile.Type,
    @JvmField val source: String,
    @JvmField val interval: Long,
    @JvmField val upload: Long,
    @JvmField val download: Long,
    @JvmField val total: Long,
    @JvmField val expire: Long,
    @JvmField val createdAt: Long,
    @JvmField val ageSecretKey: String?,
)
