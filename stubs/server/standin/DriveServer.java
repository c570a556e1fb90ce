// Stand-in for the Google Drive v3 REST API, for tests: a small HTTP server on 127.0.0.1 that keeps
// files and folders in memory and answers the calls GDriveSyncService makes through the Drive
// client, each carrying the account's Bearer token: create a folder (metadata only) or a file
// (resumable upload; without a MIME type one is detected from the content), update a file's
// content (resumable upload), list with a q made of "name = '...'", "mimeType = '...'" and
// "'ID' in parents" terms joined by "and" (any other q is refused with 400, as Drive refuses what
// its query language lacks; Drive's other operators are not served), giving kind, id, name and
// mimeType per file unless fields=files(...) names others, and get with alt=media.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer extends LocalHttpServer {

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

    private static final String LITERAL = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern TERM = Pattern.compile("(?:(name|mimeType)\\s*=\\s*" + LITERAL + "|" + LITERAL + " in parents)( and |$)");
    private static final List<String> DEFAULT_FIELDS = List.of("kind", "id", "name", "mimeType");
    private static final byte[] SQLITE = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final Gson GSON = new Gson();

    /** Every file and folder, in the order they were created. */
    public final List<Entry> files = new ArrayList<>();
    /** How many times a file's content was downloaded. */
    public int downloads;
    private final Map<String, JsonObject> pendingUploads = new HashMap<>();
    private int uploads;
    private final String token;

    private DriveServer(String token) throws IOException {
        this.token = token;
    }

    /** Starts a Drive that serves the requests carrying the given access token; its url is the Drive client's root URL. */
    public static DriveServer start(String token) throws IOException {
        return new DriveServer(token);
    }

    /** Stores a file, as another client would have made it; null content makes a folder. */
    public synchronized Entry add(String name, String mimeType, byte[] content) {
        Entry entry = new Entry();
        entry.id = "f" + (files.size() + 1);
        entry.name = name;
        entry.mimeType = mimeType;
        if (content != null) {
            entry.content = content;
            entry.originalFilename = name;
        }
        files.add(entry);
        return entry;
    }

    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange);
        if (exchange.getRequestHeaders().containsKey("X-HTTP-Method-Override")) {
            method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        }
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query.getOrDefault("q", ""), query.get("fields"));
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            JsonObject metadata = GSON.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
            sendJson(exchange, fromMetadata(metadata, null, null));
        } else if (path.startsWith("/drive/v3/files/") && "media".equals(query.get("alt")) && method.equals("GET")) {
            Entry entry = byId(path.substring("/drive/v3/files/".length()));
            if (entry == null || entry.content == null) {
                send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
            } else {
                downloads++;
                send(exchange, 200, entry.mimeType, entry.content);
            }
        } else if (path.startsWith("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            if (!method.equals("PUT")) {
                // Start of a resumable upload (POST creates, PATCH updates the file in the path):
                // the metadata now, the bytes in a PUT to Location.
                JsonObject metadata = GSON.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
                String contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
                if (contentType != null) {
                    metadata.addProperty("contentType", contentType);
                }
                if (method.equals("PATCH")) {
                    metadata.addProperty("updates", path.substring("/upload/drive/v3/files/".length()));
                }
                String uploadId = "u" + (++uploads);
                pendingUploads.put(uploadId, metadata);
                exchange.getResponseHeaders().add("Location", url + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                send(exchange, 200, "application/json", new byte[0]);
            } else {
                JsonObject metadata = pendingUploads.remove(query.get("upload_id"));
                byte[] content = body(exchange);
                Entry entry = metadata == null ? null : metadata.has("updates") ? byId(metadata.get("updates").getAsString())
                        : fromMetadata(metadata, metadata.has("contentType") ? metadata.get("contentType").getAsString() : detectType(content), content);
                if (entry == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    entry.content = content;
                    sendJson(exchange, entry);
                }
            }
        } else {
            send(exchange, 404, "text/plain", ("No route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Entry fromMetadata(JsonObject metadata, String contentType, byte[] content) {
        Entry entry = add(metadata.get("name").getAsString(),
                metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : contentType, content);
        if (metadata.has("parents")) {
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                entry.parents.add(parent.getAsString());
            }
        }
        return entry;
    }

    /** The type Drive gives a file uploaded without one: SQLite and JPEG are known by their first bytes. */
    private static String detectType(byte[] content) {
        if (startsWith(content, SQLITE)) {
            return "application/x-sqlite3";
        }
        return startsWith(content, JPEG) ? "image/jpeg" : "application/octet-stream";
    }

    private static boolean startsWith(byte[] content, byte[] prefix) {
        return content.length >= prefix.length && Arrays.equals(Arrays.copyOf(content, prefix.length), prefix);
    }

    private void list(HttpExchange exchange, String q, String fields) throws IOException {
        List<String[]> terms = new ArrayList<>();
        Matcher matcher = TERM.matcher(q);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            terms.add(matcher.group(1) != null
                    ? new String[]{matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1")}
                    : new String[]{"parents", matcher.group(3).replaceAll("\\\\(.)", "$1")});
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
                if (term[0].equals("name")) {
                    matches &= entry.name.equals(term[1]);
                } else if (term[0].equals("mimeType")) {
                    matches &= term[1].equals(entry.mimeType);
                } else {
                    matches &= entry.parents.contains(term[1]);
                }
            }
            if (matches) {
                JsonObject all = GSON.toJsonTree(entry).getAsJsonObject();
                JsonObject file = new JsonObject();
                List<String> names = fields != null && fields.startsWith("files(")
                        ? List.of(fields.substring(6, fields.length() - 1).split(",\\s*")) : DEFAULT_FIELDS;
                for (String name : names) {
                    if (all.has(name)) {
                        file.add(name, all.get(name));
                    }
                }
                found.add(file);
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
}
