package org.brivelor.app.network;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.v;
import okhttp3.y;

import org.brivelor.app.log.Logger;

public class HttpClient {

    private final static String TAG = "a";

    private final okhttp3.v client;

    public HttpClient() {
        // Every instance built this way shares the one client in HttpClientHolder.
        this(HttpClientHolder.INSTANCE.getClient());
    }

    private HttpClient(final v okHttpClient) {
        client = okHttpClient;
    }


    /**
     * Returns null for an empty url, on any exception, or when response.d() is false.
     */
    public InputStream getStream(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "Empty url is not allowed.");
            return null;
        }
        y request = new y.a().a(url).a();
        try {
            aa response = client.a(request).a();
            if (response.d()) {
                return response.h().d();
            }
        } catch (Exception e) {
            // Failures go to printStackTrace, not Logger, and end in null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as getStream, but yields a String.
     */
    public String getBody(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "Empty url is not allowed.");
            return null;
        }
        y request = new y.a().a(url).a();
        try {
            aa response = client.a(request).a();
            if (response.d()) {
                return response.h().e();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Shared client instance with fixed timeouts
    private enum HttpClientHolder {
        INSTANCE;

        private final v client;

        /**
         * Runs once, on first use of INSTANCE; enum initialization is thread-safe.
         */
        HttpClientHolder() {
            client = new v.a()
                    .a(10L, TimeUnit.SECONDS)
                    .c(10L, TimeUnit.SECONDS)
                    .b(20L, TimeUnit.SECONDS)
                    .a();
        }

        public v getClient() {
            return client;
        }
    }
}
