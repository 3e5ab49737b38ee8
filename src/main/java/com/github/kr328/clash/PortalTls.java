/*
 * Gives a single HttpsURLConnection a TLS socket factory that accepts server chains trusted by
 * either the platform's default trust store or a CA certificate read from the app's raw resources.
 * configure builds two trust manager factories and keeps only their X509TrustManager instances. It
 * hands both lists to PortalTls$CombinedTrustManager, which becomes the sole trust manager of a
 * fresh TLS SSLContext. It must run before the connection connects, because the socket factory is
 * used when the connection opens.
 */
package com.github.kr328.clash;

import android.content.Context;

import dev.bridge.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Adds the bundled portal CA to the trust chain for a raw HttpsURLConnection while keeping
 * system-trust fallback (CombinedTrustManager).
 */
public abstract class PortalTls {
    public static void configure(HttpsURLConnection con, Context context)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // 1. Bundled portal CA pinned in our own trust store.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The stream is closed right after parsing, also when parsing fails.
        Certificate ca;
        try (InputStream caIn = context.getResources().openRawResource(R.raw.portal_ca)) {
            ca = cf.generateCertificate(caIn);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null initialises an empty store, and setting an entry on an unloaded
        // KeyStore throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("portal", ca);

        TrustManagerFactory pinnedTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        pinnedTmf.init(keyStore);

        // 2) Fallback: the default system trust store.
        TrustManagerFactory systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust anchors.
        systemTmf.init((KeyStore) null);
        TrustManager[] trustManagers = systemTmf.getTrustManagers();
        ArrayList systemTms = new ArrayList();

        for (int i = 0; i < trustManagers.length; ++i) {
            TrustManager tm = trustManagers[i];
            if (tm instanceof X509TrustManager) {
                systemTms.add(tm);
            }
        }

        // 3) Combined trust manager: accept if either the system store or the pinned store trusts.
        trustManagers = pinnedTmf.getTrustManagers();
        ArrayList trustManagerList = new ArrayList();

        for (int i = 0; i < trustManagers.length; ++i) {
            TrustManager tm = trustManagers[i];
            if (tm instanceof X509TrustManager) {
                trustManagerList.add(tm);
            }
        }

        TrustManager[] combined = new TrustManager[]{new PortalTls$CombinedTrustManager(systemTms, trustManagerList)};

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, which matches the combined
        // manager's refusal of client checks. Only the socket factory is replaced, so the
        // connection's hostname verifier is left as it was.
        sslContext.init(null, combined, new SecureRandom());
        con.setSSLSocketFactory(sslContext.getSocketFactory());
    }
}
