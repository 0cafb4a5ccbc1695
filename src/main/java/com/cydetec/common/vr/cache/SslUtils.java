/*
 * Builds a TLS socket factory whose trust manager is the first X509TrustManager from the
 * platform's default trust-manager factory, initialised with a null key store so the system's
 * trusted certificates are used.
 */
package com.cydetec.common.vr.cache;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS for the cache's HTTP client: the platform's default trust store.
 */
public class SslUtils {

    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            Logger.log("getTrustManager error: " + e.getMessage());
        }
        // Null when the factory fails or offers no X.509 manager.
        return null;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null trust manager from above is passed on as it is.
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            Logger.log("getSSLSocketFactory error: " + e.getMessage());
            // Null on failure; CacheClient applies custom TLS only when both the factory and the
            // trust manager are non-null.
            return null;
        }
    }
}
