/*
 * Round-trips core model objects through an Android Parcel, and checks that a tunnel state cannot
 * be built without its mode.
 */
package com.github.kr328.clash

import android.os.Parcel
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.`TunnelState$Mode` as Mode
import com.github.kr328.clash.core.model.UiConfiguration
import kotlinx.serialization.MissingFieldException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            parcel.setDataPosition(0)
            // Rewinds before reading, then requires the reader to stop exactly where the writer
            // ended, so a field written but not read, or read twice, fails the test.
            return read(parcel).also { assertEquals(parcel.dataSize(), parcel.dataPosition()) }
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun everyTunnelModeSurvivesAParcel() {
        // Covers each mode value, so a mode that the parcel code does not handle fails here.
        for (mode in Mode.values()) {
            val state = TunnelState(1, mode)
            assertEquals(state, roundTrip({ state.writeToParcel(it, 0) }, { TunnelState.CREATOR.createFromParcel(it) }))
        }
    }

    @Test
    fun uiConfigurationSurvivesAParcel() {
        val read = roundTrip({ UiConfiguration().writeToParcel(it, 0) }, { UiConfiguration.CREATOR.createFromParcel(it) })
        // Only the class of the result is compared.
        assertEquals(UiConfiguration::class.java, read.javaClass)
    }

    @Test
    fun tunnelStateWithoutModeIsRefused() {
        // A null mode must throw MissingFieldException at construction, before any parcel is
        // involved.
        assertThrows(MissingFieldException::class.java) { TunnelState(0, null) }
    }
}
