/*
 * Tests HttpClient against a JDK HttpServer on a free loopback port. The app's server setting
 * points at that server, and every test expects its requests to arrive there whatever host the URL
 * names. The server records each request's method, URI, content type, cookie and body, and answers
 * with a fixed JSON reply. The cases cover a JSON post with load-listener calls, GET query
 * encoding, form and multipart posts, and a refused connection that reaches onError.
 */
package com.zendetor.net;


import com.sun.net.httpserver.HttpServer;
import com.zendetor.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /** What the small server saw of the last request: method, path, content type, body. */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // Port 0 lets the system choose the port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Reads the whole request body before recording it and replying.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The handler runs on the server's thread while the test reads on its own, so both
            // sides lock seen.
            synchronized (seen) {
                seen.put("method", exchange.getRequestMethod());
                seen.put("uri", exchange.getRequestURI().toString());
                // String.valueOf turns a missing header into the text "null", so the startsWith
                // checks below cannot throw.
                seen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                seen.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
                seen.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            byte[] reply = "{\"errcode\":0,\"data\":\"pong\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=abc; Path=/");
            // The length is known up front, so the reply goes out with a Content-Length instead of
            // chunked.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // Only host:port goes into the setting; the scheme and path come from each request's URL.
        TestSupport.useServer("127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges that are still open.
        server.stop(0);
    }

    /** Records what HttpCallback hands on. */
    private static class Recorder extends HttpCallback {
        String result;
        IOException error;
        int started;
        int finished;

        /**
         * Passes no LoadListener, so only the result or the error is recorded.
         */
        Recorder() {
            super(null);
        }

        @Override
        public void onSuccess(Response response, String result) {
            this.result = result;
        }

        @Override
        public void onError(Call call, IOException e) {
            error = e;
        }
    }

    /**
     * Locked read that matches the handler's locked writes.
     */
    private String seen(String key) {
        synchronized (seen) {
            return seen.get(key);
        }
    }

    @Test
    public void jsonPostGoesToTheServerSettingAndSucceedsOnTheMainThread() {
        final Recorder callback = new Recorder();
        LoadListener listener = new LoadListener() {
            @Override
            public void onRequestStart() {
                callback.started++;
            }

            @Override
            public void onRequestFinish() {
                callback.finished++;
            }
        };
        // Forwards to the same Recorder, but passes the counting listener to HttpCallback as well.
        HttpCallback withListener = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                callback.result = result;
            }

            @Override
            public void onError(Call call, IOException e) {
                callback.error = e;
            }
        };

        // The URL names another host and port; the assertions below expect the request at the test
        // server anyway, with only the path kept.
        HttpClient.getInstance().postJson("http://203.0.113.10:8089/login/", "{\"name\":\"13800000000\"}", withListener, listener);

        // onRequestStart is expected to run synchronously inside postJson, before any answer
        // arrives.
        assertEquals(1, callback.started);
        // Answers arrive through the main looper, which waitFor keeps running.
        TestSupport.waitFor(() -> callback.result != null);
        assertEquals("{\"errcode\":0,\"data\":\"pong\"}", callback.result);
        // Finish has been counted exactly once by the time the result is delivered.
        assertEquals(1, callback.finished);
        assertEquals("POST", seen("method"));
        assertEquals("/login/", seen("uri"));
        assertTrue(seen("type").startsWith("application/json"));
        assertEquals("{\"name\":\"13800000000\"}", seen("body"));
    }

    @Test
    public void getWithParamsSendsTheQueryAndSendMapAForm() {
        final Recorder callback = new Recorder();
        Map<String, String> params = new HashMap<>();
        params.put("uid", "42");
        HttpClient.getInstance().getWithParams("https://api.weibo.com/2/users/show.json", params, callback, null);
        TestSupport.waitFor(() -> callback.result != null);
        assertEquals("GET", seen("method"));
        // The HTTPS URL still reaches the plain HTTP test server, with only the path and the query
        // kept.
        assertEquals("/2/users/show.json?uid=42", seen("uri"));
        // a value with a space, '&', '=' and '+' arrives whole, as one parameter
        final Recorder named = new Recorder();
        params.put("uid", "a b&c=d+e");
        HttpClient.getInstance().getWithParams("https://api.weibo.com/2/users/show.json", params, named, null);
        TestSupport.waitFor(() -> named.result != null);
        // Percent-encoded as space %20, & %26, = %3D and + %2B, so the server reads a single uid
        // parameter.
        assertEquals("/2/users/show.json?uid=a%20b%26c%3Dd%2Be", seen("uri"));

        final Recorder form = new Recorder();
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "android");
        // sendMap is expected to post the fields form-encoded in the body.
        HttpClient.getInstance().sendMap("http://api.service.example/v1/arimages/", fields, form, null);
        TestSupport.waitFor(() -> form.result != null);
        assertEquals("POST", seen("method"));
        assertEquals("/v1/arimages/", seen("uri"));
        assertEquals("type=android", seen("body"));
    }

    @Test
    public void multipartCarriesFieldsAndFilesNamedByType() throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        out.close();
        Map<String, String> fields = new HashMap<>();
        fields.put("user_id", "7");
        ArrayList<String> files = new ArrayList<>();
        files.add(picture.getAbsolutePath());
        // The empty path must not stop the upload; the request is still expected to succeed.
        files.add("");
        final Recorder callback = new Recorder();

        HttpClient.getInstance().uploadFiles("http://203.0.113.10:8089/modify/", fields, files, callback, null);

        TestSupport.waitFor(() -> callback.result != null);
        String body = seen("body");
        assertTrue(seen("type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"user_id\"") && body.contains("\r\n\r\n7\r\n"));
        // The file part's field name is "image", and its filename is the file's base name.
        assertTrue(body.contains("name=\"image\"; filename=\"avatar.png\""));
        assertTrue(body.contains("PNGDATA"));
    }

    @Test
    public void failureReachesOnErrorAfterFinish() throws IOException {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        TestSupport.useServer("127.0.0.1:" + port);
        final Recorder callback = new Recorder();
        final int[] finishedFirst = {0};
        HttpCallback failing = new HttpCallback(new LoadListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFinish() {
                // Sets 1 if onRequestFinish runs before onError has stored the error, and -1 if it
                // runs after.
                finishedFirst[0] = callback.error == null ? 1 : -1;
            }
        }) {
            @Override
            public void onSuccess(Response response, String result) {
                callback.result = result;
            }

            @Override
            public void onError(Call call, IOException e) {
                callback.error = e;
            }
        };

        HttpClient.getInstance().get("http://203.0.113.10:8089/logout/", failing, null);

        // The refused connection is expected to reach onError through the main looper, never
        // onSuccess.
        TestSupport.waitFor(() -> callback.error != null);
        assertNull(callback.result);
        assertEquals(1, finishedFirst[0]);
    }
}
