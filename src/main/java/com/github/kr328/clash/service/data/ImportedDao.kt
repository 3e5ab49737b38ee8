/*
 * Declares the operations on imported-profile rows. The ImportedDao() function reads
 * Database.database, so Database.open must run first.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

interface ImportedDao {
    fun insert(imported: Imported)
    fun update(imported: Imported)
    fun remove(uuid: UUID)
    fun queryByUUID(uuid: UUID): Imported?
    fun exists(uuid: UUID): Boolean
    fun queryAllUUIDs(): List<UUID>
}

fun ImportedDao(): ImportedDao = Database.database.openImportedDao()
