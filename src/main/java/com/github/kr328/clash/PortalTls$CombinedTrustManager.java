/*
 * Implements X509TrustManager by delegating to two lists of trust managers, the system ones first
 * and the pinned ones after, as PortalTls builds them. A server chain passes if any delegate
 * accepts it. Client checks are always refused. The accepted issuers are the union of all
 * delegates.
 */
package com.github.kr328.clash;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;

public final class PortalTls$CombinedTrustManager implements X509TrustManager {
    public final ArrayList system;
    public final ArrayList pinned;

    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("client auth not supported");
    }

    // Accepts the chain as soon as any trust manager (system first, then pinned) accepts it.
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each delegate's failure is kept, so when none accepts, the thrown CertificateException
        // carries the last one as its cause. If both lists are empty, the cause is null and the
        // chain is rejected.
        Iterable managers = CollectionsKt.plus(this.system, this.pinned);
        Iterator iterator = managers.iterator();
        Exception lastError = null;

        while (iterator.hasNext()) {
            X509TrustManager tm = (X509TrustManager) iterator.next();

            try {
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (Exception e) {
                lastError = e;
            }
        }

        throw new CertificateException(lastError);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        // Issuers are concatenated in list order without removing duplicates, so a CA present in
        // both stores appears twice.
        List managers = CollectionsKt.plus(this.system, this.pinned);
        Collection issuers = new ArrayList();
        Iterator iterator = managers.iterator();

        while (iterator.hasNext()) {
            X509TrustManager tm = (X509TrustManager) iterator.next();
            CollectionsKt.addAll(issuers, Arrays.asList(tm.getAcceptedIssuers()));
        }

        return (X509Certificate[]) issuers.toArray(new X509Certificate[0]);
    }

    public PortalTls$CombinedTrustManager(ArrayList system, ArrayList pinned) {
        this.system = system;
        this.pinned = pinned;
    }
}
