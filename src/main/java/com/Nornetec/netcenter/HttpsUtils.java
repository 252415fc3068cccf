/*
 * Builds OkHttp clients: a plain one with default trust, and one whose TLS trust comes only from
 * the X.509 certificates read from the given streams. The certificate path loads each stream into
 * an empty in-memory KeyStore and builds trust managers from that store. It then installs the
 * resulting SSLContext's socket factory on a new client.
 */
package com.Nornetec.netcenter;

import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * OkHttp clients for RequestServer.
 */
public class HttpsUtils {

    public static OkHttpClient getDefaultClient() {
        return new OkHttpClient();
    }

    /**
     * A client that trusts only the given (e.g. self-signed) certificates.
     */
    public static OkHttpClient getCertificateClient(InputStream... certificates) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initializes an empty key store; setCertificateEntry throws on a store that
        // was never loaded.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            Certificate cert = certificateFactory.generateCertificate(certificate);
            // Aliases are simply the stream order, "0", "1" and so on, and each stream is closed
            // once it has been read.
            keyStore.setCertificateEntry(Integer.toString(index++), cert);
            certificate.close();
        }
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        OkHttpClient client = new OkHttpClient();
        client.setSslSocketFactory(sslContext.getSocketFactory());
        return client;
    }
}
