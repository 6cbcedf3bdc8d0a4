/*
 * Performs blocking GET requests through one shared OkHttp client, returning either a body stream
 * or the whole body as text, and null on failure. Each request URL passes through serverUrl first,
 * which can send every call to a base server named by a system property. Instances built with the
 * public constructor all share the connection pool and timeouts held by the enum singleton.
 */
package org.brivelor.app.network;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.brivelor.app.log.Logger;

public class HttpClient {

    private final static String TAG = "HttpClient";

    private final OkHttpClient client;

    public HttpClient() {
        this(HttpClientHolder.INSTANCE.getClient());
    }

    private HttpClient(final OkHttpClient okHttpClient) {
        client = okHttpClient;
    }


    /**
     * Returns null for an empty url, on any exception, or when response.isSuccessful() is false.
     */
    public InputStream getStream(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "Empty url is not allowed.");
            return null;
        }
        Request request = new Request.Builder().url(serverUrl(url)).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The response stays open so the stream can be read; the caller owns it and must
                // close it to free the connection.
                return response.body().byteStream();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBody(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "Empty url is not allowed.");
            return null;
        }
        Request request = new Request.Builder().url(serverUrl(url)).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes the response.
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the system property "brivelor.server" holds a base URL (such as http://127.0.0.1:8080),
     * every request goes to it with the path and query kept; unset, the url stands as given.
     */
    public static String serverUrl(final String url) {
        HttpUrl server = HttpUrl.parse(System.getProperty("brivelor.server", ""));
        HttpUrl target = HttpUrl.parse(url);
        if (server == null || target == null) {
            return url;
        }
        // Only scheme, host and port come from the server URL; any path on it is ignored. A server
        // given without a port gets its scheme's default, 80 or 443.
        return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    // Shared client instance with fixed timeouts
    private enum HttpClientHolder {
        /**
         * Created on first use of the holder, which JVM class initialisation makes once-only
         * across threads.
         */
        INSTANCE;

        private final OkHttpClient client;

        HttpClientHolder() {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();
        }

        public OkHttpClient getClient() {
            return client;
        }
    }
}
