/*
 * The local replacement of the app's servers (203.0.113.10:8089, api.service.example,
 * api.scenic-data.example and the file downloads). The app reaches it through its "server"
 * preference; HttpClient keeps each request's path, so the routes here are the app's own paths.
 *
 * An area of calls (accounts, blogs, messages, map data ...) is one class with a static
 * register(LocalServer) that adds its routes; start() calls each of them in one line.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServer {

    /** What a route answers: a Map/bean sent as JSON, or a File sent as it is. */
    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    /** Thrown by Request.user() when the call needs a signed-in user: answered with HTTP 403. */
    public static class NotSignedIn extends RuntimeException {
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final Users users = new Users();
    private final Community community = new Community(users);
    private final AtomicInteger fileCount = new AtomicInteger();
    private HttpServer http;
    private File fileDir;

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("LocalServer listening on " + server.address());
    }

    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer();
        server.fileDir = Files.createTempDirectory("localserver-files").toFile();
        AccountCalls.register(server);
        MapCalls.register(server);
        ArCalls.register(server);
        MapDataCalls.register(server);
        ThirdPartyCalls.register(server);
        BlogCalls.register(server);
        CommentCalls.register(server);
        GameCalls.register(server);
        MessageCalls.register(server);
        FeedbackCalls.register(server);
        SceneLabelCalls.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
        fileDir.delete();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "127.0.0.1:" + port();
    }

    public Users users() {
        return users;
    }

    public Community community() {
        return community;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Seed data beside the server: stubs/server/data/<name> (or under -Dlocalserver.data). */
    public static File data(String name) {
        return new File(System.getProperty("localserver.data", "stubs/server/data"), name);
    }

    /** Keeps an uploaded file and gives the URL it is served back under. */
    public String store(Request.Upload upload) throws IOException {
        String name = fileCount.incrementAndGet() + "-" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(fileDir, name).toPath(), upload.data);
        return fileUrl(name);
    }

    public String fileUrl(String name) {
        return "http://" + address() + "/files/" + name;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", 0);
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(int errcode, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", errcode);
        reply.put("message", message);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object result;
        try {
            Request request = new Request(exchange, users);
            Handler handler = routes.get(path);
            if (handler != null) {
                result = handler.handle(request);
            } else if (path.startsWith("/files/")) {
                result = new File(fileDir, new File(path).getName());
                if (!((File) result).isFile()) {
                    status = 404;
                    result = fail(404, "no file " + path);
                }
            } else {
                status = 404;
                result = fail(404, "no call " + path);
            }
        } catch (NotSignedIn e) {
            status = 403;
            result = fail(403, "请先登录");
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            result = fail(500, String.valueOf(e));
        }
        byte[] body;
        if (result instanceof File) {
            File file = (File) result;
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("LocalServer " + exchange.getRequestMethod() + " " + path + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
