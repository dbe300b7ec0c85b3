/*
 * Stand-in for the media service, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the requests MediaApi, AlbumApi and AudioApi send. It hands
 * out view and update tokens for its license key, checks each request's signature, keeps albums in
 * memory and serves the tracks of a JSON file ({"/accounts/ACCOUNT[/libraries/LIBRARY]": [track,
 * ...]}), each scoped by the account (and library) in the URL.
 *
 * Start: MediaServiceStub PORT LICENSE_KEY TRACKS_FILE
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each request under /accounts/ goes to handle, which answers token requests first, then matches
 * the resource path and compares the signature with the view token for a GET or the update token
 * for any other method, and only then routes to search, createAlbum, or the lookup and deletion by
 * id. The signature, page and per_page parameters are removed before search, so every remaining
 * parameter filters by substring match. Albums live only in the albums map, keyed by account and
 * library scope, so they are lost when the stub stops. Tracks are rebuilt from the JSON file on
 * each request and cannot be changed. A RuntimeException from handle becomes a 500 reply with the
 * exception text.
 */
public class MediaServiceStub {

    private static final Pattern TOKEN = Pattern.compile("/accounts/[^/]+/(view|update)_token");
    private static final Pattern RESOURCE =
        Pattern.compile("(/accounts/[^/]+(?:/libraries/[^/]+)?)/(albums|tracks)(?:/([^/]+))?\\.(\\w+)");

    private final HttpServer server;
    private final String licenseKey;
    private final JSONObject tracks;
    private final Map<String, List<JSONObject>> albums = new HashMap<String, List<JSONObject>>();

    public MediaServiceStub(int port, String licenseKey, String tracksFile) throws IOException {
        this.licenseKey = licenseKey;
        tracks = new JSONObject(new String(Files.readAllBytes(Paths.get(tracksFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/accounts/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, e.toString());
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MediaServiceStub stub = new MediaServiceStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Media service stand-in at http://localhost:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The token of each kind is derived from the license key, so it outlives a restart. */
    private String token(String kind) {
        return kind + (licenseKey.hashCode() & 0x7fffffff);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST")) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        Matcher token = TOKEN.matcher(path);
        if (token.matches()) {
            if (licenseKey.equals(params.get("license_key"))) {
                send(exchange, 200, token(token.group(1)));
            } else {
                send(exchange, 401, "bad license key");
            }
            return;
        }
        Matcher resource = RESOURCE.matcher(path);
        if (!resource.matches()) {
            send(exchange, 404, "no such resource: " + path);
            return;
        }
        boolean update = !method.equals("GET");
        if (!token(update ? "update" : "view").equals(params.remove("signature"))) {
            send(exchange, 401, "bad signature");
            return;
        }
        String scope = resource.group(1), type = resource.group(2), id = resource.group(3), format = resource.group(4);
        List<JSONObject> items = type.equals("albums") ? albums(scope) : tracks(scope);
        String idKey = type.equals("albums") ? "guid" : "track_id";
        if (id == null && method.equals("GET")) {
            search(exchange, type, idKey, items, params, format);
        } else if (id == null && method.equals("POST") && type.equals("albums")) {
            send(exchange, 200, XML.toString(createAlbum(items, params), "album"));
        } else if (id != null && (method.equals("GET") || method.equals("DELETE") && type.equals("albums"))) {
            JSONObject item = find(items, idKey, id);
            if (item == null) {
                send(exchange, 404, "no such " + type + ": " + id);
                return;
            }
            if (method.equals("DELETE")) {
                items.remove(item);
            }
            send(exchange, 200, format.equals("json") ? item.toString() : XML.toString(item, type.substring(0, type.length() - 1)));
        } else {
            send(exchange, 405, method + " not allowed on " + path);
        }
    }

    private List<JSONObject> albums(String scope) {
        if (!albums.containsKey(scope)) {
            albums.put(scope, new ArrayList<JSONObject>());
        }
        return albums.get(scope);
    }

    private List<JSONObject> tracks(String scope) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = tracks.optJSONArray(scope);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject createAlbum(List<JSONObject> items, Map<String, String> fields) {
        JSONObject album = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            album.put(field.getKey(), field.getValue());
        }
        JSONArray tags = new JSONArray();
        for (String name : album.optString("tags").split(",")) {
            if (name.trim().length() > 0) {
                tags.put(new JSONObject().put("name", name.trim()));
            }
        }
        album.put("tags", tags);
        album.put("guid", UUID.randomUUID().toString().replace("-", ""));
        album.put("status", "available");
        album.put("created_at", String.format("%tFT%<tT", new Date()));
        items.add(album);
        return album;
    }

    private JSONObject find(List<JSONObject> items, String idKey, String id) {
        for (JSONObject item : items) {
            if (id.equals(item.optString(idKey))) {
                return item;
            }
        }
        return null;
    }

    /** Items whose field of each parameter's name contains its value, paged by page and per_page. */
    private void search(HttpExchange exchange, String type, String idKey, List<JSONObject> items,
                        Map<String, String> params, String format) throws IOException {
        int page = Integer.parseInt(params.containsKey("page") ? params.remove("page") : "1");
        int perPage = Integer.parseInt(params.containsKey("per_page") ? params.remove("per_page") : "20");
        List<JSONObject> matches = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            boolean match = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                match = match && String.valueOf(item.opt(param.getKey())).contains(param.getValue());
            }
            if (match) {
                matches.add(item);
            }
        }
        int pageCount = Math.max(1, (matches.size() + perPage - 1) / perPage);
        int first = Math.min((page - 1) * perPage, matches.size());
        int last = Math.min(first + perPage, matches.size());
        List<JSONObject> onPage = matches.subList(first, last);
        JSONObject pageInfo = new JSONObject().put("is_first_page", page == 1).put("is_last_page", page >= pageCount)
            .put("page_count", pageCount).put("page_number", page).put("entries_per_page", perPage)
            .put("type", type).put("first_entry_num", first + 1).put("last_entry_num", last)
            .put("total_entries", matches.size());
        JSONObject reply = new JSONObject().put("page_info", pageInfo).put(type, new JSONArray(onPage));
        if (format.equals("json")) {
            send(exchange, 200, reply.toString());
        } else if (format.equals("xml")) {
            send(exchange, 200, XML.toString(reply, type));
        } else if (format.equals("ids")) {
            StringBuilder ids = new StringBuilder();
            for (JSONObject item : onPage) {
                ids.append(item.optString(idKey)).append('\n');
            }
            send(exchange, 200, ids.toString());
        } else if (format.equals("rss") && type.equals("tracks")) {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Tracks</title><link>" + XML.escape(exchange.getRequestURI().toString())
                + "</link><description>Track search</description>");
            for (JSONObject item : onPage) {
                rss.append("<item><title>").append(XML.escape(item.optString("title")))
                    .append("</title><description>").append(XML.escape(item.optString("description")))
                    .append("</description><guid isPermaLink=\"false\">").append(XML.escape(item.optString(idKey)))
                    .append("</guid></item>");
            }
            send(exchange, 200, rss.append("</channel></rss>\n").toString());
        } else {
            send(exchange, 400, "unknown format: " + format);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
