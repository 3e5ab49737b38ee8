package com.github.kr328.clash

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.remote.FilesClient
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.util.ClashStartResult
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.stopClashServiceAndWait
import com.github.kr328.clash.util.withProfile
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.github.kr328.clash.TestHost.idleUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var service: ServiceController<TunService>? = null

    @After
    fun destroyService() {
        service?.destroy()
        // Waits for the broadcast-tracked running flag to clear, so the next test starts with no
        // service.
        idleUntil { !Remote.broadcasts.clashRunning }
    }

    /** Logged in, with the VPN consent the host gives once the user accepts it. */
    private fun logIn() = runBlocking {
        // A null prepare result means VpnService.prepare reports consent as already granted.
        ShadowVpnService.setPrepareResult(null)
        AuthStore(app).save(PortalSession("s1", "ann"))
        // Sets up the bridge profile, which becomes active because a session is now stored.
        ensureBundledProfile(app)
    }

    private fun runRequestedService(): TunService {
        service = TestHost.runRequestedService(app)
        return service!!.get()
    }

    @Test
    fun connectIsGatedByLoginAndConsentAndDisconnectStops() {
        // With no session, starting is refused and no service is started.
        assertTrue(app.startClashService() is ClashStartResult.BlockedNotLoggedIn)
        assertNull(shadowOf(app).nextStartedService)

        AuthStore(app).save(PortalSession("s1", "ann"))
        // A non-null consent intent means the user has not yet approved the VPN.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.action.CONSENT"))
        assertTrue(app.startClashService() is ClashStartResult.NeedVpnPermission)
        assertNull(shadowOf(app).nextStartedService)

        logIn()
        assertEquals(ClashStartResult.Started, app.startClashService())
        val tun = runRequestedService()
        // The service runs the bridge profile that logIn set up.
        assertEquals("Bridge", FilesClient(app).currentProfile())

        app.stopClashService()
        // Stopping makes the service stop itself. The controller must still destroy it before the
        // running flag clears and the current profile becomes null.
        idleUntil { shadowOf(tun).isStoppedBySelf }
        service!!.destroy()
        service = null
        idleUntil { !Remote.broadcasts.clashRunning }
        assertNull(FilesClient(app).currentProfile())
    }

    @Test
    fun stopAndWaitAnswersWhetherTheServiceStopped() {
        logIn()
        app.startClashService()
        runRequestedService()
        // Runs on the main dispatcher so that idleUntil, which drives the main looper, lets the
        // wait progress. The service has not been destroyed, so the wait ends with false after its
        // limit of 300.
        val waiting = CoroutineScope(Dispatchers.Main).async { app.stopClashServiceAndWait(300) }
        idleUntil { waiting.isCompleted }
        assertFalse(waiting.getCompleted())

        service!!.destroy()
        service = null
        // After destroy, the same call reports true.
        val stopped = CoroutineScope(Dispatchers.Main).async { app.stopClashServiceAndWait(300) }
        idleUntil { stopped.isCompleted }
        assertTrue(stopped.getCompleted())
    }

    @Test
    fun relayedBytesShowInTrafficTotals() {
        logIn()
        app.startClashService()
        runRequestedService()
        TestHost.sendThroughRelay()
        // Totals must reach at least 5000 bytes up and 3000 bytes down.
        idleUntil { runBlocking { VelaGateway(app).trafficBytes() }.let { it.upload >= 5000 && it.download >= 3000 } }
    }

    @Test
    fun linkImportMakesTheProfileAndStartsTheProxy() {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/sub") { exchange ->
            val body = "mixed-port: 7890\nmode: rule\n".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            logIn()
            // The subscription URL is encoded so it fits inside a single query parameter.
            val url = Uri.encode("http://localhost:${server.address.port}/sub")
            val before = runBlocking { withProfile { queryAll() } }.size
            val declined = Robolectric.buildActivity(ExternalControlActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("clash://install-config?url=$url&name=x"))).create().get()
            // Declining the confirm dialog must import nothing and start nothing.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idleUntil { declined.isFinishing }
            assertEquals(before, runBlocking { withProfile { queryAll() } }.size)
            assertNull(shadowOf(app).nextStartedService)

            // Each case gives the interval parameter and the minutes expected. A requested 5 is
            // stored as 15 minutes, that is 900000 ms, and an absent or 0 interval gives 0.
            for ((index, case) in listOf("&update-interval=5" to 15L, "" to 0L, "&update-interval=0" to 0L).withIndex()) {
                val (query, minutes) = case
                val link = Uri.parse("clash://install-config?url=$url&name=Sub$index$query&type=url")
                val activity = Robolectric.buildActivity(ExternalControlActivity::class.java, Intent(Intent.ACTION_VIEW, link)).create().get()
                // Accepting imports the link's profile, which must then be the active one, named
                // with its index.
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                idleUntil { activity.isFinishing }
                val active = runBlocking { withProfile { queryActive() } }!!
                assertEquals("Sub$index", active.name)
                assertEquals(TimeUnit.MINUTES.toMillis(minutes), active.interval)
            }
            // An accepted import starts the VPN service.
            assertEquals(TunService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

            val imported = runBlocking { withProfile { queryAll() } }.size
            // A link with no url finishes at creation, shows no dialog and adds nothing.
            val noUrl = Robolectric.buildActivity(ExternalControlActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("clash://install-config?name=x"))).create().get()
            assertTrue(noUrl.isFinishing)
            assertEquals(imported, runBlocking { withProfile { queryAll() } }.size)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun toggleStartsThenStops() {
        logIn()
        // The first toggle starts the service, which runRequestedService then runs; the second
        // toggle asks it to stop.
        Robolectric.buildActivity(ExternalControlActivity::class.java, Intent(Intents.ACTION_TOGGLE_CLASH)).create()
        val tun = runRequestedService()
        Robolectric.buildActivity(ExternalControlActivity::class.java, Intent(Intents.ACTION_TOGGLE_CLASH)).create()
        idleUntil { shadowOf(tun).isStoppedBySelf }
    }

    @Test
    fun onlyThisAppsVpnCounts() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A fake network with id 42 that carries the VPN transport; only its owner uid changes
        // between the two checks.
        val network = ShadowNetwork.newInstance(42)
        connectivity.addNetwork(network, null)
        val capabilities = NetworkCapabilities().apply { addTransportType(NetworkCapabilities.TRANSPORT_VPN) }
        // Owned by another uid, the VPN does not count as this app's.
        capabilities.setOwnerUid(app.applicationInfo.uid + 1)
        connectivity.setNetworkCapabilities(network, capabilities)
        assertFalse(VelaGateway(app).vpnActive())
        capabilities.setOwnerUid(app.applicationInfo.uid)
        connectivity.setNetworkCapabilities(network, capabilities)
        assertTrue(VelaGateway(app).vpnActive())
    }
}
