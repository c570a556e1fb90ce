// Stand-in for the Dropbox API v2 (its api and content hosts), for tests: a small HTTP server on
// 127.0.0.1 with one account that keeps files in memory and answers the calls the app makes
// through dropbox-core-sdk: files/list_folder, files/download, files/upload and
// users/get_current_account. Folders exist as the parents of stored files.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Keeps files in a map keyed by lower-cased path and answers each request that carries the
 * account's token by route: list_folder builds folders from stored paths, download returns the
 * bytes with their metadata in a header, and upload stores the body according to its mode.
 */
public class DropboxServer extends LocalHttpServer {

    private static final Gson GSON = new Gson();

    private final String token;
    private final String email;
    /** A stored file: its path as given, its bytes and its revision. */
    private static class StoredFile {
        final String path;
        final byte[] content;
        final int revision;

        StoredFile(String path, byte[] content, int revision) {
            this.path = path;
            this.content = content;
            this.revision = revision;
        }
    }

    /** Stored files by lower-cased path. */
    private final Map<String, StoredFile> files = new TreeMap<>();
    private int revision;
    /** How many files/upload calls it answered. */
    public int uploads;

    private DropboxServer(String token, String email) throws IOException {
        this.token = token;
        this.email = email;
    }

    /** Starts a server whose single account has the given access token and email address; its url is to be set as the system property doculex.dropbox.url. */
    public static DropboxServer start(String token, String email) throws IOException {
        return new DropboxServer(token, email);
    }

    /** Stores a file as another client would have uploaded it. */
    public synchronized void put(String path, byte[] content) {
        files.put(path.toLowerCase(), new StoredFile(path, content, ++revision));
    }

    /** The content of the file at path, or null. */
    public synchronized byte[] get(String path) {
        StoredFile file = files.get(path.toLowerCase());
        return file == null ? null : file.content;
    }

    protected synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            error(exchange, 401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
            return;
        }
        String route = exchange.getRequestURI().getPath();
        if (route.equals("/2/users/get_current_account")) {
            sendJson(exchange, account());
            return;
        }
        // Content calls carry their argument in a header, RPC calls in the body.
        String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonObject arg = GSON.fromJson(argHeader != null ? argHeader : new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (route.equals("/2/files/list_folder")) {
            listFolder(exchange, arg.get("path").getAsString());
        } else if (route.equals("/2/files/download")) {
            StoredFile file = files.get(arg.get("path").getAsString().toLowerCase());
            if (file == null) {
                error(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
                return;
            }
            exchange.getResponseHeaders().set("Dropbox-API-Result", asciiJson(fileMetadata(file)));
            send(exchange, 200, "application/octet-stream", file.content);
        } else if (route.equals("/2/files/upload")) {
            upload(exchange, arg, body);
        } else {
            send(exchange, 404, "text/plain", ("Unknown route " + route).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void listFolder(HttpExchange exchange, String path) throws IOException {
        String prefix = path.toLowerCase() + "/";
        JsonArray entries = new JsonArray();
        Set<String> folders = new LinkedHashSet<>();
        for (StoredFile file : files.values()) {
            String filePath = file.path;
            if (!filePath.toLowerCase().startsWith(prefix)) {
                continue;
            }
            int slash = filePath.indexOf('/', prefix.length());
            if (slash < 0) {
                entries.add(fileMetadata(file));
            } else {
                folders.add(filePath.substring(0, slash));
            }
        }
        if (!path.isEmpty() && entries.size() == 0 && folders.isEmpty()) {
            error(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return;
        }
        for (String folder : folders) {
            JsonObject entry = new JsonObject();
            entry.addProperty(".tag", "folder");
            entry.addProperty("name", folder.substring(folder.lastIndexOf('/') + 1));
            entry.addProperty("id", "id:" + Integer.toHexString(folder.toLowerCase().hashCode()));
            entry.addProperty("path_lower", folder.toLowerCase());
            entry.addProperty("path_display", folder);
            entries.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        result.addProperty("cursor", "cursor-" + revision);
        // Every listing comes back whole with has_more false, so its cursor is never followed up,
        // and files/list_folder/continue gets a 404 here, while Dropbox pages long listings.
        result.addProperty("has_more", false);
        sendJson(exchange, result);
    }

    private void upload(HttpExchange exchange, JsonObject arg, byte[] content) throws IOException {
        uploads++;
        String path = arg.get("path").getAsString();
        JsonElement mode = arg.get("mode");
        // Only the tag of mode is read, and any mode but add overwrites, so the rev named by
        // update mode and the autorename flag are ignored, whereas Dropbox refuses an update whose
        // rev is stale.
        String modeTag = mode == null ? "add" : mode.isJsonObject() ? mode.getAsJsonObject().get(".tag").getAsString() : mode.getAsString();
        StoredFile existing = files.get(path.toLowerCase());
        // Adding over a different file is a conflict; adding the same bytes changes nothing.
        if (existing != null && modeTag.equals("add")) {
            if (!Arrays.equals(existing.content, content)) {
                error(exchange, 409, "path/conflict/file/", "{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"none\"}");
                return;
            }
        } else {
            put(path, content);
        }
        sendJson(exchange, fileMetadata(files.get(path.toLowerCase())));
    }

    private JsonObject fileMetadata(StoredFile file) {
        String path = file.path;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        JsonObject entry = new JsonObject();
        entry.addProperty(".tag", "file");
        entry.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
        entry.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()));
        // Both times are the moment of the call, so a client_modified given in the upload argument
        // is not kept, unlike Dropbox.
        entry.addProperty("client_modified", now);
        entry.addProperty("server_modified", now);
        entry.addProperty("rev", String.format("%09x", file.revision));
        entry.addProperty("size", file.content.length);
        entry.addProperty("path_lower", path.toLowerCase());
        entry.addProperty("path_display", path);
        return entry;
    }

    private JsonObject account() {
        String user = email.substring(0, email.indexOf('@'));
        JsonObject name = new JsonObject();
        name.addProperty("given_name", user);
        name.addProperty("surname", "");
        name.addProperty("familiar_name", user);
        name.addProperty("display_name", user);
        name.addProperty("abbreviated_name", user.substring(0, 1).toUpperCase());
        JsonObject rootInfo = new JsonObject();
        rootInfo.addProperty(".tag", "user");
        rootInfo.addProperty("root_namespace_id", "1");
        rootInfo.addProperty("home_namespace_id", "1");
        JsonObject account = new JsonObject();
        account.addProperty("account_id", "dbid:" + String.format("%35s", Integer.toHexString(email.hashCode())).replace(' ', '0'));
        account.add("name", name);
        account.addProperty("email", email);
        account.addProperty("email_verified", true);
        account.addProperty("disabled", false);
        // Locale and account type are fixed values here rather than the account's own.
        account.addProperty("locale", "hu");
        account.addProperty("referral_link", url + "/referrals/" + user);
        account.addProperty("is_paired", false);
        account.addProperty("account_type", "basic");
        account.add("root_info", rootInfo);
        return account;
    }

    /** JSON for a header: characters outside ASCII are written as \\u escapes. */
    private static String asciiJson(JsonObject json) {
        StringBuilder out = new StringBuilder();
        for (char c : GSON.toJson(json).toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static void error(HttpExchange exchange, int status, String summary, String error) throws IOException {
        String body = "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}";
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
