/*
 * Declares the suspending profile store reached through the remote side. create returns a new
 * UUID, patch and commit edit and apply that profile, and the queries return one profile, all of
 * them or the active one. The remaining calls load profiles and import, remove, replace, update or
 * verify a bridge profile by UUID.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

interface IProfileManager {
    suspend fun create(type: Profile.Type, name: String): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?)
    suspend fun commit(uuid: UUID, callback: ((Profile) -> Unit)?)
    suspend fun delete(uuid: UUID)
    suspend fun queryByUUID(uuid: UUID): Profile?
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)

    suspend fun loadAllProfiles(): List<Profile>
    suspend fun loadActiveProfile(): Profile?
    suspend fun importBridge(uuid: UUID)
    suspend fun removeBridge(uuid: UUID)
    suspend fun replaceBridge(old: UUID, new: UUID)
    suspend fun updateBridgeProfile(profile: Profile)
    suspend fun verifyBundle(): Profile?
}
