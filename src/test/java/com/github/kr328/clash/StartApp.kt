/*
 * Brings up the server from PortalServer, lets VelaHomeActivity run through about three seconds of
 * simulated time, then captures what it shows; the portal is stopped in finally even when a step
 * throws.
 */
package com.github.kr328.clash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import portal.PortalServer
import java.io.File
import java.time.Duration

/**
 * The app's start (README): the launcher screen in Robolectric with the portal stand-in running.
 * Prints the texts on the screen and saves target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<VelaHomeActivity>()

    @Test
    fun start() {
        val portal = PortalServer.start(File("stubs/portal/portal.properties"))
        try {
            // Each of the 15 rounds advances the main looper and the Compose clock by 200 ms, 3 s
            // in all; the real 20 ms sleep gives other threads time to post their results before
            // the next round.
            repeat(15) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                compose.mainClock.advanceTimeBy(200)
                compose.waitForIdle()
                Thread.sleep(20)
            }
            println("Screen texts:\n" + HomeTest.texts(compose).joinToString("\n") { "  $it" })
            val root = compose.activity.window.decorView
            // Uses the decor view's laid-out size; if layout never ran, a zero width or height
            // makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/home.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            portal.stop(0)
        }
    }
}
