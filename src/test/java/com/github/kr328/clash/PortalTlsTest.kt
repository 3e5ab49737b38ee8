/*
 * Checks the app's HTTPS setup for the portal. A local HttpsServer presents a certificate chain
 * from a PKCS12 store, and PortalTls.configure must accept the portal's chain and refuse a chain
 * from another CA. A third test builds the combined trust manager with no delegates.
 */
package com.github.kr328.clash

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PortalTlsTest {
    private fun serve(keystore: String, block: (Int) -> Unit) {
        // Loads the keystore, using the same password for the store and for its keys.
        val store = KeyStore.getInstance("PKCS12").apply { File(keystore).inputStream().use { load(it, "portal".toCharArray()) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "portal".toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        // Binds to loopback on port 0 so the system picks a free port, which is handed to block.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        // Every path answers 204 with length -1, meaning no body.
        server.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        server.start()
        try {
            block(server.address.port)
        } finally {
            server.stop(0)
        }
    }

    private fun get(port: Int): Int {
        // The URL names the portal host rather than the loopback address. Reading responseCode is
        // what opens the connection and runs the handshake.
        val con = URL("https://portal.example:$port/").openConnection() as HttpsURLConnection
        PortalTls.configure(con, ApplicationProvider.getApplicationContext())
        return con.responseCode
    }

    @Test
    fun chainSignedByThePortalCaIsTrusted() = serve("stubs/portal/portal.p12") { port ->
        assertEquals(204, get(port))
    }

    @Test
    fun chainSignedByAnotherCaIsRefused() = serve("src/test/resources/other-ca.p12") { port ->
        assertThrows(SSLHandshakeException::class.java) { get(port) }
    }

    @Test
    fun combinedManagerRefusesClientsAndEmptyDelegates() {
        // Two empty delegate lists: with nothing to delegate to, both checks must throw and no
        // issuers are reported.
        val manager = `PortalTls$CombinedTrustManager`(ArrayList<Any>(), ArrayList<Any>())
        assertThrows(CertificateException::class.java) { manager.checkClientTrusted(arrayOf(), "RSA") }
        assertThrows(CertificateException::class.java) { manager.checkServerTrusted(arrayOf(), "RSA") }
        assertEquals(0, manager.acceptedIssuers.size)
    }
}
