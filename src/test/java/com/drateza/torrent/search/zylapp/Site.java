/*
 * JUnit rule that serves the pages map from a MockWebServer and points the JVM's HTTP proxy at it,
 * so plain HTTP requests to the site arrive there. await lets tests wait for replies handled on
 * the main looper.
 */
package com.drateza.torrent.search.zylapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/** The site, served on 127.0.0.1 through the JVM's proxy settings, by path; others answer 404. */
public class Site extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> pages = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Through a proxy the request line carries the full address, so its second field
                // minus the site prefix is the key, e.g. /search.php?keyword=One&page=1.
                String page = pages.get(request.getRequestLine().split(" ")[1].replace("http://www.acgsou.com", ""));
                return page == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(page);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        // Clearing the host turns the proxy off for later tests.
        System.clearProperty("http.proxyHost");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus a main-looper idle, so callbacks posted to the
        // main looper get to run between checks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
