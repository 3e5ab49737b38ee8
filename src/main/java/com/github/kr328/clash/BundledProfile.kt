/*
 * Keeps a profile built from the bundled profile.yaml asset installed and up to date.
 * ensureBundledProfile, under bundleMutex, hashes the asset into a version string, inspects the
 * stored profiles, and then creates, activates or swaps a File profile named "Bridge". It records
 * the version and bridge uuid in the "vela_bundle" preferences through recordSuccess. A swap only
 * goes ahead when the old bridge is owned and its directories were backed up.
 * replaceBundledProfile, under its own lock, keeps a temporary bridge active while it deletes the
 * recorded bundled profile and creates and activates a new one.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.util.withProfile
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serializes replaceBundledProfile calls so two runs never interleave their bridge, delete and
 * activate steps.
 */
private val bundledProfileLock = Mutex()

/**
 * Creates a File profile named "Bridge", runs prepare with its uuid, then commits it. If prepare
 * or commit fails, the profile is deleted, any error from that delete is dropped, and getOrThrow
 * rethrows the original failure.
 */
suspend fun createBridge(context: Context, prepare: suspend (Context, UUID) -> Unit): UUID {
    val id = withContext(Dispatchers.IO) {
        withProfile { create(Profile.Type.File, "Bridge") }
    }

    // Remove the half-created bridge when preparing or committing it fails
    return runCatching {
        prepare(context, id)
        withProfile { commit(id, null) }
        id
    }.onFailure {
        // NonCancellable lets the cleanup delete run even when the failure is the caller's
        // cancellation.
        withContext(NonCancellable) {
            runCatching { withProfile { delete(id) } }
        }
    }.getOrThrow()
}

/**
 * The uuid saved under "active" in the "bundled_profile" preferences names the profile to replace.
 * If it no longer resolves, nothing is deleted, and UUID.fromString throws on a malformed value.
 */
suspend fun replaceBundledProfile(context: Context) {
    bundledProfileLock.withLock {
        val preferences = context.getSharedPreferences("bundled_profile", Context.MODE_PRIVATE)
        val currentActive = preferences.getString("active", null)
            ?.let { UUID.fromString(it) }
            ?.let { withProfile { queryByUUID(it) } }

        // Keep a bridge profile active while the bundled profile is replaced
        val bridgeId = createBridge(context) { _, _ -> }
        // If the new bridge can't be read back, the function returns before anything is deleted or
        // activated.
        val bridge = withProfile { queryByUUID(bridgeId) } ?: return
        withProfile { setActive(bridge) }

        if (currentActive != null) {
            withProfile { delete(currentActive.uuid) }
        }

        val newUuid = withProfile { create(Profile.Type.File, "Bundled") }
        withProfile { commit(newUuid, null) }

        // The preference is updated only when the new profile can be queried back.
        withProfile { queryByUUID(newUuid) }?.let {
            withProfile { setActive(it) }
            preferences.edit().putString("active", it.uuid.toString()).apply()
        }

        // The bridge is deleted only after the new profile has been made active.
        withProfile { delete(bridge.uuid) }
    }
}

/**
 * Switches to the newUuid profile only when canActivate holds and the reference is empty or points
 * at the bridge. The last call always activates bridge, so bridge is the active profile on return.
 */
private suspend fun activateBundled(canActivate: Boolean, active: Ref.ObjectRef<Profile?>, bridge: Profile, newUuid: UUID) {
    if (canActivate && (active.element == null || active.element!!.uuid == bridge.uuid)) {
        withProfile { queryByUUID(newUuid) }?.let { newProfile -> withProfile { setActive(newProfile) } }
    }
    withProfile { setActive(bridge) }
}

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

/**
 * Does nothing for null prefs. Any exception is swallowed, so the preference write at the end is
 * skipped whenever a query throws.
 */
@JvmName("recordActiveSuccess")
suspend fun recordSuccess(prefs: SharedPreferences?, prefsKey: String, oldUuid: UUID, newUuidCreated: Boolean) {
    if (prefs == null) return
    try {
        if (newUuidCreated) {
            val active = queryActiveProfile()
            if (active == null || active.uuid == oldUuid) {
                queryAllProfiles()?.find { it.uuid == oldUuid }?.let { bridgeProfile ->
                    // The active-profile check already passed, so an empty reference is enough here
                    activateBundled(true, Ref.ObjectRef<Profile?>(), bridgeProfile, oldUuid)
                }
            }
        }
        prefs.edit().putString(prefsKey, oldUuid.toString()).apply()
    } catch (_: Exception) {}
}

/**
 * Serializes ensureBundledProfile runs so two of them never create or swap bridges at the same
 * time.
 */
val bundleMutex = Mutex()

// SHA-256 digests of bridge configs shipped before ownership was recorded
val LEGACY_BRIDGE_HASHES = setOf(
    "5e4e1e35d8bb069266abb930a82cd564e50297409740df17e05160d0b9c5cd67"
)

/**
 * Matches on name and type only, so any File profile named "Bridge" counts, including those made
 * by replaceBundledProfile.
 */
fun isBridge(it: Profile): Boolean {
    return it.name == "Bridge" && it.type == Profile.Type.File
}

// Copies the bridge's imported and pending dirs aside; true if at least one file was saved
fun backupBridgeDirs(context: Context, uuid: UUID): Boolean {
    // Any I/O error yields false, which makes ensureBundledProfile abandon the update.
    return runCatching {
        val backup = File(context.filesDir, "bridge-backup-$uuid")
        val sources = listOf(
            "imported" to context.importedDir.resolve(uuid.toString()),
            "pending" to context.pendingDir.resolve(uuid.toString()),
        )
        var any = false
        for ((phase, dir) in sources) {
            if (!dir.exists()) continue
            val target = backup.resolve(phase)
            target.parentFile?.mkdirs()
            dir.copyRecursively(target, overwrite = true)
            // Empty directories don't count. If imported holds only empty subfolders and pending
            // is missing, the result is false.
            val anyFile = target.walk(FileWalkDirection.BOTTOM_UP)
                .any { it.isFile }
            if (anyFile) any = true
        }
        any
    }.getOrDefault(false)
}

/**
 * The profile is created under NonCancellable so uuid is set before a cancellation can land. The
 * asset bytes are then written to pending/<uuid>/config.yaml and imported, and any Throwable
 * removes the bridge and is rethrown.
 */
suspend fun createBridge(context: Context, bytes: ByteArray): UUID {
    var uuid: UUID? = null

    try {
        withContext(NonCancellable) {
            uuid = withProfile { create(Profile.Type.File, "Bridge") }
        }

        val newUuid = uuid ?: throw IllegalStateException("create returned null")

        val dir = context.pendingDir.resolve(newUuid.toString()).apply { mkdirs() }
        val configFile = File(dir, "config.yaml")

        configFile.outputStream().use { it.write(bytes) }
        withProfile { importBridge(newUuid) }

        return newUuid
    } catch (e: Throwable) {
        // Roll back the half-created profile before rethrowing
        uuid?.let { id ->
            withContext(NonCancellable) {
                runCatching { withProfile { removeBridge(id) } }
            }
        }
        throw e
    }
}

/**
 * Ownership is granted either by the uuid recorded under "uuid" by recordSuccess, or by a
 * config.yaml in the imported or pending dir whose digest is in LEGACY_BRIDGE_HASHES.
 */
fun isOwnedBridge(context: Context, uuid: UUID, meta: SharedPreferences): Boolean {
    if (meta.getString("uuid", null) == uuid.toString()) return true

    val dirs = listOf(
        context.importedDir,
        context.pendingDir,
    )

    for (dir in dirs) {
        val configFile = dir.resolve("$uuid/config.yaml")

        if (!configFile.exists()) {
            continue
        }

        val bytes = configFile.readBytes()
        // Each byte becomes two lowercase hex digits, for example 0x0a gives "0a", so the digest
        // is 64 characters to match the set's format.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(bytes)
            .joinToString("") { b -> "%02x".format(b) }

        if (digest in LEGACY_BRIDGE_HASHES) return true
    }

    return false
}

suspend fun ensureBundledProfile(context: Context) = bundleMutex.withLock {
    // A missing or unreadable asset ends the run silently.
    val bytes = runCatching {
        context.assets.open("profile.yaml").use { input ->
            val out = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, input.available()))
            input.copyTo(out)
            out.toByteArray()
        }
    }.getOrNull() ?: return@withLock

    // Any change to the asset bytes yields a new version, which triggers the replacement path
    // below.
    val version = MessageDigest.getInstance("SHA-256")
        .digest(bytes)
        .joinToString("") { b -> "%02x".format(b) }

    // A failing AuthStore load is treated the same as no identity.
    val hasIdentity = runCatching { AuthStore(context).load() }.getOrNull() != null
    val meta = context.getSharedPreferences("vela_bundle", Context.MODE_PRIVATE)

    var all = withProfile { loadAllProfiles() }
    var active = withProfile { loadActiveProfile() }
    val current = active
    // Without an identity, an active bridge is refreshed and both lists are reloaded before the
    // decisions below.
    if (!hasIdentity && current != null && isBridge(current)) {
        withProfile { updateBridgeProfile(current) }
        all = withProfile { loadAllProfiles() }
        active = withProfile { loadActiveProfile() }
    }

    // With no profiles at all, a bridge is created, and it is activated only when an identity
    // exists.
    if (all.isEmpty()) {
        val uuid = createBridge(context, bytes)
        if (hasIdentity) {
            withProfile { queryByUUID(uuid) }?.let { withProfile { setActive(it) } }
        }
        // Kotlin resolves this call to the overload taking non-null SharedPreferences, since it is
        // more specific.
        recordSuccess(meta, version, uuid, hasIdentity)
        return@withLock
    }

    // Without an identity, a run that finds no active profile returns without creating or
    // activating anything.
    if (active == null) {
        val bridge = all.find(::isBridge)
        if (bridge != null) {
            if (!hasIdentity) return@withLock
            withProfile { queryByUUID(bridge.uuid) }?.let { withProfile { setActive(it) } }
            active = withProfile { loadActiveProfile() }
        }
        if (active == null) {
            if (!hasIdentity) return@withLock
            val uuid = createBridge(context, bytes)
            withProfile { queryByUUID(uuid) }?.let { withProfile { setActive(it) } }
            recordSuccess(meta, version, uuid, true)
            return@withLock
        }
    }

    val bridge = all.find(::isBridge)
    // Stops when the stored version equals this asset's version or when no bridge exists.
    if (meta.getString("version", null) == version || bridge == null) return@withLock
    val old = bridge.uuid

    if (!isOwnedBridge(context, old, meta)) return@withLock

    if (!backupBridgeDirs(context, old)) return@withLock

    val next = createBridge(context, bytes)

    // NonCancellable lets the old bridge be removed or replaced once next exists, even if the
    // caller is cancelled.
    withContext(NonCancellable) {
        // replaceBridge is used only when there is no identity and the old bridge is the active
        // profile. Otherwise the old bridge is simply removed.
        if (hasIdentity || active?.uuid != bridge.uuid) {
            withProfile { removeBridge(bridge.uuid) }
        } else {
            withProfile { replaceBridge(bridge.uuid, next) }
        }
    }
    recordSuccess(meta, version, next, hasIdentity)

}

// Stores the bundle version and bridge uuid; with an identity only once verification succeeds
suspend fun recordSuccess(
    prefs: SharedPreferences,
    version: String,
    uuid: UUID,
    hasIdentity: Boolean
) {
    // With an identity, nothing is stored unless verifyBundle returns non-null. The old version
    // then stays recorded, so the next run compares unequal again.
    if (hasIdentity && withProfile { verifyBundle() } == null) return

    prefs.edit()
        .putString("version", version)
        .putString("uuid", uuid.toString())
        .apply()

}
