/*
 * Tests the update check and the login screen against a local portal server started from a
 * temporary properties file. Conscrypt is turned off so that the JDK's TLS provider is used. Each
 * test sets the version the portal offers and three accounts whose statuses are Approved, Pending
 * and Rejected, and @After stops the server. The update tests read UpdateActivity's status text
 * and button. The login tests read the session passed to onSession and what AuthStore holds.
 */
package com.github.kr328.clash

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import portal.PortalServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PortalTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var server: HttpsServer? = null

    private fun startPortal(version: String) {
        // The config gives the offered version, a download URL built from it, the test keystore's
        // absolute path, and each account's password and status.
        val config = File.createTempFile("portal", ".properties")
        config.writeText(
            "version=$version\ndownload=https://portal.example:8443/download/$version.apk\n" +
                "keystore=${File("stubs/portal/portal.p12").absolutePath}\n" +
                "account.ann=ann-secret,Approved\naccount.ben=ben-secret,Pending\naccount.cat=cat-secret,Rejected\n",
        )
        server = PortalServer.start(config)
    }

    @After
    fun stopPortal() {
        server?.stop(0)
    }

    private fun checkForUpdate(): UpdateActivity {
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        // Waits until the status text leaves its checking state, which happens once the network
        // call ends, whether it succeeds or fails.
        TestHost.idleUntil { activity.status.text != "正在检查…" }
        return activity
    }

    @Test
    fun newerVersionShowsTheDownloadButton() {
        startPortal("1.2.0")
        val activity = checkForUpdate()
        // The shown text is passed as the assertion message, so a failure reports what was
        // displayed.
        assertTrue(activity.status.text.toString(), activity.status.text.startsWith("发现新版本 1.2.0"))
        assertEquals(View.VISIBLE, activity.button.visibility)
        activity.button.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The download button must open the URL from the portal config for the offered version.
        assertEquals("https://portal.example:8443/download/1.2.0.apk", opened.dataString)
    }

    @Test
    fun sameVersionIsUpToDateAndAnUnreachablePortalFails() {
        startPortal("1.0.0")
        // Offering 1.0.0 must count as up to date and hide the button.
        val current = checkForUpdate()
        assertEquals("已是最新版本 1.0.0", current.status.text.toString())
        assertEquals(View.GONE, current.button.visibility)

        // With the server stopped, the second check cannot connect, and the failure must also hide
        // the button.
        server!!.stop(0)
        val failed = checkForUpdate()
        assertTrue(failed.status.text.toString(), failed.status.text.startsWith("检查更新失败"))
        assertEquals(View.GONE, failed.button.visibility)
    }

    private fun showLogin(): () -> PortalSession? {
        // Holds whatever session the login screen reports. The returned lambda reads it later,
        // after the asynchronous login has finished.
        var session: PortalSession? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { VelaLoginScreen(onSession = { session = it }, onSkip = {}) }
        return { session }
    }

    private fun logIn(name: String, password: String) {
        // Fields are found by their label text. performTextInput appends to what the field already
        // holds.
        compose.onNodeWithText("名字").performTextInput(name)
        compose.onNodeWithText("密码").performTextInput(password)
        compose.onNodeWithText("登录").performClick()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun approvedAccountIsStored() {
        startPortal("1.0.0")
        val session = showLogin()
        logIn("ann", "ann-secret")
        // Waits up to ten seconds for the portal's reply to reach onSession.
        compose.waitUntil(10_000) { session() != null }
        assertEquals(session(), AuthStore(ApplicationProvider.getApplicationContext()).load())
        assertEquals("ann", session()!!.name)
    }

    @Test
    fun pendingAndRejectedAccountsAreNotStored() {
        startPortal("1.0.0")
        val session = showLogin()
        logIn("ben", "ben-secret")
        compose.waitUntil(10_000) { shows("账号正在审核中，审核通过后才能登录") }
        // Both fields are cleared before the second login, since input is appended.
        compose.onNodeWithText("名字").performTextClearance()
        compose.onNodeWithText("密码").performTextClearance()
        logIn("cat", "cat-secret")
        compose.waitUntil(10_000) { shows("账号审核未通过，无法登录") }
        // Neither refused account may reach onSession or storage.
        assertNull(session())
        assertNull(AuthStore(ApplicationProvider.getApplicationContext()).load())
    }

    @Test
    fun emptyFieldIsRefusedWithoutACall() {
        val session = showLogin()
        logIn("ann", "")
        // No portal is started here, and the validation message is expected right after the click,
        // without any waiting.
        compose.onNodeWithText("请输入名字和密码").assertExists()
        assertNull(session())
    }
}
