/*
 * Manages profiles in two stages. create and patch write a pending row and folder, and commit or
 * importBridge promote them to an imported row and folder the core can load. Reads prefer the
 * imported copy. The active profile's UUID lives in the "profiles" shared preferences under
 * KEY_ACTIVE, and setActive, delete and replaceBridge keep that key in step with the rows.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.util.generateProfileUUID
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.service.util.pendingDir
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** The app's one profile manager: the profile store, the profiles' folders and the active profile. */
class ProfileManager(private val context: Context) : IProfileManager {
    private val store = context.getSharedPreferences("profiles", Context.MODE_PRIVATE)

    override suspend fun create(type: Profile.Type, name: String): UUID {
        val uuid = generateProfileUUID()
        // A fresh pending row has an empty source, zero interval and usage, the current time as
        // createdAt, and no secret key.
        PendingDao().insert(Pending(uuid, name, type, "", 0, 0, 0, 0, 0, System.currentTimeMillis(), null))
        context.pendingDir.resolve(uuid.toString()).mkdirs()
        return uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?) {
        val old = PendingDao().queryByUUID(uuid)
        // The pending row wins over the imported one, so repeated patches build on the latest
        // edit; with neither row, the call throws.
        val base = old?.toImported() ?: ImportedDao().queryByUUID(uuid) ?: throw FileNotFoundException("profile $uuid not found")
        val dir = context.pendingDir.resolve(uuid.toString())
        // Editing an already imported profile first copies its folder into pending, overwriting,
        // so the edit starts from the imported files.
        if (old == null) context.importedDir.resolve(uuid.toString()).takeIf { it.exists() }?.copyRecursively(dir, true)
        dir.mkdirs()
        // Usage counters, type and createdAt carry over from the base; only name, source, interval
        // and secret key come from the caller.
        PendingDao().insert(Pending(uuid, name, base.type, source, interval, base.upload, base.download, base.total, base.expire, base.createdAt, ageSecretKey))
    }

    override suspend fun commit(uuid: UUID, callback: ((Profile) -> Unit)?) {
        val pending = PendingDao().queryByUUID(uuid) ?: throw FileNotFoundException("profile $uuid not pending")
        var usage = listOf(pending.upload, pending.download, pending.total, pending.expire)
        if (pending.source.isNotBlank()) {
            // A blank source skips the download. A download without the usage header keeps the
            // stored usage, and a failed download throws before anything is promoted.
            usage = fetch(pending.source, context.pendingDir.resolve("$uuid/config.yaml")) ?: usage
        }
        val imported = pending.toImported(usage)
        promote(imported)
        // The callback sees the profile only after it is imported; an earlier failure throws and
        // skips it.
        callback?.invoke(imported.toProfile())
    }

    /** Downloads [source] into [target]; the usage from its subscription-userinfo header, if any. */
    private fun fetch(source: String, target: java.io.File): List<Long>? {
        val connection = URL(source).openConnection() as HttpURLConnection
        try {
            // Any status outside 200 to 299 throws before the target file is touched.
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} from $source")
            target.parentFile!!.mkdirs()
            // The body is saved before the header is read, so config.yaml is written even when no
            // usage comes back.
            connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
            val info = connection.getHeaderField("subscription-userinfo") ?: return null
            // Each semicolon part splits at its first equals sign. Parts without one are dropped,
            // and values that are not numbers become 0. For example, "upload=10; download=20;
            // total=100" gives [10, 20, 100, 0], because expire is missing.
            val values = info.split(';').mapNotNull { part ->
                part.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to (it[1].trim().toLongOrNull() ?: 0L) }
            }.toMap()
            return listOf("upload", "download", "total", "expire").map { values[it] ?: 0L }
        } finally {
            connection.disconnect()
        }
    }

    /** Moves a pending profile's folder to imported and records it there. */
    private fun promote(imported: Imported) {
        val uuid = imported.uuid.toString()
        val source = context.pendingDir.resolve(uuid)
        // A profile without config.yaml is refused before anything is moved, leaving its pending
        // row and folder as they were.
        if (!source.resolve("config.yaml").isFile) throw FileNotFoundException("$uuid has no config.yaml")
        val target = context.importedDir.resolve(uuid)
        // The old imported folder is cleared first, so files dropped by the edit do not linger.
        target.deleteRecursively()
        source.copyRecursively(target, true)
        if (ImportedDao().exists(imported.uuid)) ImportedDao().update(imported) else ImportedDao().insert(imported)
        PendingDao().remove(imported.uuid)
        source.deleteRecursively()
    }

    override suspend fun delete(uuid: UUID) {
        PendingDao().remove(uuid)
        ImportedDao().remove(uuid)
        context.pendingDir.resolve(uuid.toString()).deleteRecursively()
        context.importedDir.resolve(uuid.toString()).deleteRecursively()
        // Clears the active key when it named this profile, so the key never names a deleted
        // profile.
        if (store.getString(KEY_ACTIVE, null) == uuid.toString()) store.edit().remove(KEY_ACTIVE).apply()
    }

    /**
     * An imported row takes precedence; a profile that exists only as pending maps with imported
     * set to false.
     */
    override suspend fun queryByUUID(uuid: UUID): Profile? =
        ImportedDao().queryByUUID(uuid)?.toProfile() ?: PendingDao().queryByUUID(uuid)?.let {
            Profile(it.uuid, it.name, it.type, it.source, it.interval, it.upload, it.download, it.total, it.expire, false)
        }

    override suspend fun queryAll(): List<Profile> {
        val imported = ImportedDao().queryAllUUIDs()
        // Imported UUIDs come first, then pending ones not already listed, so a profile under edit
        // appears once. mapNotNull drops ids removed between the queries.
        return (imported + PendingDao().queryAllUUIDs().filter { it !in imported }).mapNotNull { queryByUUID(it) }
    }

    /**
     * Only imported profiles can be active; a stored UUID with no imported row gives null.
     */
    override suspend fun queryActive(): Profile? =
        store.getString(KEY_ACTIVE, null)?.let { ImportedDao().queryByUUID(UUID.fromString(it)) }?.toProfile()

    /** A profile that was never imported is committed first, so the active profile is always usable. */
    override suspend fun setActive(profile: Profile) {
        if (!ImportedDao().exists(profile.uuid)) commit(profile.uuid, null)
        // Written only after any needed commit succeeds, so a failing commit throws and the
        // previous active profile stays.
        store.edit().putString(KEY_ACTIVE, profile.uuid.toString()).apply()
    }

    override suspend fun loadAllProfiles() = queryAll()

    override suspend fun loadActiveProfile() = queryActive()

    /** The bridge's pending config.yaml, written by the app, is imported as it is. */
    override suspend fun importBridge(uuid: UUID) {
        promote((PendingDao().queryByUUID(uuid) ?: throw FileNotFoundException("bridge $uuid not pending")).toImported())
    }

    override suspend fun removeBridge(uuid: UUID) = delete(uuid)

    override suspend fun replaceBridge(old: UUID, new: UUID) {
        // Switches the active profile to the new one before deleting the old, since delete would
        // otherwise clear the active key.
        if (store.getString(KEY_ACTIVE, null) == old.toString()) setActive(queryByUUID(new) ?: throw FileNotFoundException("bridge $new not found"))
        delete(old)
    }

    /** A bridge left pending (an edit not yet imported) is imported again. */
    override suspend fun updateBridgeProfile(profile: Profile) {
        if (PendingDao().exists(profile.uuid)) importBridge(profile.uuid)
    }

    /** The active profile when it is the imported bridge, else null. */
    override suspend fun verifyBundle(): Profile? =
        queryActive()?.takeIf { it.name == "Bridge" && it.type == Profile.Type.File && it.imported }

    /**
     * The usage list must hold upload, download, total and expire in that order, as fetch returns
     * them.
     */
    private fun Pending.toImported(usage: List<Long> = listOf(upload, download, total, expire)) =
        Imported(uuid, name, type, source, interval, usage[0], usage[1], usage[2], usage[3], createdAt, ageSecretKey)

    private fun Imported.toProfile() = Profile(uuid, name, type, source, interval, upload, download, total, expire, true)

    companion object {
        private const val KEY_ACTIVE = "active"
    }
}
