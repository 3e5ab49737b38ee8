package com.github.kr328.clash

import android.app.Application
import android.os.Looper
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** What the host does for the app in tests: run the main looper, and the service it asks for. */
object TestHost {
    fun idleUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    fun runRequestedService(app: Application): ServiceController<TunService> {
        val intent = shadowOf(app).nextStartedService
        assertEquals(TunService::class.java.name, intent?.component?.className)
        val service = Robolectric.buildService(TunService::class.java, intent).create().startCommand(0, 0)
        idleUntil { Remote.broadcasts.clashRunning }
        return service
    }
}
