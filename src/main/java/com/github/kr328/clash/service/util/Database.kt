/*
 * Draws random UUIDs until one is found in neither the imported nor the pending profile store.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.PendingDao
import java.util.UUID

suspend fun generateProfileUUID(): UUID {
    while (true) {
        val uuid = UUID.randomUUID()

        // 检查已导入和待处理的配置中是否已存在该UUID
        if (ImportedDao().exists(uuid))
            continue
        if (PendingDao().exists(uuid))
            continue

        // Both lookups missed, so this UUID is unused.
        return uuid
    }
}
