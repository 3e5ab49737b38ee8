/*
 * Does the host's part for the app in tests: it polls the main looper until a condition holds,
 * starts the TunService the app requested, and pushes data both ways through the CONNECT relay on
 * localhost:7890.
 */
package com.github.kr328.clash

import android.app.Application
import android.os.Looper
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlin.concurrent.thread

/** What the host does for the app in tests: run the main looper, and the service it asks for. */
object TestHost {
    fun idleUntil(condition: () -> Boolean) {
        // Up to 500 rounds, 10 s of looper time in all, before failing; a condition that is
        // already true still costs one 20 ms idle.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    fun runRequestedService(app: Application): ServiceController<TunService> {
        // Robolectric only records the start request, so the service is built and started here by
        // hand.
        val intent = shadowOf(app).nextStartedService
        assertEquals(TunService::class.java.name, intent?.component?.className)
        val service = Robolectric.buildService(TunService::class.java, intent).create().startCommand(0, 0)
        idleUntil { Remote.broadcasts.clashRunning }
        return service
    }

    /** Sends 5000 bytes up and receives 3000 down through the core's relay with HTTP CONNECT. */
    fun sendThroughRelay() {
        val target = ServerSocket(0)
        thread(isDaemon = true) { target.accept().use { it.getOutputStream().write(ByteArray(3000)); it.getInputStream().readNBytes(5000) } }
        Socket("localhost", 7890).use { socket ->
            socket.getOutputStream().write("CONNECT localhost:${target.localPort} HTTP/1.1\r\n\r\n".toByteArray())
            // 39 bytes is the length of "HTTP/1.1 200 Connection Established" plus the blank line,
            // so afterwards only tunnelled data remains on the stream.
            val head = String(socket.getInputStream().readNBytes(39))
            assertTrue(head, head.startsWith("HTTP/1.1 200"))
            socket.getOutputStream().write(ByteArray(5000))
            assertEquals(3000, socket.getInputStream().readNBytes(3000).size)
        }
        target.close()
    }
}
