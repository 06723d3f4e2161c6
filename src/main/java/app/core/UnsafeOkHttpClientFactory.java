/*
 * Builds an OkHttpClient with two-minute connect and read timeouts and the shared logging
 * interceptor from ApiClient. Its SSL socket factory is backed by the platform's default X509
 * trust manager. Hostname checks go through TrustAllHostnameVerifier, which passes every call to
 * the HttpsURLConnection default verifier. Any setup failure is rethrown as an unchecked
 * exception.
 */
package app.core;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpClientFactory {

    public static OkHttpClient createUnsafeClient() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // OkHttp needs the X509TrustManager together with the socket factory, so creation
            // stops if none is found.
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(2L, TimeUnit.MINUTES);
            builder.readTimeout(2L, TimeUnit.MINUTES);
            builder.addInterceptor(ApiClient.INSTANCE.getLoggingInterceptor());
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            builder.hostnameVerifier(new TrustAllHostnameVerifier());

            return builder.build();

        } catch (Exception e) {
            // Wraps checked setup exceptions, so callers either get a client or an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns whatever the platform default verifier decides for this hostname and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
