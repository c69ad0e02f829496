/*
 * One request to the local server, parsed: method, path, query map, form map (a urlencoded body
 * or the text parts of a multipart body), JSON body (an empty body or the literal "" reads as
 * {}), the multipart file parts by part name (the app names them by MIME top-level type, e.g.
 * "image", and repeats the name for several files), and the session from the cookie.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    public static class Upload {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static final String COOKIE = "sessionid";

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, List<Upload>> files = new LinkedHashMap<>();
    public JsonObject json = new JsonObject();

    private final HttpExchange exchange;
    private final Users users;
    private String session;

    Request(HttpExchange exchange, Users users) throws IOException {
        this.exchange = exchange;
        this.users = users;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = decodePairs(exchange.getRequestURI().getRawQuery());
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) session = kv[1];
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(decodePairs(new String(body, StandardCharsets.UTF_8)));
        } else if (body.length > 0) {
            JsonElement parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) json = parsed.getAsJsonObject();
        }
    }

    /** A parameter from the JSON body, the form or the query, as text; null when absent. */
    public String param(String name) {
        JsonElement value = json.get(name);
        if (value != null && !value.isJsonNull()) {
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        if (form.containsKey(name)) return form.get(name);
        return query.get(name);
    }

    public int intParam(String name, int missing) {
        String value = param(name);
        return value == null || value.isEmpty() ? missing : (int) Double.parseDouble(value);
    }

    public boolean boolParam(String name) {
        String value = param(name);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The signed-in user, or null. */
    public User userOrNull() {
        return users.sessionUser(session);
    }

    /** The signed-in user; without one the call is answered with HTTP 403. */
    public User user() {
        User user = userOrNull();
        if (user == null) throw new LocalServer.NotSignedIn();
        return user;
    }

    /** Starts a session for the user and sets its cookie on the reply. */
    public void signIn(User user) {
        session = users.newSession(user);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
    }

    public void signOut() {
        users.endSession(session);
        session = null;
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
    }

    private static Map<String, String> decodePairs(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The body opens with "--boundary" (no CRLF before it); each part ends at CRLF "--boundary",
        // and the last delimiter is followed by "--".
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        at = at < 0 ? body.length : at + delimiter.length - 2;
        while (at + 2 <= body.length && body[at] != '-') {
            int headersEnd = indexOf(body, blank, at);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (end < 0) return;
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + blank.length, end);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename == null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                Upload upload = new Upload(name, filename, type.find() ? type.group(1) : null, data);
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
            }
            at = end + delimiter.length;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int start) {
        outer:
        for (int i = start; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
