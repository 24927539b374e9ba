/*
 * Stand-in for the course's REST server (the real one can't be had). It listens on 127.0.0.1
 * only, keeps its state in memory, seeded from /server/seed.json on every start or reset, and
 * computes every answer from that state and the request. This file holds the life cycle, the
 * routing, the request parsing, the JSON envelope and the state helpers; the endpoints are in
 * UserEndpoints, ClassEndpoints and LessonEndpoints, the media it serves in Media.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: {@code RestServer.start(port)} (0 picks a free port), {@link #baseUrl()},
 * {@link #reset()}, {@link #stop()}. The API paths sit at the root, e.g. POST /user/login; media
 * under /media/.
 */
public final class RestServer {

    public static final int DEFAULT_PORT = 8089;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final Pattern RELATIVE_DATE = Pattern.compile("^today(?:([+-]\\d+))?(?:T(\\d{2}:\\d{2}))?$");

    /** One endpoint: computes the reply to a parsed request, holding the server lock. */
    interface Handler {
        Reply handle(RestServer server, Request request);
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Map<String, Map<String, Route>> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String origin;
    private final SecureRandom random = new SecureRandom();

    /** The whole server state (the seed, resolved, plus sessions and what the calls add). */
    JsonObject state;
    /** Files uploaded through user/update-profile-picture, by name. */
    final Map<String, Media.Blob> uploads = new HashMap<>();

    private RestServer(int port) throws IOException {
        UserEndpoints.register(this);
        ClassEndpoints.register(this);
        LessonEndpoints.register(this);
        reset();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        InetAddress bound = http.getAddress().getAddress();
        String host = bound instanceof Inet6Address ? "[" + bound.getHostAddress() + "]" : bound.getHostAddress();
        origin = "http://" + host + ":" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port with a fresh state from the seed; port 0 picks a free one. */
    public static RestServer start(int port) throws IOException {
        return new RestServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base URL, ending in "/", e.g. http://127.0.0.1:8089/ */
    public String baseUrl() {
        return origin + "/";
    }

    /** Drops every change, session and upload and loads the seed again. */
    public synchronized void reset() {
        InputStream in = RestServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("/server/seed.json is not on the class path");
        }
        try {
            JsonObject seed = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            state = resolveDates(seed, LocalDate.now(ZoneOffset.UTC)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state.add("sessions", new JsonObject());
        uploads.clear();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** java server.RestServer [port] — runs until killed. */
    public static void main(String[] args) throws IOException {
        RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in REST server listening on " + server.baseUrl());
    }

    void route(String method, String path, boolean auth, Handler handler) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, new Route(auth, handler));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/media/")) {
                synchronized (this) {
                    reply = "GET".equals(method) ? Media.serve(this, path.substring("/media/".length())) : Reply.error(405, "Media are only read, with GET.");
                }
            } else {
                Map<String, Route> byMethod = routes.get(path.replaceAll("^/+|/+$", ""));
                Route route = byMethod == null ? null : byMethod.get(method);
                if (byMethod == null) {
                    reply = Reply.error(404, "No such endpoint.");
                } else if (route == null) {
                    reply = Reply.error(405, "This endpoint takes " + String.join(", ", byMethod.keySet()) + " only.");
                } else {
                    Request request = new Request(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                    synchronized (this) {
                        if (route.auth) {
                            request.authKey = authKey(ex.getRequestHeaders().getFirst("Authorization"));
                            JsonElement userId = request.authKey == null ? null : state.getAsJsonObject("sessions").get(request.authKey);
                            request.user = userId == null ? null : find(arr("users"), "id", userId.getAsString());
                        }
                        reply = route.auth && request.user == null
                                ? Reply.error(401, "Sign in first: the auth key is missing or unknown.")
                                : route.handler.handle(this, request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The key of an Authorization header value, given as "key" or "Bearer key". */
    private static String authKey(String header) {
        if (header == null) {
            return null;
        }
        String key = header.trim();
        if (key.regionMatches(true, 0, "Bearer ", 0, 7)) {
            key = key.substring(7).trim();
        }
        return key.isEmpty() ? null : key;
    }

    String newAuthKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A parsed request: query, form fields (url-encoded or multipart), JSON body, caller. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Media.Blob> files = new LinkedHashMap<>();
        JsonElement json;
        String authKey;
        JsonObject user;

        Request(String rawQuery, String contentType, byte[] body) {
            parseUrlEncoded(rawQuery);
            String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (boundary.find()) {
                    parseMultipart(body, boundary.group(1));
                }
            } else if (type.startsWith("application/json") && body.length > 0) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    json = null; // not JSON: the endpoint answers as for a missing body
                }
            }
        }

        private void parseUrlEncoded(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                if (name.find()) {
                    if (fileName.find()) {
                        files.put(name.group(1), new Media.Blob(fileName.group(1), type.find() ? type.group(1).trim() : null, content));
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The field or query value, null when not sent. */
        String param(String name) {
            return params.get(name);
        }

        /** The value trimmed, null when not sent or blank. */
        String text(String name) {
            String value = params.get(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        int userId() {
            return user.get("id").getAsInt();
        }
    }

    /** An HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonObject body) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** 200 {"success":true,"data":data}; data null gives {"success":true}. */
        static Reply ok(JsonElement data) {
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            if (data != null) {
                body.add("data", data);
            }
            return json(200, body);
        }

        /** 422 {"success":false,"data":[{"field":..,"message":..},..]}. */
        static Reply fieldErrors(Errors errors) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.add("data", errors.list);
            return json(422, body);
        }

        /** status {"success":false,"data":{"message":..}}. */
        static Reply error(int status, String message) {
            JsonObject data = new JsonObject();
            data.addProperty("message", message);
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.add("data", data);
            return json(status, body);
        }
    }

    /** Field errors gathered by a validation; the first message per field is kept. */
    static final class Errors {
        final JsonArray list = new JsonArray();
        private final List<String> fields = new ArrayList<>();

        Errors add(String field, String message) {
            if (!fields.contains(field)) {
                fields.add(field);
                JsonObject error = new JsonObject();
                error.addProperty("field", field);
                error.addProperty("message", message);
                list.add(error);
            }
            return this;
        }

        boolean has(String field) {
            return fields.contains(field);
        }

        boolean any() {
            return !fields.isEmpty();
        }
    }

    // ---- state helpers ----

    JsonArray arr(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The first object of the array whose key has that value (compared as text), or null. */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The objects of the array whose key has that value (compared as text). */
    static List<JsonObject> filter(JsonArray array, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Next id with that prefix: prefix + (largest number after the prefix in use + 1). */
    static String nextId(JsonArray array, String prefix) {
        int max = 0;
        for (JsonElement e : array) {
            String id = str(e.getAsJsonObject(), "id");
            if (id != null && id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An object of copied keys, e.g. pick(level, "id", "title"); a missing key is sent as null. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            JsonElement e = o.get(key);
            copy.add(key, e == null ? JsonNull.INSTANCE : e.deepCopy());
        }
        return copy;
    }

    /** The absolute URL of a path the server serves ("/media/..."); other values pass unchanged. */
    String url(String path) {
        return path == null || !path.startsWith("/") ? path : origin + path;
    }

    JsonPrimitive urlJson(String path) {
        return path == null ? null : new JsonPrimitive(url(path));
    }

    /** A level as the app stores it: {id, title, slug, order}. */
    JsonObject levelJson(String id) {
        return pick(find(arr("levels"), "id", id), "id", "title", "slug", "order");
    }

    /** A class (activity) as the app stores it: {id, module}; the id is its display name. */
    JsonObject activityJson(String id) {
        return pick(find(arr("activities"), "id", id), "id", "module");
    }

    // ---- dates (kept in the state as ISO-8601 UTC instants, e.g. 2024-05-03T18:00:00Z) ----

    static Instant now() {
        return Instant.now();
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static String iso(Instant instant) {
        return instant.toString();
    }

    static String iso(LocalDate day, LocalTime time) {
        return iso(day.atTime(time).toInstant(ZoneOffset.UTC));
    }

    /** The UTC day of a stored instant. */
    static LocalDate day(String iso) {
        return Instant.parse(iso).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** yyyy-MM-dd, or null when the text is not a valid day. */
    static LocalDate parseDay(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Replaces every "today[+-N][THH:mm]" string of the seed by its instant. */
    private static JsonElement resolveDates(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue(), today));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i), today));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = m.group(1) == null ? today : today.plusDays(Integer.parseInt(m.group(1)));
                return new JsonPrimitive(iso(day, m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2))));
            }
        }
        return e;
    }
}
