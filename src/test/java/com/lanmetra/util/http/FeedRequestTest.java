/*
 * Exercises FeedRequest through the downloader ComponentRegistry creates and through ApiManager's
 * feed loading, against a loopback HTTP server: /feed records what it received and replies 200,
 * /missing replies 404, and /token redirects to an app-scheme URL. Each test fills slots of a
 * shared result array from its callback and waits until slot 0 is set. The cases are a POST with
 * body and headers, a 404 and an unreachable server seen through FeedListener, and a redirect that
 * must end in onRedirect instead of a response.
 */
package com.lanmetra.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.FeedListener;
import com.lanmetra.util.ComponentRegistry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedRequestTest {
    private HttpServer server;
    private String base;
    /**
     * Filled by the handler on the server's thread and read by the test thread, hence a concurrent
     * map.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * Slot 0 names the callback that fired and is what await() polls; slots 1 to 3 hold a status
     * or location, a body, and a header value or exception, depending on the test.
     */
    private final Object[] result = new Object[4];

    @Before
    public void startServer() throws Exception {
        // Each test starts from a new ComponentRegistry, so nothing the previous INSTANCE held is
        // reused.
        ComponentRegistry.INSTANCE = new ComponentRegistry();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            seen.put("method", exchange.getRequestMethod());
            seen.put("body", body.toString("UTF-8"));
            // String.valueOf turns an absent header into the text "null", which the assertions
            // would then see instead of a null.
            seen.put("x-test", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
            seen.put("appkey", String.valueOf(exchange.getRequestHeaders().getFirst("sap-active-appkey")));
            seen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            reply(exchange, 200, "hello");
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "not here"));
        server.createContext("/token", exchange -> {
            // A 302 whose Location uses a non-http scheme, sent with no body.
            exchange.getResponseHeaders().add("Location", "sapjf2q5k://auth?access_token=t1");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // X-Reply goes on every reply so the test can see response headers reach the callback,
        // where it is looked up as x-reply.
        exchange.getResponseHeaders().add("X-Reply", "yes");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to ten seconds, idling the main looper each round so callbacks posted to it can
     * run, and fails with "no callback" if slot 0 stays unset.
     */
    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result[0]);
    }

    @Test
    public void postSendsBodyAndHeadersAndTheResponseReachesTheCallback() throws Exception {
        FeedRequest request = new FeedRequest();
        // No method is set, yet the server is expected to receive a POST carrying this body.
        request.body = "{\"a\":1}".getBytes("UTF-8");
        request.contentType = "application/json";
        request.headers = new ArrayList<>();
        // Only X-Test is listed here; the sap-active-appkey header checked below arrives without
        // being added by the test.
        request.headers.add(new Header2("X-Test", "42"));

        ComponentRegistry.createDownloader(new HttpCallback() {
            @Override
            public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
                result[1] = statusCode;
                result[2] = new String(data);
                result[3] = headers.get("x-reply");
                result[0] = "response";
            }
        }).download(base + "/feed", null, request);
        await();

        assertEquals("response", result[0]);
        assertEquals(200, result[1]);
        assertEquals("hello", result[2]);
        assertEquals("yes", result[3]);
        assertEquals("POST", seen.get("method"));
        assertEquals("{\"a\":1}", seen.get("body"));
        assertEquals("42", seen.get("x-test"));
        assertEquals("application/json", seen.get("type"));
        // the shared headers of HeaderRegistry go with every request
        assertEquals("JF2Q5K", seen.get("appkey"));
    }

    @Test
    public void errorStatusAndUnreachableServerReachTheFeedListener() throws Exception {
        FeedListener listener = new FeedListener() {
            @Override
            public void FeedLoaded(String rawResponse, int statusCode, Map<String, String> headers, boolean offlineMode) {
                result[1] = statusCode;
                result[2] = rawResponse;
                result[0] = "loaded";
            }

            @Override
            public void FeedNotModified(String rawContent, Map<String, String> responseHeaders) {
                result[0] = "notModified";
            }

            @Override
            public void FeedLoadError(Exception e) {
                result[3] = e;
                result[0] = "error";
            }
        };
        // A 404 still counts as a loaded feed: FeedLoaded receives the status and body, and
        // FeedLoadError is not called.
        ApiManager.getInstance().loadFeedWithRequest(base + "/missing", "missing", listener, new FeedRequest());
        await();
        assertEquals("loaded", result[0]);
        assertEquals(404, result[1]);
        assertEquals("not here", result[2]);

        result[0] = null;
        // With the server stopped the connection fails; with useCache off, that failure is
        // expected to reach FeedLoadError with its exception.
        server.stop(0);
        FeedRequest noCache = new FeedRequest();
        noCache.useCache = false;
        ApiManager.getInstance().loadFeedWithRequest(base + "/missing", "missing", listener, noCache);
        await();
        assertEquals("error", result[0]);
        assertNotNull(result[3]);
    }

    @Test
    public void redirectToAnAppSchemeEndsTheRequestWithOnRedirect() throws Exception {
        FeedRequest request = new FeedRequest();
        request.method = "POST";
        request.body = "code=1".getBytes("UTF-8");
        ComponentRegistry.createDownloader(new HttpCallback() {
            @Override
            public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
                result[0] = "response";
            }

            @Override
            public void onRedirect(String location) {
                result[1] = location;
                result[0] = "redirect";
            }
        }).download(base + "/token", null, request);
        await();
        assertEquals("redirect", result[0]);
        assertEquals("sapjf2q5k://auth?access_token=t1", result[1]);
    }
}
