/*
 * Pins down small helpers shared across the app by their results under Robolectric: numbered
 * checks and transforms reached through ClashExternalSyntheticLambda0, byte-to-hex formatting, the
 * default of AppStore.updatedAt, Utility's bracket, name, sum and field-descriptor helpers, and
 * delivery to a receiver registered with registerReceiverCompat. Only the AppStore and receiver
 * tests touch the Robolectric application; the rest pass literal inputs and compare return values.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.profileinstaller.`FileSectionType$EnumUnboxingLocalUtility` as Utility
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.store.AppStore
import com.google.android.gms.internal.mlkit_vision_barcode.zzez
import com.google.firebase.encoders.FieldDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedPiecesTest {
    /**
     * A new instance per call; the integer id alone chooses which behaviour the assertions below
     * expect.
     */
    private fun call(id: Int, value: Any?) = ClashExternalSyntheticLambda0(id).invoke(value)

    @Test
    fun validatorsAcceptAndReject() {
        val key = "AGE-SECRET-KEY-1AFAAHPGD6XG7A7T7Z4Y2XSRHUK6GQP4S78QZ9SZE390GFL7SFQES8L7H99"
        // Each id maps inputs to the Boolean it must return; for example id 23 accepts "15" but
        // rejects "14" and "abc", and id 24 rejects the key with its last character changed or
        // lowered.
        val cases = mapOf(
            20 to mapOf("config.yaml" to true, "" to false, " " to false, "a/b" to false),
            21 to mapOf("x" to true, "  " to false),
            22 to mapOf("HTTPS://a" to true, "http://a" to true, "ftp://a" to false),
            23 to mapOf("" to true, "15" to true, "14" to false, "abc" to false),
            24 to mapOf("" to true, key to true, key.dropLast(1) + "5" to false, key.lowercase() to false, "x" to false),
            26 to mapOf("a" to true, " #a" to true, "#a" to false),
        )
        for ((id, inputs) in cases) for ((input, expected) in inputs) {
            assertEquals("$id \"$input\"", expected, call(id, input))
        }
        // Splitting "a:b:c:d" must give at most three parts, with the remainder kept in the last;
        // id 0 joins a pair with a colon and prints a null second as "null".
        assertEquals(listOf("a", "b", "c:d"), call(27, "a:b:c:d"))
        assertEquals("t", call(25, " t "))
        assertEquals("a:null", call(0, "a" to null))
    }

    @Test
    fun bytesFormatAsTwoHexDigits() {
        // Each of these ids must give two lower-case hex digits of the unsigned byte: -1 becomes
        // "ff", not "-1" or "ffffffff", and 10 is padded to "0a".
        for (id in listOf(3, 4, 6, 7)) {
            assertEquals("ff", call(id, (-1).toByte()))
            assertEquals("0a", call(id, 10.toByte()))
        }
    }

    @Test
    fun updatedAtReadsMinusOneUntilStored() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // -1 means nothing was stored yet; the later reads use new AppStore instances, so the
        // stored 42 must outlive the instance that wrote it.
        assertEquals(-1L, AppStore(app).updatedAt)
        AppStore(app).updatedAt = 42L
        assertEquals(42L, AppStore(app).updatedAt)
    }

    @Test
    fun enumUtilityPairsAndEncoderPieces() {
        assertEquals(listOf('{', '[', '{', '['), (1..4).map { Utility.getBegin(it) })
        assertEquals(listOf('}', ']', '}', ']'), (1..4).map { Utility.getEnd(it) })
        assertThrows(NullPointerException::class.java) { Utility.getBegin(5) }
        assertEquals(listOf("SUSPEND", "DROP_OLDEST", "DROP_LATEST", "null"), (1..4).map { Utility.stringValueOf(it) })
        // Each expected value is 5 from the last two arguments plus the varint byte size of the
        // first: 1 for 127, 2 for 128 and 10 for -1.
        assertEquals(listOf(1 + 5, 2 + 5, 10 + 5), listOf(127, 128, -1).map { Utility.sumValues(it, 2, 3) })
        val field = Utility.buildFieldDescriptor(7, FieldDescriptor.builder("name"))
        assertEquals(7, field.getProperty(zzez::class.java)!!.tag())
    }

    @Test
    fun registeredReceiverGetsTheBroadcast() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        var received = 0
        app.registerReceiverCompat(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }, IntentFilter("test.ACTION"))
        app.sendBroadcast(Intent("test.ACTION").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, received)
    }
}
