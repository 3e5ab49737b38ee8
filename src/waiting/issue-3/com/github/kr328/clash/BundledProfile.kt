package com.github.kr328.clash

import android.content.Context
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Serializes ensureBundledProfile calls so two runs never interleave their bridge, delete and
 * activate steps.
 */
private val bundledProfileLock = Mutex()

suspend fun createBridge(context: Context, prepare: suspend (Context, UUID) -> Unit): UUID {
    var uuid: UUID? = null
    withContext(Dispatchers.IO) {
        uuid = withProfile { create(Profile.Type.File, "Bridge") }
    }
    val id = uuid!!

    // Remove the half-created bridge when preparing or committing it fails
    return runCatching {
        prepare(context, id)
        withProfile { commit(id, null) }
        id
    }.onFailure {
        // NonCancellable lets the delete run even when the failure is a cancellation; the inner
        // runCatching stops a delete error from replacing the original one that getOrThrow
        // rethrows.
        withContext(NonCancellable) {
            runCatching { withProfile { delete(id) } }
        }
    }.getOrThrow()
}

suspend fun ensureBundledProfile(context: Context) {
    bundledProfileLock.withLock {
        val preferences = context.getSharedPreferences("bundled_profile", Context.MODE_PRIVATE)
        val currentActive = preferences.getString("active", null)
            ?.let { UUID.fromString(it) }
            ?.let { withProfile { queryByUUID(it) } }

        // Keep a bridge profile active while the bundled profile is replaced
        val bridgeId = createBridge(context) { _, _ -> }
        val bridge = withProfile { queryByUUID(bridgeId) } ?: return
        withProfile { setActive(bridge) }

        // Deleted only after the bridge is active.
        if (currentActive != null) {
            withProfile { delete(currentActive.uuid) }
        }

        val newUuid = withProfile { create(Profile.Type.File, "Bundled") }
        withProfile { commit(newUuid, null) }

        withProfile { queryByUUID(newUuid) }?.let {
            withProfile { setActive(it) }
            // Recorded so the next call finds and deletes this profile.
            preferences.edit().putString("active", it.uuid.toString()).apply()
        }

        withProfile { delete(bridge.uuid) }
    }
}
