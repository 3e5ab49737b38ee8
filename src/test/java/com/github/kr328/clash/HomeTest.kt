/*
 * Drives the launcher home screen under Robolectric and Compose. It covers the logged-out login
 * prompt, connecting and disconnecting, live traffic figures, and the node sheet and node section.
 * waitFor steps the main looper and the Compose clock together and polls the texts on screen.
 * connectFromTheHomeScreen stores a session, grants VPN consent and runs the service the screen
 * requested, which @After destroys.
 */
package com.github.kr328.clash

import android.app.Application
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Effects resume on the main thread, as in the app, and not on the worker that ended their wait.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createAndroidComposeRule<VelaHomeActivity>(effectContext = StandardTestDispatcher())
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var service: ServiceController<TunService>? = null

    @After
    fun stopService() {
        service?.destroy()
        // The bundled-profile setup that the screen started finishes before the next test.
        waitFor { !bundleMutex.isLocked }
    }

    companion object {
        /**
         * Collects every text from the unmerged semantics tree and flattens each node's list of
         * strings, so labels inside merged buttons are found too.
         */
        fun texts(compose: androidx.compose.ui.test.junit4.ComposeTestRule) =
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
    }

    /** Lets the screen's one-second loops run until [condition] holds. */
    private fun waitFor(condition: (List<String>) -> Boolean) {
        // Each of up to 300 rounds advances the looper and the Compose clock by 200 ms, about 60
        // seconds of screen time in all, then checks the condition. The short real sleep gives
        // background threads time to finish their work.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.mainClock.advanceTimeBy(200)
            compose.waitForIdle()
            if (condition(texts(compose))) return
            Thread.sleep(10)
        }
        fail("not shown; the screen holds ${texts(compose)}")
    }

    private fun connectFromTheHomeScreen() {
        AuthStore(app).save(PortalSession("s1", "ann"))
        // A null prepare result means VpnService.prepare reports consent as already given, so
        // connecting needs no system dialog.
        ShadowVpnService.setPrepareResult(null)
        // Opened again after logging in, the launcher screen reads the stored identity.
        compose.activityRule.scenario.recreate()
        // Waits until the connect label is shown and the config-preparing text has gone, so the
        // click reaches a screen whose profile is ready.
        waitFor { "连接" in it && "正在准备配置…" !in it }
        compose.onNodeWithText("连接").performClick()
        service = TestHost.runRequestedService(app)
        // Either label passes, since the test accepts a core that runs without taking over
        // traffic.
        waitFor { "核心已启动（未接管流量）" in it || "已连接" in it }
    }

    @Test
    fun loggedOutHomeAsksForLogin() {
        // The package's launcher intent must point at the home activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(VelaHomeActivity::class.java.name, launcher.component?.className)
        waitFor { "未登录" in it && "登录后连接" in it }
        compose.onNodeWithText("登录后连接").performClick()
        waitFor { "名字" in it && "暂不登录（返回后不能连接）" in it }
        compose.onNodeWithText("暂不登录（返回后不能连接）").performClick()
        waitFor { "未登录" in it }
    }

    @Test
    fun connectThenDisconnect() {
        connectFromTheHomeScreen()
        compose.onNodeWithText("断开").performClick()
        // Disconnecting only makes the service stop itself, so the controller must still destroy
        // it. Clearing the field keeps @After from destroying it twice.
        TestHost.idleUntil { shadowOf(service!!.get()).isStoppedBySelf }
        service!!.destroy()
        service = null
        waitFor { "未连接" in it && "连接" in it }
    }

    @Test
    fun relayedBytesShowAsSpeedAndForwarded() {
        connectFromTheHomeScreen()
        // Waiting for the zero rate first makes sure the speed readout is on screen before any
        // bytes are sent.
        waitFor { "0 B/s" in it }
        TestHost.sendThroughRelay()
        // Passes once a total and a non-zero per-second rate both appear.
        waitFor { texts -> "7.8 KB" in texts && texts.any { it.endsWith("/s") && it != "0 B/s" } }
    }

    @Test
    fun nodeSheetSelectsAndTestsNodes() {
        // Holds a loopback listener on port 18081 for the whole test; use closes it when the block
        // ends.
        ServerSocket(18081, 50, InetAddress.getLoopbackAddress()).use {
            connectFromTheHomeScreen()
            compose.onNodeWithText("选择 ▾").performClick()
            waitFor { "Singapore" in it && "测速" in it }
            compose.onNodeWithText("Singapore").performClick()
            // This condition ignores the screen and asks the core which proxy the PROXY group now
            // uses.
            waitFor { Remote.clash.queryProxyGroup("PROXY", ProxySort.Default).now == "Singapore" }
            compose.onNodeWithText("测速").performClick()
            // Expects a timeout on one node and a plain millisecond figure on another.
            waitFor { texts -> "超时" in texts && texts.any { Regex("\\d+ ms").matches(it) } }
        }
    }

    @Test
    fun nodeSectionRefreshLoadsTheNodesIntoAnEmptyList() {
        connectFromTheHomeScreen()
        // Fresh state holders for the section, destructured from small lists. The proxy lists
        // start empty, so refresh alone must fill them.
        val (showSheet, busy) = List(2) { mutableStateOf(false) }
        val (groups, proxies) = List(2) { mutableStateOf<List<String>>(emptyList()) }
        val (group, now, tested, message) = List(4) { mutableStateOf<String?>(null) }
        compose.runOnUiThread {
            // Replaces the activity's content with only the node section, so the refresh button
            // clicked below is the one in this section.
            compose.activity.setContent {
                Column { VelaNodeSectionContent(VelaGateway(app), rememberCoroutineScope(), showSheet, busy, group, groups, proxies, now, tested, message) }
            }
        }
        compose.onNodeWithText("刷新").performClick()
        waitFor { "Tokyo  ✓" in it && "Frankfurt" in it }
    }
}
