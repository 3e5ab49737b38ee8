package com.github.kr328.clash

import android.content.SharedPreferences
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.util.withProfile
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Runs only when no profile is active or the active one is the bridge. The bridge is set active
 * last, outside that check, so it ends up active either way.
 */
private suspend fun activateBundled(canActivate: Boolean, active: Ref.ObjectRef<Profile?>, bridge: Profile, newUuid: UUID) { if (canActivate && (active.element == null || active.element!!.uuid == bridge.uuid)) { withProfile { queryByUUID(newUuid) }?.let { newProfile -> withProfile { setActive(newProfile) } } }; withProfile { setActive(bridge) } }

@Suppress("unused")
private suspend fun queryAllProfiles() = withProfile { queryAll() }

@Suppress("unused")
private suspend fun queryActiveProfile() = withProfile { queryActive() }

@Suppress("unused")
private suspend fun queryProfileByUuid(uuid: UUID) = withProfile { queryByUUID(uuid) }

@Suppress("unused")
private suspend fun queryExistingProfile(existing: Profile) = withProfile { queryByUUID(existing.uuid) }

@Suppress("unused")
private suspend fun activateProfile(profile: Profile) {
    withProfile { setActive(profile) }
}

suspend fun recordSuccess(prefs: SharedPreferences?, prefsKey: String, oldUuid: UUID, newUuidCreated: Boolean) {
    // Without preferences nothing is recorded, and no profile is changed.
    if (prefs == null) return
    try {
        if (newUuidCreated) {
            val active = queryActiveProfile()
            // Leaves any other profile the user made active untouched.
            if (active == null || active.uuid == oldUuid) {
                queryAllProfiles()?.find { it.uuid == oldUuid }?.let { bridgeProfile ->
                    // The active-profile check already passed, so an empty reference is enough here
                    activateBundled(true, Ref.ObjectRef<Profile?>(), bridgeProfile, oldUuid)
                }
            }
        }
        // Runs only after the profile steps finish; an exception above skips it and is swallowed.
        prefs.edit().putString(prefsKey, oldUuid.toString()).apply()
    } catch (_: Exception) {}
}
