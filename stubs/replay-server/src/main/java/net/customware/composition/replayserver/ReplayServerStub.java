// Stand-in for the replay library's servers (not to be had here): the upload receiver at the track
// path (POST {"version":2,"events":[...]}, Bearer key, device_id/session_id/seq_number query) and the
// remote config service at /config (GET, api_key and config_keys query). Paths, headers and query
// keys come from the library's own code (002 UploadRequestBuilder, ServerZoneConfigUrl, HttpRequest;
// 004/005 SessionReplayInternal.getServerUrl; 006 config/RemoteConfigServer).
package net.customware.composition.replayserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class ReplayServerStub {
    public static final String TRACK_PATH = "/sessions/v2/track";
    public static final String CONFIG_PATH = "/config";
    private static final Gson GSON = new Gson();

    private final Path dir;
    private final Path config;

    private ReplayServerStub(Path dir, Path config) {
        this.dir = dir;
        this.config = config;
    }

    /** Starts on localhost; port 0 picks a free one (read it from getAddress().getPort()). config may be null. */
    public static HttpServer start(int port, Path dir, Path config) throws IOException {
        ReplayServerStub stub = new ReplayServerStub(dir, config);
        // Binds only to the loopback address, so unlike the public replay services it imitates,
        // only clients on the same machine can reach it; port 0 asks the system for any free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(TRACK_PATH, exchange -> stub.handle(exchange, true));
        server.createContext(CONFIG_PATH, exchange -> stub.handle(exchange, false));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        if (!opts.containsKey("--port") || !opts.containsKey("--dir") || args.length % 2 != 0) {
            System.err.println("usage: --port N --dir FOLDER [--config FILE]");
            System.exit(2);
        }
        String cfg = opts.get("--config");
        HttpServer server = start(Integer.parseInt(opts.get("--port")), Path.of(opts.get("--dir")), cfg == null ? null : Path.of(cfg));
        System.out.println("replay server stand-in on http://localhost:" + server.getAddress().getPort()
                + " (upload " + TRACK_PATH + ", config " + CONFIG_PATH + ")");
    }

    private void handle(HttpExchange exchange, boolean upload) throws IOException {
        int status;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals(upload ? TRACK_PATH : CONFIG_PATH)) {
                status = 404;
                reply = "Not found: " + path;
            } else if (!exchange.getRequestMethod().equals(upload ? "POST" : "GET")) {
                status = 405;
                reply = "Method not allowed: " + exchange.getRequestMethod();
            } else {
                Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String key = bearerKey(exchange);
                Object[] result = upload ? upload(exchange, query, key) : config(query, key);
                status = (Integer) result[0];
                reply = (String) result[1];
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            reply = "Error: " + e;
        }
        if (status >= 400) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + reply);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] upload(HttpExchange exchange, Map<String, List<String>> query, String key) throws IOException {
        if (key == null) {
            return new Object[] {401, "Missing API key"};
        }
        String deviceId = first(query, "device_id");
        String sessionId = first(query, "session_id");
        String seq = first(query, "seq_number");
        if (deviceId == null || deviceId.isEmpty() || sessionId == null || sessionId.isEmpty() || seq == null) {
            return new Object[] {400, "Missing device_id, session_id or seq_number"};
        }
        int seqNumber;
        try {
            seqNumber = Integer.parseInt(seq);
        } catch (NumberFormatException e) {
            return new Object[] {400, "Invalid seq_number: " + seq};
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("application/json")) {
            return new Object[] {415, "Content-Type must be application/json"};
        }
        JsonElement body = parseStrict(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject obj = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        if (obj == null || !obj.has("version") || !obj.get("version").isJsonPrimitive()
                || !obj.getAsJsonPrimitive("version").isNumber() || obj.get("version").getAsDouble() != 2 || !obj.has("events") || !obj.get("events").isJsonArray()) {
            return new Object[] {400, "Invalid body: expected {\"version\":2,\"events\":[...]}"};
        }
        JsonArray events = new JsonArray();
        StringJoiner types = new StringJoiner(",");
        for (JsonElement event : obj.getAsJsonArray("events")) {
            // A stored event may arrive as its JSON text: it must hold the same object.
            JsonElement e = event.isJsonPrimitive() && event.getAsJsonPrimitive().isString() ? parseStrict(event.getAsString()) : event;
            if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("type")
                    || !e.getAsJsonObject().get("type").isJsonPrimitive()) {
                return new Object[] {400, "Invalid event: " + event};
            }
            events.add(e);
            types.add(e.getAsJsonObject().get("type").getAsString());
        }
        JsonObject record = new JsonObject();
        record.addProperty("seq_number", seqNumber);
        record.addProperty("received_at", System.currentTimeMillis());
        JsonObject headers = new JsonObject();
        exchange.getRequestHeaders().forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-client-") || name.equalsIgnoreCase("x-sampling-hash-alg")) {
                headers.addProperty(name, values.get(0));
            }
        });
        record.add("headers", headers);
        JsonObject params = new JsonObject();
        query.forEach((name, values) -> params.addProperty(name, values.get(0)));
        record.add("query", params);
        record.add("events", events);
        Path file = sessionFile(deviceId, sessionId);
        synchronized (this) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(record) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.println("upload device=" + deviceId + " session=" + sessionId + " seq=" + seqNumber
                + " events=" + events.size() + " types=[" + types + "]");
        return new Object[] {200, "{\"code\":200,\"events_ingested\":" + events.size() + "}"};
    }

    private Object[] config(Map<String, List<String>> query, String key) throws IOException {
        String apiKey = first(query, "api_key");
        if (apiKey == null || apiKey.isEmpty()) {
            return new Object[] {400, "Missing api_key"};
        }
        if (key != null && !key.equals(apiKey)) {
            return new Object[] {401, "Authorization key does not match api_key"};
        }
        if (config == null || !Files.isRegularFile(config)) {
            return new Object[] {503, "No remote config given"};
        }
        JsonElement all = parseStrict(Files.readString(config, StandardCharsets.UTF_8));
        if (all == null || !all.isJsonObject()) {
            return new Object[] {500, "Config file is not a JSON object: " + config};
        }
        JsonElement entry = all.getAsJsonObject().get(apiKey);
        if (entry == null || !entry.isJsonObject()) {
            return new Object[] {404, "No config for api_key " + apiKey};
        }
        List<String> wanted = query.getOrDefault("config_keys", List.of());
        JsonObject configs = wanted.isEmpty() ? entry.getAsJsonObject() : new JsonObject();
        for (String dotted : wanted) {
            // "sessionReplay.sr_android_sampling_config": copy the value at that path, if any.
            String[] parts = dotted.split("\\.");
            JsonElement from = entry;
            JsonObject to = configs;
            for (int i = 0; i < parts.length && from != null && from.isJsonObject(); i++) {
                from = from.getAsJsonObject().get(parts[i]);
                if (from != null && i == parts.length - 1) {
                    to.add(parts[i], from.deepCopy());
                } else if (from != null) {
                    if (!to.has(parts[i])) {
                        to.add(parts[i], new JsonObject());
                    }
                    to = to.getAsJsonObject(parts[i]);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("configs", configs);
        System.out.println("config api_key=" + apiKey + " keys=" + wanted);
        return new Object[] {200, GSON.toJson(response)};
    }

    private Path sessionFile(String deviceId, String sessionId) {
        // Fixed prefixes keep any id (even "..") inside the folder.
        return dir.resolve("device-" + URLEncoder.encode(deviceId, StandardCharsets.UTF_8))
                .resolve("session-" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8) + ".jsonl");
    }

    private static String bearerKey(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String key = auth.substring("Bearer ".length()).trim();
        return key.isEmpty() ? null : key;
    }

    private static JsonElement parseStrict(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setStrictness(Strictness.STRICT);
            JsonElement element = JsonParser.parseReader(reader);
            return reader.peek() == JsonToken.END_DOCUMENT ? element : null;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }
}
