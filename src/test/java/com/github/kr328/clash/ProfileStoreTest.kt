/*
 * Tests the profile store through the remote profile manager. It covers pending rows in the DAO,
 * UUID generation that skips a used UUID, setup of the bridge profile from the profile.yaml asset,
 * and fetching a URL profile together with its usage header. meta reads the preferences where the
 * bridge setup records the uuid and version it owns. withRandomUuids swaps the generator behind
 * UUID.randomUUID so a test can choose which UUIDs come out.
 */
package com.github.kr328.clash

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.service.data.Pending
import com.github.kr328.clash.service.data.PendingDao
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.generateProfileUUID
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.util.withProfile
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProfileStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use reads the preferences afresh.
     */
    private val meta get() = context.getSharedPreferences("vela_bundle", Context.MODE_PRIVATE)

    /**
     * Builds a URL-type row whose numbers 1 to 5 fill upload, download, total, expire and
     * createdAt, as the read-back assertion confirms.
     */
    private fun pending(uuid: UUID, name: String) =
        Pending(uuid, name, Profile.Type.Url, "http://a", 0, 1, 2, 3, 4, 5, null)

    @Test
    fun pendingRowsAreStoredThroughTheDaoPieces() = runBlocking<Unit> {
        val uuid = UUID.randomUUID()
        withProfile {
            PendingDao().insert(pending(uuid, "first"))
            assertTrue(PendingDao().exists(uuid))
            PendingDao().update(pending(uuid, "second"))
            val row = PendingDao().queryByUUID(uuid)!!
            assertEquals("second", row.name)
            assertEquals(listOf(1L, 2L, 3L, 4L, 5L), listOf(row.upload, row.download, row.total, row.expire, row.createdAt))
            // The table holds only this row, so the list of all UUIDs is exactly this one.
            assertEquals(listOf(uuid), PendingDao().queryAllUUIDs())
            // An unknown UUID gives null from queryByUUID and false from exists.
            assertNull(PendingDao().queryByUUID(UUID.randomUUID()))
            assertFalse(PendingDao().exists(UUID.randomUUID()))
        }
    }

    @Test
    fun generatedUuidSkipsATakenOne() = runBlocking<Unit> {
        val taken = UUID.randomUUID()
        withProfile { PendingDao().insert(pending(taken, "taken")) }
        // The second UUID argument is drawn before the generator is swapped. generateProfileUUID
        // must draw taken, find it in use and draw again, which also empties the queue.
        val fresh = withRandomUuids(taken, UUID.randomUUID()) { withProfile { generateProfileUUID() } }
        assertNotEquals(taken, fresh)
    }

    @Test
    fun firstRunWithoutIdentityImportsTheBridgeAndActivatesNothing() = runBlocking<Unit> {
        // With no stored session, setup imports one profile named Bridge and activates nothing.
        ensureBundledProfile(context)
        val all = withProfile { queryAll() }
        assertEquals(listOf("Bridge"), all.map { it.name })
        assertTrue(all.single().imported)
        assertNull(withProfile { queryActive() })
        val asset = context.assets.open("profile.yaml").readBytes()
        // The imported config.yaml must match the asset byte for byte.
        assertTrue(asset.contentEquals(context.importedDir.resolve("${all.single().uuid}/config.yaml").readBytes()))
        AuthStore(context).save(PortalSession("s1", "ann"))
        ensureBundledProfile(context)
        // After a session is saved, a second call activates the same profile rather than importing
        // another.
        assertEquals(all.single().uuid, withProfile { queryActive() }?.uuid)
    }

    @Test
    fun changedAssetReplacesAnOwnedBridgeOnlyWithABackup() = runBlocking<Unit> {
        AuthStore(context).save(PortalSession("s1", "ann"))
        ensureBundledProfile(context)
        val first = withProfile { queryActive() }!!
        assertEquals("Bridge", first.name)
        // The preferences record the UUID of the profile that setup created.
        assertEquals(first.uuid.toString(), meta.getString("uuid", null))

        // Pointing the record at an unknown UUID with an old version must not add a profile; the
        // existing one stays the only one.
        meta.edit().putString("uuid", UUID.randomUUID().toString()).putString("version", "old").commit()
        ensureBundledProfile(context)
        assertEquals(listOf(first.uuid), withProfile { queryAll() }.map { it.uuid })

        meta.edit().putString("uuid", first.uuid.toString()).commit()
        // With the record restored and the config file deleted, setup keeps the same single
        // profile.
        context.importedDir.resolve("${first.uuid}/config.yaml").delete()
        ensureBundledProfile(context)
        assertEquals(listOf(first.uuid), withProfile { queryAll() }.map { it.uuid })

        // Once the stored config differs from the asset, setup again leaves one Bridge profile,
        // but under a new UUID.
        context.importedDir.resolve("${first.uuid}/config.yaml").writeText("mixed-port: 7890\n")
        ensureBundledProfile(context)
        val bridges = withProfile { queryAll() }
        assertEquals(listOf("Bridge"), bridges.map { it.name })
        assertNotEquals(first.uuid, bridges.single().uuid)
    }

    @Test
    fun urlProfileIsFetchedWithItsUsage() = runBlocking<Unit> {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/sub") { exchange ->
            val body = "mode: rule\n".toByteArray()
            // Usage comes from this header: upload 10, download 20, total 300 and expire
            // 1700000000, which the test expects on the active profile.
            exchange.responseHeaders.add("subscription-userinfo", "upload=10; download=20; total=300; expire=1700000000")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://localhost:${server.address.port}"
            val uuid = withProfile { create(Profile.Type.Url, "Sub") }
            withProfile { patch(uuid, "Sub", "$base/sub", 0, null) }
            // The test expects activation alone, without a separate commit call, to leave the
            // profile holding the fetched body and usage.
            withProfile { setActive(queryByUUID(uuid)!!) }
            val active = withProfile { queryActive() }!!
            assertEquals(listOf(10L, 20L, 300L, 1700000000L), listOf(active.upload, active.download, active.total, active.expire))
            assertEquals("mode: rule\n", context.importedDir.resolve("$uuid/config.yaml").readText())

            val broken = withProfile { create(Profile.Type.Url, "Broken") }
            // No context serves /missing, so the server answers 404. commit must then throw
            // IOException and leave the profile not imported.
            withProfile { patch(broken, "Broken", "$base/missing", 0, null) }
            // assertThrows takes a plain lambda, so the suspending call is wrapped in runBlocking.
            assertThrows(java.io.IOException::class.java) { runBlocking { withProfile { commit(broken, null) } } }
            assertFalse(withProfile { queryByUUID(broken) }!!.imported)
        } finally {
            server.stop(0)
        }
    }

    /** Makes UUID.randomUUID give [uuids] in turn while [block] runs. */
    private suspend fun <T> withRandomUuids(vararg uuids: UUID, block: suspend () -> T): T {
        // Class.forName initialises the holder class, so the field already holds the real
        // generator, which is saved here and put back in finally.
        val field = Class.forName("java.util.UUID\$Holder").getDeclaredField("numberGenerator")
        // The field is static and final, which plain reflection cannot set, so Unsafe writes it at
        // its raw offset.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val base = unsafe.staticFieldBase(field)
        val offset = unsafe.staticFieldOffset(field)
        val original = unsafe.getObject(base, offset)
        val queue = ArrayDeque(uuids.toList())
        unsafe.putObject(base, offset, object : SecureRandom() {
            // UUID.randomUUID fills 16 bytes and then sets the version and variant bits. This
            // writes each queued UUID big-endian, with byte 0 taken from the top 8 bits of
            // mostSignificantBits, so a version-4 UUID comes back unchanged.
            override fun nextBytes(bytes: ByteArray) {
                // removeFirst throws once more UUIDs are drawn than were queued.
                val next = queue.removeFirst()
                for (i in 0 until 8) bytes[i] = (next.mostSignificantBits ushr (56 - 8 * i)).toByte()
                for (i in 0 until 8) bytes[8 + i] = (next.leastSignificantBits ushr (56 - 8 * i)).toByte()
            }
        })
        try {
            // Every queued UUID must have been used.
            return block().also { assertTrue(queue.isEmpty()) }
        } finally {
            unsafe.putObject(base, offset, original)
        }
    }
}
