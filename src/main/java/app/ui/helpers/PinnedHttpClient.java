/*
 * Opens a GET connection with this object's timeout and headers, records responseCode and returns
 * the response stream. For https, two resource flags add checks. One replaces the trust store with
 * a socket factory built from the bundled CA. The other compares the public-key hashes of the
 * server chain with the listed pins after the handshake.
 */
package app.ui.helpers;

import android.content.Context;
import android.util.Base64;

import app.common.BoolResourceIds;
import app.common.RawResourceIds;
import app.common.ResIds;
import app.common.StringResources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP GET of a url. For https it trusts only the bundled CA (raw/my_ca) when enableCustomCertificates
 * is set, and requires a server certificate whose key hash (hash_header + Base64 SHA-256) is in
 * ca_hash_array when enableMultiCertificates is set.
 */
public class PinnedHttpClient {

    public int timeoutMillis = 30000;
    public Map<String, String> headers = new HashMap<String, String>();
    public int responseCode;

    public InputStream sendRequest(Context context, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // The socket factory has to be set before connect, because the TLS handshake happens
        // there.
        if (conn instanceof HttpsURLConnection && context.getResources().getBoolean(BoolResourceIds.enableCustomCertificates)) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(caContext(context).getSocketFactory());
        }
        conn.connect();
        // The pin check runs after connect, because the server certificates exist only once the
        // handshake has taken place.
        if (conn instanceof HttpsURLConnection && context.getResources().getBoolean(BoolResourceIds.enableMultiCertificates)) {
            checkPins(context, (HttpsURLConnection) conn);
        }
        responseCode = conn.getResponseCode();
        // From 400 up the body is read from the error stream, because getInputStream throws for
        // those codes.
        return responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
    }

    private SSLContext caContext(Context context) throws Exception {
        InputStream in = context.getResources().openRawResource(RawResourceIds.my_ca);
        Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
        in.close();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty key store, so the bundled CA becomes its only trusted
        // entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }

    private void checkPins(Context context, HttpsURLConnection conn) throws Exception {
        List<String> pins = Arrays.asList(context.getResources().getStringArray(ResIds.ca_hash_array));
        String hashHeader = context.getString(StringResources.hash_header);
        // Any certificate the server presents can match, whether leaf or issuer, and one match is
        // enough; an empty pin array never matches.
        for (Certificate cert : conn.getServerCertificates()) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded());
            // SHA-256 gives 32 bytes, which Base64 without line breaks turns into 44 characters
            // ending in one "="; hash_header is then put in front.
            if (pins.contains(hashHeader + Base64.encodeToString(hash, Base64.NO_WRAP))) {
                return;
            }
        }
        conn.disconnect();
        throw new SSLPeerUnverifiedException("no pinned certificate: " + conn.getURL());
    }
}
