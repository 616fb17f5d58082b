/*
 * Runs a JDK HttpServer on a loopback port chosen by the system. It answers 200 with a JSON body
 * only for GET /ok and 404 for any other request. ServerConfigFetcher.fetch is then called and the
 * test records which callback fired and on which thread, as a "main: " or "other: " prefix. fetch
 * spins the main looper until an answer arrives or 10 seconds pass. tearDown stops a server still
 * running.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The config GET against a local server: body or failure, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigFetcherTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aSuccessfulGetAnswersItsBodyOnTheMainThread() throws Exception {
        String base = serve();
        // The handler checks only the path, so the query string does not affect the answer.
        assertEquals("main: {\"response\":\"success\"}", fetch(base + "/ok?Package_Name=pkg"));
    }

    @Test
    public void anErrorStatusNoServerOrBadUrlAnswersFailure() throws Exception {
        String base = serve();
        assertEquals("main: failure", fetch(base + "/missing"));
        server.stop(0);
        // Nulled after the manual stop so tearDown does not stop it again. The same base URL now
        // refuses connections.
        server = null;
        assertEquals("main: failure", fetch(base + "/ok"));
        assertEquals("main: failure", fetch("not a url"));
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean ok = exchange.getRequestURI().getPath().equals("/ok") && exchange.getRequestMethod().equals("GET");
            byte[] body = (ok ? "{\"response\":\"success\"}" : "none").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String fetch(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store a value this method reads back.
        String[] answer = {null};
        new ServerConfigFetcher().fetch(context, url, new ServerConfigFetcher.ConfigCallback() {
            @Override
            public void onSuccess(String jsonString) {
                answer[0] = thread() + jsonString;
            }

            @Override
            public void onFailure() {
                answer[0] = thread() + "failure";
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper each pass runs callbacks posted there. On timeout answer[0] stays
        // null, so the caller's assertEquals fails.
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer[0];
    }

    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main: " : "other: ";
    }
}
