/*
 * Test rule that starts a local mock web server before each test and points the app at it through
 * a system property. Afterwards it shuts the server down and moves the property away.
 */
package org.brivelor.app.currency;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.rules.ExternalResource;

/**
 * A MockWebServer on this machine that the app's requests go to (through "brivelor.server"). It
 * serves the pages put in it by path and answers 404 to anything else.
 */
public class LocalServer extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * Concurrent because the server's threads read pages while the test may still add them.
     */
    public final Map<String, MockResponse> pages = new ConcurrentHashMap<>();

    public void page(String path, String body) {
        pages.put(path, new MockResponse().setBody(body));
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                MockResponse page = pages.get(request.getPath());
                // A page's response object is returned every time its path is asked for.
                return page == null ? new MockResponse().setResponseCode(404) : page;
            }
        });
        server.start();
        System.setProperty("brivelor.server", server.url("/").toString());
    }

    @Override
    protected void after() {
        // Later code reading the property no longer gets the address of this stopped server.
        System.setProperty("brivelor.server", "http://127.0.0.1:9");
        try {
            server.shutdown();
        } catch (IOException e) {
            // after() cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
