/*
 * Declares the operations on pending-profile rows. PendingDao() reads Database.database, which
 * throws until Database.open has run.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

interface PendingDao {
    fun insert(pending: Pending)
    fun update(pending: Pending)
    fun remove(uuid: UUID)
    fun queryByUUID(uuid: UUID): Pending?
    fun exists(uuid: UUID): Boolean
    fun queryAllUUIDs(): List<UUID>
}

fun PendingDao(): PendingDao = Database.database.openPendingDao()
