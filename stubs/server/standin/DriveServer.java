// Stand-in for the Google Drive v3 REST API, for tests: a small HTTP server on 127.0.0.1 that keeps
// files and folders in memory and answers the calls GDriveSyncService makes through the Drive
// client: create a folder (metadata only) or a file (resumable upload), list with a q made of
// name / mimeType / "parents contains" terms joined by "and", and get with alt=media.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    /** A Drive file; a folder has the folder MIME type and no content. */
    public static class Entry {
        public String kind = "drive#file";
        public String id;
        public String name;
        public String mimeType;
        public String originalFilename;
        public List<String> parents = new ArrayList<>();
        public transient byte[] content;
    }

    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'( and |$)");
    private static final Gson GSON = new Gson();

    /** Base URL, to be given to Drive.Builder.setRootUrl. */
    public final String url;
    /** Every file and folder, in the order they were created. */
    public final List<Entry> files = new ArrayList<>();
    private final Map<String, JsonObject> pendingUploads = new HashMap<>();
    private int uploads;
    private final HttpServer server;

    private DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static DriveServer start() throws IOException {
        return new DriveServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a file as another client would have uploaded it; null content makes a folder. */
    public synchronized Entry add(String name, String mimeType, String parentId, byte[] content) {
        Entry entry = new Entry();
        entry.id = "f" + (files.size() + 1);
        entry.name = name;
        entry.mimeType = mimeType;
        if (parentId != null) {
            entry.parents.add(parentId);
        }
        if (content != null) {
            entry.content = content;
            entry.originalFilename = name;
        }
        files.add(entry);
        return entry;
    }

    /** The entries whose name and parent (null: none) are the given ones. */
    public synchronized List<Entry> find(String name, String parentId) {
        List<Entry> found = new ArrayList<>();
        for (Entry entry : files) {
            if (entry.name.equals(name) && (parentId == null ? entry.parents.isEmpty() : entry.parents.contains(parentId))) {
                found.add(entry);
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange);
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query.getOrDefault("q", ""));
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            JsonObject metadata = GSON.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
            sendJson(exchange, fromMetadata(metadata, null, null));
        } else if (path.startsWith("/drive/v3/files/") && "media".equals(query.get("alt")) && method.equals("GET")) {
            Entry entry = byId(path.substring("/drive/v3/files/".length()));
            if (entry == null || entry.content == null) {
                send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, entry.mimeType, entry.content);
            }
        } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            if (method.equals("POST")) {
                // Start of a resumable upload: the metadata now, the bytes in a PUT to Location.
                JsonObject metadata = GSON.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
                String contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
                metadata.addProperty("contentType", contentType != null ? contentType : "application/octet-stream");
                String uploadId = "u" + (++uploads);
                pendingUploads.put(uploadId, metadata);
                exchange.getResponseHeaders().add("Location", url + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                send(exchange, 200, "application/json", new byte[0]);
            } else {
                JsonObject metadata = pendingUploads.remove(query.get("upload_id"));
                if (metadata == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(exchange, fromMetadata(metadata, metadata.get("contentType").getAsString(), body(exchange)));
                }
            }
        } else {
            send(exchange, 404, "text/plain", ("No route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Entry fromMetadata(JsonObject metadata, String contentType, byte[] content) {
        Entry entry = add(metadata.get("name").getAsString(),
                metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : contentType, null, content);
        if (metadata.has("parents")) {
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                entry.parents.add(parent.getAsString());
            }
        }
        return entry;
    }

    private void list(HttpExchange exchange, String q) throws IOException {
        List<String[]> terms = new ArrayList<>();
        Matcher matcher = TERM.matcher(q);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            terms.add(new String[]{matcher.group(1), matcher.group(2), matcher.group(3).replaceAll("\\\\(.)", "$1")});
            end = matcher.end();
        }
        if (end != q.length()) {
            send(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray found = new JsonArray();
        for (Entry entry : files) {
            boolean matches = true;
            for (String[] term : terms) {
                String field = term[0] + " " + term[1];
                if (field.equals("name =")) {
                    matches &= entry.name.equals(term[2]);
                } else if (field.equals("mimeType =")) {
                    matches &= term[2].equals(entry.mimeType);
                } else if (field.equals("parents contains")) {
                    matches &= entry.parents.contains(term[2]);
                } else {
                    matches = false;
                }
            }
            if (matches) {
                found.add(GSON.toJsonTree(entry));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", found);
        send(exchange, 200, "application/json", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private Entry byId(String id) {
        for (Entry entry : files) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The request body; the Drive client gzips what it sends. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, Entry entry) throws IOException {
        send(exchange, 200, "application/json", GSON.toJson(entry).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
