/*
 * Stand-in for the app's backend, for tests and the launcher (not the real server): one small HTTP server on 127.0.0.1
 * serving /api/v1/ (ApiClientInterface + ApiClientEquineInterface), /api/v2/ (ApiClientV2Interface), the CuponStar API under
 * /cuponstar/ and uploaded files under /files/. Every answer is computed from an in-memory store loaded from
 * stubs/backend/seed.json; errors are ErrorApi JSON {"error","code"}.
 *
 * Seeded accounts (e-mail / password, id, a valid access token):
 *   client   cliente@automecanica.test / cliente123   id 1   tok-cliente-1
 *   client   laura@automecanica.test   / laura123     id 2   tok-cliente-2
 *   provider taller@automecanica.test  / taller123    id 10  tok-taller-10   (category 1 "Talleres", 2 jobs available)
 *   provider gomeria@automecanica.test / prestador123 id 11  tok-gomeria-11; providers 12-16 use prestador123 too.
 * Clients and providers share one id space (table "users", type 1 client / 2 provider): a provider's id is its ServiceProvider id.
 * "radius" is read as miles (the map screens send miles). Login checks "type"/"user_type" (1 client, 2 provider) when sent.
 */
package com.dalvinor.automecanica.stub;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each HTTP request on the server's pool threads by parsing the query and the body
 * (URL-encoded form, multipart or JSON) into one JSON object, then dispatching on method plus
 * path, under the instance lock, to the v1, v2 or coupon-catalog routes. The routes read and
 * change one in-memory JSON store, and each answer goes back as JSON; a Fail thrown anywhere
 * becomes an error body with its status code, and any other exception becomes a 500. Every v2
 * route first resolves the caller from the access_token in the tokens table. New rows take an id
 * one above the highest id already in their table. Uploaded files and base64 data-URL images are
 * kept in memory and served under files/. reset() reloads the seed and drops those files, so
 * callers run it between tests.
 */
public class BackendStub {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String MAX_JOBS = "The service provider has reach the maximum number of jobs available.";
    private static final List<String> LIVE = Arrays.asList("pending", "approved", "review");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Path seed;
    private JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private int fileSeq;

    /** Thrown by a route: becomes an HTTP error with an ErrorApi body. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** A parsed request: query + body fields in one object, and the uploaded file of a multipart body. */
    static class Req {
        final JsonObject p = new JsonObject();
        byte[] file; String fileName; String fileType;
    }

    // ---- public API

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed loaded. */
    public static BackendStub start(int port) throws IOException { return new BackendStub(port); }

    private BackendStub(int port) throws IOException {
        Path p = Paths.get("stubs/backend/seed.json");
        seed = Files.exists(p) ? p : Paths.get("seed.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() { return base; }

    public String cuponStarUrl() { return base + "cuponstar/"; }

    /** Reloads the seed: every change made through the API is dropped. */
    public synchronized void reset() {
        try {
            db = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read backend seed " + seed.toAbsolutePath(), e);
        }
        urls(db);
        files.clear();
        fileTypes.clear();
    }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** A copy of one table of the store (e.g. "users", "tokens", "turns", "messages", "notifications", "user_coupons"). */
    public synchronized JsonArray table(String name) { return liveTable(name).deepCopy(); }

    /** A copy of the first row of a table whose field equals the value (compared as text), or null. */
    public synchronized JsonObject row(String table, String field, Object value) {
        JsonObject r = find(table, field, value);
        return r == null ? null : r.deepCopy();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
            Req r = parse(ex);
            JsonElement out;
            synchronized (this) { out = route(ex.getRequestMethod(), path.replaceAll("/+$", ""), r); }
            send(ex, 200, out);
        } catch (Fail f) {
            send(ex, f.code, object("error", f.getMessage(), "detail", f.getMessage(), "code", String.valueOf(f.code)));
        } catch (Exception e) {
            send(ex, 500, object("error", "Error interno: " + e, "code", "500"));
        }
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] b; String type;
        synchronized (this) { b = files.get(name); type = fileTypes.get(name); }
        if (b == null && name.startsWith("seed-")) { b = PNG; type = "image/png"; }
        if (b == null) { send(ex, 404, object("error", "Archivo inexistente", "code", "404")); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        }
        byte[] body = bo.toByteArray();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (body.length > 0) {
            JsonElement e;
            try { e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)); } catch (RuntimeException x) { throw new Fail(400, "JSON inválido"); }
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) r.p.add(en.getKey(), en.getValue());
        }
        return r;
    }

    private static void form(String s, JsonObject into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.addProperty(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                r.file = content; r.fileName = fileName; r.fileType = m.find() ? m.group(1).trim() : "application/octet-stream";
            } else if (name != null) r.p.addProperty(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- store and JSON helpers

    /** Builds an object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject object(Object... kv) { return put(new JsonObject(), kv); }

    /** Adds key/value pairs to o. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject answer(String text, Object... more) {
        return put(object(more), "message", text, "detail", text);
    }

    private JsonArray liveTable(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : liveTable(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> where(String table, Object... kv) {
        List<JsonObject> l = new ArrayList<>();
        next:
        for (JsonObject r : rows(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!sameValue(r.get((String) kv[i]), kv[i + 1])) continue next;
            l.add(r);
        }
        return l;
    }

    private JsonObject find(String table, Object... kv) {
        List<JsonObject> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean sameValue(JsonElement e, Object v) {
        if (e == null || v == null || !e.isJsonPrimitive()) return false;
        String a = e.getAsString(), b = String.valueOf(v);
        if (a.equalsIgnoreCase(b)) return true;
        try { return Double.parseDouble(a) == Double.parseDouble(b); } catch (NumberFormatException x) { return false; }
    }

    private JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonObject r : rows(table)) if (r.has("id")) max = Math.max(max, r.get("id").getAsInt());
        row.addProperty("id", max + 1);
        liveTable(table).add(row);
        return row;
    }

    private void delete(String table, JsonObject row) {
        JsonArray a = liveTable(table);
        for (int i = 0; i < a.size(); i++) if (a.get(i) == row) { a.remove(i); return; }
    }

    private JsonObject need(String table, Object id, String what) {
        JsonObject r = id == null ? null : find(table, "id", id);
        if (r == null) throw new Fail(404, what + " inexistente");
        return r;
    }

    private JsonObject user(Object id) { return need("users", id, "Usuario"); }

    private JsonObject provider(Object id) {
        JsonObject u = need("users", id, "Prestador");
        if (integer(u, "type") != 2) throw new Fail(404, "Prestador inexistente");
        return u;
    }

    private String issueToken(int userId) {
        return text(insert("tokens", object("token", UUID.randomUUID().toString().replace("-", ""), "user_id", userId)), "token");
    }

    private JsonObject auth(JsonObject p) {
        JsonObject t = find("tokens", "token", text(p, "access_token"));
        if (t == null) throw new Fail(401, "Sesión inválida: access_token desconocido");
        return user(integer(t, "user_id"));
    }

    /** Replaces seed strings "/files/x" by absolute URLs on this server. */
    private void urls(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) en.setValue(new JsonPrimitive(base + v.getAsString().substring(1)));
                else urls(v);
            }
        } else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) urls(x);
    }

    /** A "data:<type>;base64, ..." string is stored as a file and its URL returned; anything else is kept as is. */
    private String storedImage(String v) {
        if (v == null || !v.startsWith("data:") || v.indexOf(',') < 0) return v;
        String type = v.substring(5, Math.max(5, v.indexOf(';')));
        try {
            return storeFile(Base64.getMimeDecoder().decode(v.substring(v.indexOf(',') + 1).trim()), type.isEmpty() ? "image/jpeg" : type,
                    type.endsWith("png") ? "image.png" : "image.jpg");
        } catch (IllegalArgumentException e) { throw new Fail(400, "Imagen inválida"); }
    }

    private String storeFile(byte[] b, String type, String name) {
        String n = (++fileSeq) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(n, b);
        fileTypes.put(n, type == null ? "application/octet-stream" : type);
        return base + "files/" + n;
    }

    static String text(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty() && !e.getAsString().equals("null")) return e.getAsString();
        }
        return null;
    }

    static Integer integer(JsonObject o, String... keys) {
        Double d = decimal(o, keys);
        return d == null ? null : (int) Math.round(d);
    }

    static Double decimal(JsonObject o, String... keys) {
        String v = text(o, keys);
        try { return v == null ? null : Double.valueOf(v.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static int intOrZero(JsonObject o, String k) { Integer v = integer(o, k); return v == null ? 0 : v; }

    private static boolean bool(JsonObject o, String k) {
        String v = text(o, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private static JsonObject childObject(JsonObject p, String k) { return p.has(k) && p.get(k).isJsonObject() ? p.getAsJsonObject(k) : new JsonObject(); }

    private static String required(JsonObject p, String what, String... keys) {
        String v = text(p, keys);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "Falta " + what);
        return v.trim();
    }

    private static int requiredInt(JsonObject p, String... keys) {
        Integer v = integer(p, keys);
        if (v == null) throw new Fail(400, "Falta " + keys[0]);
        return v;
    }

    /** Copies the given request keys (aliases "a|b", stored as a) into the row when present. */
    private static void copy(JsonObject p, JsonObject row, String... keys) {
        for (String k : keys) {
            String[] al = k.split("\\|");
            String v = text(p, al);
            if (v != null) row.addProperty(al[0], v);
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    /** "2024-3-5" or "2024-03-05 10:00" → "2024-03-05"; null if it is no date. */
    private static String day(String s) {
        Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s == null ? "" : s.trim());
        return m.find() ? String.format(Locale.US, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
    }

    private static String hourKey(String h) {
        Matcher m = Pattern.compile("^(\\d{1,2}):(\\d{2})$").matcher(h == null ? "" : h.trim());
        return m.find() ? String.format(Locale.US, "%02d:%s", Integer.parseInt(m.group(1)), m.group(2)) : null;
    }

    private static double distanceKm(double la1, double lo1, double la2, double lo2) {
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Outside the radius (miles) around la/lo? False when any of them is missing. */
    private static boolean far(JsonObject row, Double la, Double lo, Double miles) {
        return miles != null && miles > 0 && la != null && lo != null && decimal(row, "latitude") != null
                && distanceKm(la, lo, decimal(row, "latitude"), decimal(row, "longitude")) > miles * 1.609344;
    }

    private static JsonArray array(List<JsonObject> l) { return map(l, o -> o); }

    private static JsonArray map(List<JsonObject> l, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(f.apply(o));
        return a;
    }

    private static <T> List<T> page(List<T> l, Integer page) {
        if (page == null || page < 1) return l;
        int from = (page - 1) * 10;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + 10)));
    }

    private static boolean hasId(JsonElement ids, Object id) {
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) if (sameValue(e.isJsonObject() ? e.getAsJsonObject().get("id") : e, id)) return true;
        return false;
    }

    private static int id(JsonObject o) { return o.get("id").getAsInt(); }

    private static final Comparator<JsonObject> NEWEST = (a, b) -> Integer.compare(id(b), id(a));

    // ---- rows as the app reads them

    private static String name(JsonObject u) {
        return (Objects.toString(text(u, "first_name"), "") + " " + Objects.toString(text(u, "last_name"), "")).trim();
    }

    private JsonArray categories(JsonObject u) {
        JsonArray a = new JsonArray();
        if (u.has("category_ids")) for (JsonElement e : u.getAsJsonArray("category_ids")) {
            JsonObject c = find("categories", "id", e.getAsString());
            if (c != null) a.add(c.deepCopy());
        }
        return a;
    }

    private String rating(int providerId) {
        double sum = 0; int k = 0;
        for (String tb : new String[]{"reviews", "ratings"}) for (JsonObject r : where(tb, "service_provider_id", providerId)) { sum += decimal(r, "rating"); k++; }
        return k == 0 ? "" : String.format(Locale.US, "%.1f", sum / k);
    }

    /** The login/register answer (RegisterResponse): the account plus its access token. */
    private JsonObject account(JsonObject u, String token) {
        JsonObject o = u.deepCopy();
        for (String k : new String[]{"password", "category_ids", "device_token"}) o.remove(k);
        put(o, "access_token", token, "name", text(u, "first_name"), "surname", text(u, "last_name"), "complete_name", name(u), "mobile", text(u, "phone_number"),
                "profile_picture", text(u, "picture"), "url", text(u, "picture"), "is_facebook_user", bool(u, "is_facebook_user"));
        if (integer(u, "type") == 2) {
            JsonArray c = categories(u);
            if (c.size() > 0) o.add("category", c.get(0));
            o.add("categories", c);
            o.addProperty("jobs_count", intOrZero(u, "jobs_count"));
        }
        JsonObject v = find("vehicles", "id", text(u, "current_vehicle_id"));
        if (v != null) o.add("current_vehicle", vehicle(v));
        return o;
    }

    /** ServiceProvider / Favorite / ServiceProviderResponse shape. */
    private JsonObject providerRow(JsonObject u, Integer viewerId) {
        JsonArray c = categories(u);
        boolean fav = viewerId != null && find("favorites", "user_id", viewerId, "service_provider_id", id(u)) != null;
        JsonObject o = object("id", id(u), "name", name(u), "latitude", u.get("latitude"), "longitude", u.get("longitude"), "category", c,
                "category_name", c.size() == 0 ? "" : text(c.get(0).getAsJsonObject(), "name"), "rating", rating(id(u)), "favorite", fav, "is_favorite", fav);
        for (String k : new String[]{"email", "phone_number", "address", "zipcode", "city", "state", "country", "picture", "banner_picture", "description"})
            o.addProperty(k, text(u, k));
        return o;
    }

    private JsonObject make(String type, Object brandId) {
        JsonObject b = find("car".equalsIgnoreCase(type) ? "car_makes" : "motorcycle_makes", "id", brandId);
        return b != null ? b : find("car".equalsIgnoreCase(type) ? "motorcycle_makes" : "car_makes", "id", brandId);
    }

    private static JsonObject model(JsonObject brand, Object modelId) {
        for (JsonElement m : brand.getAsJsonArray("models")) if (sameValue(m.getAsJsonObject().get("id"), modelId)) return m.getAsJsonObject();
        return null;
    }

    private JsonObject vehicle(JsonObject v) {
        JsonObject o = v.deepCopy(), b = make(text(v, "type"), text(v, "brand_id")), ins = find("insurance", "id", text(v, "insurance_id"));
        JsonObject owner = find("users", "id", text(v, "user_id")), m = b == null ? null : model(b, text(v, "model_id"));
        if (b != null) o.add("brand", object("id", id(b), "name", text(b, "name")));
        if (m != null) o.add("model", m.deepCopy());
        if (ins != null) o.add("insurance", ins.deepCopy());
        o.addProperty("is_current", owner != null && sameValue(owner.get("current_vehicle_id"), id(v)));
        return o;
    }

    private String vehicleText(JsonObject t) {
        JsonObject v = find("vehicles", "id", text(t, "vehicle_id"));
        if (v == null) return text(t, "user_vehicle");
        JsonObject b = make(text(v, "type"), text(v, "brand_id"));
        return ((b == null ? "" : text(b, "name") + " ") + Objects.toString(text(v, "model_name"), "")).trim();
    }

    /** PostResponse shape; the author's phone goes only to the author's own lists and to providers that discovered it. */
    private JsonObject post(JsonObject p, Integer providerId) {
        JsonObject o = p.deepCopy(), c = find("categories", "id", text(p, "category_id")), v = find("vehicles", "id", text(p, "vehicle_id"));
        boolean saved = providerId != null && find("saved_posts", "post_id", id(p), "service_provider_id", providerId) != null;
        boolean discovered = providerId != null && find("discovered", "post_id", id(p), "service_provider_id", providerId) != null;
        put(o, "latitude", text(p, "latitude"), "longitude", text(p, "longitude"), "created_at", text(p, "created_datetime"), "is_saved", saved, "is_discovered", discovered);
        if (c != null) { o.add("category", c.deepCopy()); o.addProperty("category_name", text(c, "name")); }
        if (v != null) o.add("vehicle", vehicle(v));
        if (!o.has("images")) o.add("images", new JsonArray());
        JsonObject u = find("users", "id", text(p, "user_id"));
        if (u != null) o.add("user", object("id", id(u), "first_name", text(u, "first_name"), "last_name", text(u, "last_name"), "name", name(u),
                "complete_name", name(u), "picture", text(u, "picture"), "profile_picture", text(u, "picture"), "email", text(u, "email"),
                "phone_number", providerId == null || discovered ? text(u, "phone_number") : null));
        return o;
    }

    private JsonObject turn(JsonObject t) {
        JsonObject o = t.deepCopy(), client = find("users", "id", text(t, "user_id")), pr = find("users", "id", text(t, "service_provider_id"));
        if (client != null) put(o, "user_name", name(client), "user_email", text(client, "email"), "user_phone", text(client, "phone_number"));
        o.addProperty("user", text(o, "user_name"));
        o.addProperty("vehicle", vehicleText(t));
        if (!o.has("user_vehicle")) o.addProperty("user_vehicle", vehicleText(t));
        if (pr != null) put(o, "service_provider", providerRow(pr, null), "provider", name(pr));
        return o;
    }

    private JsonObject message(JsonObject m, int viewer, boolean last) {
        return put(m.deepCopy(), "readed", bool(m, "readed") || sameValue(m.get("sender_id"), viewer), "last", last);
    }

    private void notify(int userId, String type, String section, String title, String body, Object entityId) {
        insert("notifications", object("user_id", userId, "type", type, "section", section, "title", title, "body", body, "entity_id", String.valueOf(entityId),
                "created_datetime", now(), "updated_datetime", now(), "is_read", false, "badge", true));
    }

    private JsonObject badges(int userId) {
        JsonObject o = object("services", 0, "turns", 0, "message_received", 0, "marketing", 0, "cupon", 0, "works", 0);
        for (JsonObject x : where("notifications", "user_id", userId, "badge", true))
            if (o.has(text(x, "section"))) o.addProperty(text(x, "section"), o.get(text(x, "section")).getAsInt() + 1);
        return o;
    }

    private static JsonObject coupon(JsonObject c) {
        return put(c.deepCopy(), "picture_url", text(c, "picture"));
    }

    private static boolean expired(JsonObject c) {
        String e = day(text(c, "expire"));
        return e != null && e.compareTo(now().substring(0, 10)) < 0;
    }

    private JsonObject payer(JsonObject p) {
        JsonObject t = find("tokens", "token", text(p, "access_token"));   // the app sends the provider id under "access_token"
        return provider(t != null ? text(t, "user_id") : text(p, "service_provider_id", "access_token"));
    }

    private static void dataUrls(JsonElement e, List<String> out) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) { if (e.getAsString().startsWith("data:")) out.add(e.getAsString()); }
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) dataUrls(x, out);
        else for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) dataUrls(en.getValue(), out);
    }

    // ---- routes

    private JsonElement route(String method, String path, Req r) {
        JsonObject p = r.p;
        if (path.startsWith("/api/v2/")) {
            JsonObject me = auth(p);
            return v2(method + " " + path.substring(8), p, r, me, id(me), integer(me, "type") == 2);
        }
        if (path.startsWith("/cuponstar/")) return cuponStar(method + " " + path.substring(11), p);
        if (!path.startsWith("/api/v1/")) throw new Fail(404, "Ruta inexistente: " + path);
        String key = method + " " + path.substring(8);
        switch (key) {
        case "POST register": {
            String email = required(p, "e-mail", "email").toLowerCase(Locale.ROOT), pass = required(p, "contraseña", "password"), first = required(p, "nombre", "name", "first_name");
            Integer type = integer(p, "type", "user_type");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "E-mail inválido");
            if (find("users", "email", email) != null) throw new Fail(409, "El e-mail ya está registrado");
            if (type != null && type != 1 && type != 2) throw new Fail(400, "Tipo de cuenta inválido");
            JsonObject u = object("type", type == null ? 1 : type, "email", email, "password", pass, "first_name", first, "last_name", text(p, "surname", "last_name"),
                    "phone_number", text(p, "phone_number", "mobile"), "picture", storedImage(text(p, "profile_picture", "picture")), "dni_image", storedImage(text(p, "dni_image")),
                    "registro_image", storedImage(text(p, "registro_image")), "is_facebook_user", false);
            if (type != null && type == 2) {
                u.addProperty("jobs_count", 0);
                u.add("category_ids", new JsonArray());
                if (find("categories", "id", text(p, "category_id")) != null) u.getAsJsonArray("category_ids").add(integer(p, "category_id"));
            }
            return account(insert("users", u), issueToken(id(u)));
        }
        case "POST login": {
            String email = required(p, "e-mail", "email"), pass = required(p, "contraseña", "password");
            JsonObject u = find("users", "email", email.trim());
            if (u == null || !pass.equals(text(u, "password"))) throw new Fail(401, "E-mail o contraseña incorrectos");
            Integer type = integer(p, "type", "user_type");
            if (type != null && !type.equals(integer(u, "type")))
                throw new Fail(403, integer(u, "type") == 2 ? "La cuenta es de prestador: ingresá como prestador" : "La cuenta es de cliente: ingresá como cliente");
            return account(u, issueToken(id(u)));
        }
        case "POST logout": {
            JsonObject t = find("tokens", "token", text(p, "access_token"));
            if (t == null) throw new Fail(401, "Sesión inválida: access_token desconocido");
            delete("tokens", t);
            JsonObject u = user(text(t, "user_id"));
            if (sameValue(u.get("device_token"), text(p, "device_token"))) u.remove("device_token");   // this device gets no more pushes
            return answer("Sesión cerrada");
        }
        case "POST forgot_password": {
            JsonObject u = find("users", "email", required(p, "e-mail", "email"));
            if (u == null) throw new Fail(404, "No hay ninguna cuenta con ese e-mail");
            insert("password_resets", object("user_id", id(u), "email", text(u, "email"), "created_at", now()));
            return answer("Te enviamos un e-mail con instrucciones");
        }
        case "POST edit_profile": {
            JsonObject u = user(requiredInt(p, "user_id"));
            copy(p, u, "first_name", "last_name", "password", "phone_number|mobile", "description", "address", "zipcode", "city", "state", "country");
            for (String k : new String[]{"picture|profile_picture", "dni_image", "registro_image", "banner_picture"}) {
                String[] al = k.split("\\|");
                if (text(p, al) != null) u.addProperty(al[0], storedImage(text(p, al)));
            }
            if (decimal(p, "latitude") != null && decimal(p, "longitude") != null) put(u, "latitude", decimal(p, "latitude"), "longitude", decimal(p, "longitude"));
            if (text(p, "category_id") != null) {
                need("categories", text(p, "category_id"), "Categoría");
                u.add("category_ids", new JsonArray());
                u.getAsJsonArray("category_ids").add(integer(p, "category_id"));
            }
            return put(account(u, text(p, "access_token")), "user_id", id(u), "category_id", text(p, "category_id"));
        }
        case "POST register_device_token":
            user(requiredInt(p, "user_id")).addProperty("device_token", required(p, "device_token", "device_token"));
            return answer("Token registrado", "code", "200");
        case "GET get_terms_of_use":
            return object("description", text(db.getAsJsonObject("settings"), "terms_of_use"));
        case "GET get_privacy_policy":
            return object("description", text(db.getAsJsonObject("settings"), "privacy_policy"));
        case "GET get_advertising_banner":
        case "POST get_advertising_popover": {
            boolean pop = key.endsWith("popover");
            Double la = decimal(p, "latitude", "lat"), lo = decimal(p, "longitude", "long", "lng");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : where("ads", "kind", pop ? "popover" : "banner")) {
                if (pop && la != null && lo != null && decimal(a, "radius_km") != null && distanceKm(la, lo, decimal(a, "latitude"), decimal(a, "longitude")) > decimal(a, "radius_km")) continue;
                l.add(put(a.deepCopy(), "image", text(a, "banner"), "url", text(a, "link")));
            }
            return array(l);
        }
        case "GET get_categories":
        case "POST get_insurance":
        case "POST get_towing":
        case "POST get_car_makes":
        case "POST get_motorcycle_makes":
            return liveTable(key.replaceAll(".* get_", "")).deepCopy();
        case "POST get_service_provider": {
            Double la = decimal(p, "latitude"), lo = decimal(p, "longitude");
            String cat = text(p, "category_id"), kw = text(p, "keyword");
            Integer only = integer(p, "service_provider_id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : where("users", "type", 2)) {
                if ((only != null && id(u) != only) || (cat != null && !hasId(u.get("category_ids"), cat)) || far(u, la, lo, decimal(p, "radius"))) continue;
                JsonObject o = providerRow(u, integer(p, "user_id"));
                if (kw != null && !(name(u) + " " + text(u, "description") + " " + text(u, "city") + " " + text(u, "address") + " " + o.get("category"))
                        .toLowerCase(Locale.ROOT).contains(kw.trim().toLowerCase(Locale.ROOT))) continue;
                l.add(o);
            }
            if (la != null && lo != null) l.sort(Comparator.comparingDouble(o -> decimal(o, "latitude") == null ? 1e9 : distanceKm(la, lo, decimal(o, "latitude"), decimal(o, "longitude"))));
            return array(page(l, integer(p, "page")));
        }
        case "POST post_contact_request": {
            JsonObject u = user(requiredInt(p, "user_id")), pr = provider(requiredInt(p, "user_clinic_id", "service_provider_id"));
            insert("contacts", object("user_id", id(u), "service_provider_id", id(pr), "created_at", now()));
            notify(id(pr), "contact_request", "services", "Nuevo contacto", name(u) + " quiere contactarte", id(u));
            return answer("Contacto registrado");
        }
        case "POST send_rating": {
            JsonObject pr = provider(requiredInt(p, "service_provider_id", "serviceProviderId", "id"));
            Double rt = decimal(p, "rating");
            if (rt == null || rt < 1 || rt > 5) throw new Fail(400, "La calificación debe ser de 1 a 5");
            insert("ratings", object("service_provider_id", id(pr), "rating", rt, "created_at", now()));
            return answer("Calificación enviada", "rating", rating(id(pr)));
        }
        case "POST send_report": {
            JsonObject pr = provider(requiredInt(p, "service_provider_id", "serviceProviderId", "id"));
            insert("reports", object("service_provider_id", id(pr), "message", required(p, "el motivo", "message", "description", "report"), "created_at", now()));
            return answer("Denuncia enviada");
        }
        case "POST add_favorite":
        case "POST remove_favorite": {
            int uid = id(user(requiredInt(p, "user_id"))), pid = id(provider(requiredInt(p, "service_provider_id")));
            JsonObject f = find("favorites", "user_id", uid, "service_provider_id", pid);
            if (key.endsWith("add_favorite")) {
                if (f == null) insert("favorites", object("user_id", uid, "service_provider_id", pid));
                return answer("Agregado a favoritos");
            }
            if (f != null) delete("favorites", f);
            return answer("Quitado de favoritos");
        }
        case "POST get_favorites": {
            int uid = id(user(requiredInt(p, "user_id")));
            return map(where("favorites", "user_id", uid), f -> providerRow(provider(text(f, "service_provider_id")), uid));
        }
        case "POST add_edit_vehicle": {
            Integer vid = integer(p, "vehicle_id");
            JsonObject v = vid != null ? need("vehicles", vid, "Vehículo") : object("user_id", id(user(requiredInt(p, "user_id"))));
            if (vid == null) { required(p, "el tipo de vehículo", "type"); required(p, "la marca", "brand_id"); }
            copy(p, v, "type", "brand_id", "model_id", "model_name", "kilometers", "avg_kms_per_year", "domain", "policy_duedate", "policy_number", "insurance_id");
            JsonObject b = make(text(v, "type"), text(v, "brand_id"));
            if (b == null) throw new Fail(400, "Marca inexistente");
            if (text(v, "model_id") != null) {
                JsonObject m = model(b, text(v, "model_id"));
                if (m == null) throw new Fail(400, "Modelo inexistente para la marca");
                if (text(v, "model_name") == null) v.addProperty("model_name", text(m, "name"));
            }
            if (text(v, "insurance_id") != null) need("insurance", text(v, "insurance_id"), "Aseguradora");
            // an image not sent is stored (and served) as "", as the app reads it
            for (String k : new String[]{"image", "cedula_image", "policy"}) if (text(p, k) != null || !v.has(k)) v.addProperty(k, text(p, k) != null ? storedImage(text(p, k)) : "");
            if (vid == null) {
                JsonObject u = user(text(insert("vehicles", v), "user_id"));
                if (find("vehicles", "id", text(u, "current_vehicle_id")) == null) u.addProperty("current_vehicle_id", id(v));
            }
            return vehicle(v);
        }
        case "POST get_user_vehicles":
            return map(where("vehicles", "user_id", id(user(requiredInt(p, "user_id")))), this::vehicle);
        case "POST delete_vehicle": {
            JsonObject v = need("vehicles", requiredInt(p, "vehicle_id"), "Vehículo"), u = find("users", "id", text(v, "user_id"));
            delete("vehicles", v);
            if (u != null && sameValue(u.get("current_vehicle_id"), id(v))) u.remove("current_vehicle_id");
            return answer("Vehículo eliminado");
        }
        case "POST set_current_vehicle": {
            JsonObject u = user(requiredInt(p, "user_id"));
            int vid = requiredInt(p, "vehicle_id");
            if (vid == -1) { u.remove("current_vehicle_id"); return answer("Sin vehículo actual"); }
            if (!sameValue(need("vehicles", vid, "Vehículo").get("user_id"), id(u))) throw new Fail(403, "El vehículo no es tuyo");
            u.addProperty("current_vehicle_id", vid);
            return answer("Vehículo actual cambiado");
        }
        case "POST create_edit_post": {
            Integer pid = integer(p, "post_id");
            JsonObject po;
            if (pid != null) {
                po = need("posts", pid, "Pedido");
                if (integer(p, "user_id") != null && !sameValue(po.get("user_id"), integer(p, "user_id"))) throw new Fail(403, "El pedido no es tuyo");
            } else {
                po = object("user_id", id(user(requiredInt(p, "user_id"))), "created_datetime", now(), "status", "active", "images", new JsonArray());
                required(p, "el título", "title");
                required(p, "la categoría", "category_id");
                if (decimal(p, "latitude") == null || decimal(p, "longitude") == null) throw new Fail(400, "Falta la ubicación");
            }
            copy(p, po, "title", "description", "from", "to", "status", "category_id", "vehicle_id");
            if (decimal(p, "latitude") != null && decimal(p, "longitude") != null) put(po, "latitude", decimal(p, "latitude"), "longitude", decimal(p, "longitude"));
            need("categories", text(po, "category_id"), "Categoría");
            if (text(po, "vehicle_id") != null && !sameValue(need("vehicles", text(po, "vehicle_id"), "Vehículo").get("user_id"), text(po, "user_id")))
                throw new Fail(400, "El vehículo no es del usuario");
            if (text(p, "picture") != null) po.addProperty("picture", storedImage(text(p, "picture")));
            List<String> media = new ArrayList<>();
            dataUrls(p.get("media"), media);
            for (String m : media) {
                String url = storedImage(m);
                po.getAsJsonArray("images").add(object("picture", url));
                if (text(po, "picture") == null) po.addProperty("picture", url);
            }
            if (pid == null) {
                insert("posts", po);
                for (JsonObject u : where("users", "type", 2))
                    if (hasId(u.get("category_ids"), text(po, "category_id"))) notify(id(u), "new_post", "works", "Nuevo trabajo", text(po, "title"), id(po));
            }
            return post(po, null);
        }
        case "POST get_post": {
            Integer uid = integer(p, "user_id"), spid = integer(p, "service_provider_id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject po : rows("posts")) {
                if (uid != null ? sameValue(po.get("user_id"), uid) : "active".equalsIgnoreCase(text(po, "status")) && (text(po, "to") == null || text(po, "to").compareTo(now()) >= 0)
                        && (text(p, "category_id") == null || sameValue(po.get("category_id"), text(p, "category_id"))) && !far(po, decimal(p, "latitude"), decimal(p, "longitude"), decimal(p, "radius")))
                    l.add(po);
            }
            l.sort(NEWEST);   // pages newest first; inside a page oldest first, as the screens reverse each page
            List<JsonObject> pg = page(l, integer(p, "page"));
            if (uid == null) Collections.reverse(pg);
            return map(pg, po -> post(po, spid));
        }
        case "POST delete_post": {
            JsonObject po = need("posts", requiredInt(p, "post_id"), "Pedido");
            delete("posts", po);
            for (JsonObject x : where("saved_posts", "post_id", id(po))) delete("saved_posts", x);
            return answer("Pedido eliminado");
        }
        case "POST save_post":
        case "POST remove_post": {
            int po = id(need("posts", requiredInt(p, "post_id", "postId"), "Pedido")), pr = id(provider(requiredInt(p, "service_provider_id", "serviceProviderId")));
            JsonObject sv = find("saved_posts", "post_id", po, "service_provider_id", pr);
            if (key.endsWith("save_post")) {
                if (sv == null) insert("saved_posts", object("post_id", po, "service_provider_id", pr));
                return answer("Pedido guardado");
            }
            if (sv == null) throw new Fail(404, "El pedido no estaba guardado");
            delete("saved_posts", sv);
            return answer("Pedido quitado");
        }
        case "POST get_saved_post": {
            int pr = id(provider(requiredInt(p, "service_provider_id")));
            return map(where("saved_posts", "service_provider_id", pr), x -> post(need("posts", text(x, "post_id"), "Pedido"), pr));
        }
        case "POST discount_jobs_count": {
            JsonObject pr = provider(requiredInt(p, "service_provider_id")), po = need("posts", requiredInt(p, "post_id"), "Pedido");
            if (find("discovered", "post_id", id(po), "service_provider_id", id(pr)) == null) {
                if (intOrZero(pr, "jobs_count") <= 0) throw new Fail(400, MAX_JOBS);
                pr.addProperty("jobs_count", intOrZero(pr, "jobs_count") - 1);
                insert("discovered", object("post_id", id(po), "service_provider_id", id(pr)));
            }
            return answer("Teléfono disponible", "phone_number", text(user(text(po, "user_id")), "phone_number"), "jobs_count", intOrZero(pr, "jobs_count"));
        }
        case "GET get_plan": {
            JsonArray a = liveTable("plans").deepCopy();
            for (JsonElement e : a) e.getAsJsonObject().addProperty("jobs_count", text(e.getAsJsonObject(), "cant"));
            return a;
        }
        case "POST get_available_jobs":
            return object("jobs_count", String.valueOf(intOrZero(provider(requiredInt(p, "service_provider_id")), "jobs_count")));
        case "POST get_payment": {
            List<JsonObject> l = where("payments", "service_provider_id", id(provider(requiredInt(p, "service_provider_id"))));
            l.sort(NEWEST);
            return map(l, JsonObject::deepCopy);
        }
        case "POST preferences": {
            JsonObject pr = payer(p), plan = need("plans", requiredInt(p, "payload_id", "plan_id"), "Plan");
            if (intOrZero(plan, "price") <= 0) throw new Fail(400, "El plan es gratuito: no requiere pago");
            JsonObject pref = insert("preferences", object("service_provider_id", id(pr), "plan_id", id(plan)));
            JsonArray items = new JsonArray();
            items.add(object("id", String.valueOf(id(plan)), "title", text(plan, "name"), "description", text(plan, "description"), "quantity", 1,
                    "currency_id", "ARS", "unit_price", decimal(plan, "price")));
            return object("id", "PREF-" + id(pref), "items", items, "payer", object("email", text(pr, "email")), "external_reference", String.valueOf(id(plan)));
        }
        case "POST checkout": {
            JsonObject pay = childObject(p, "payment"), payerO = childObject(pay, "payer");
            JsonObject pr = provider(requiredInt(payerO.size() > 0 ? payerO : p, "id", "service_provider_id")), plan = need("plans", requiredInt(p, "payload_id"), "Plan");
            if (!"approved".equalsIgnoreCase(text(pay, "status"))) throw new Fail(402, "El pago no fue aprobado");
            insert("checkouts", object("service_provider_id", id(pr), "plan_id", id(plan), "payment_id", text(pay, "id"), "used", false));
            // the app sends set_plan alongside: if it came first, it waits here for this payment
            JsonObject waiting = find("plan_requests", "service_provider_id", id(pr), "plan_id", id(plan));
            if (waiting != null) { delete("plan_requests", waiting); grantPlan(pr, plan); }
            return answer("Pago registrado");
        }
        case "POST set_plan": {
            JsonObject pr = provider(requiredInt(p, "service_provider_id", "serviceProviderId", "user_id"));
            JsonObject plan = need("plans", requiredInt(p, "plan_id", "payload_id", "planOrPayloadId", "plan", "id"), "Plan");
            // A paid plan is granted only against an approved checkout of it; without one yet (the app
            // sends checkout and set_plan at once) the request waits for that payment.
            if (intOrZero(plan, "price") > 0 && find("checkouts", "service_provider_id", id(pr), "plan_id", id(plan), "used", false) == null) {
                if (find("plan_requests", "service_provider_id", id(pr), "plan_id", id(plan)) == null)
                    insert("plan_requests", object("service_provider_id", id(pr), "plan_id", id(plan), "created_at", now()));
                return answer("Plan pendiente: se asigna al aprobarse el pago", "jobs_count", String.valueOf(intOrZero(pr, "jobs_count")));
            }
            grantPlan(pr, plan);
            return answer("Plan asignado", "jobs_count", String.valueOf(intOrZero(pr, "jobs_count")));
        }
        case "POST get_notifications": {
            List<JsonObject> l = where("notifications", "user_id", id(user(requiredInt(p, "user_id"))));
            l.sort(NEWEST);
            return map(l, x -> object("notification_id", id(x), "is_read", bool(x, "is_read"), "title", text(x, "title"), "body", text(x, "body"), "type", text(x, "type"),
                    "created_datetime", text(x, "created_datetime"), "updated_datetime", text(x, "updated_datetime"), "entity_id", text(x, "entity_id"), "url", text(x, "url")));
        }
        case "POST set_notification_as_read": {
            if (!p.has("notification_ids") || !p.get("notification_ids").isJsonArray()) throw new Fail(400, "Falta notification_ids");
            int k = 0;
            for (JsonElement e : p.getAsJsonArray("notification_ids")) {
                JsonObject x = find("notifications", "id", e.getAsString());
                if (x != null && ++k > 0) put(x, "is_read", true, "updated_datetime", now());
            }
            return answer("Notificaciones leídas", "count", k);
        }
        }
        throw new Fail(404, "Ruta inexistente: " + key);
    }

    /** Gives the provider the plan's jobs and records the payment, using up the plan's approved checkout if paid. */
    private void grantPlan(JsonObject pr, JsonObject plan) {
        if (intOrZero(plan, "price") > 0) find("checkouts", "service_provider_id", id(pr), "plan_id", id(plan), "used", false).addProperty("used", true);
        pr.addProperty("jobs_count", intOrZero(pr, "jobs_count") + intOrZero(plan, "cant"));
        insert("payments", object("service_provider_id", id(pr), "plan_id", id(plan), "description", text(plan, "name") + " - " + text(plan, "description"),
                "price", text(plan, "price"), "cant", text(plan, "cant"), "date", now()));
    }

    private JsonElement cuponStar(String key, JsonObject p) {
        required(p, "key", "key");
        if (key.equals("GET cupones")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : rows("cuponstar")) if (text(p, "categoria") == null || hasId(c.get("categorias"), text(p, "categoria"))) l.add(c.deepCopy());
            return object("count", l.size(), "next", null, "results", array(l));
        }
        if (!key.startsWith("POST texto-sms/")) throw new Fail(404, "Ruta inexistente: " + key);
        JsonObject c = need("cuponstar", key.substring(15), "Cupón");
        String code = text(c, "codigo_sms") + "-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
        insert("cuponstar_requests", object("cupon_id", text(c, "id"), "code", code, "created_at", now()));
        // PostCouponResponse keeps the middle line, and the presenters read the code as the 3rd ":" part of it.
        return object("success", "Cupón solicitado\r\nTu cupón de " + text(c, "descuento") + ":Código:\"" + code + "\"\r\nPresentalo en " + text(childObject(c, "empresa"), "nombre") + ".");
    }

    private JsonElement v2(String key, JsonObject p, Req r, JsonObject me, int meId, boolean isProvider) {
        switch (key) {
        case "GET coupon_catalogs": {
            Integer spid = integer(p, "service_provider_id");
            List<JsonObject> l = new ArrayList<>(), ps = new ArrayList<>();
            Set<String> provs = new LinkedHashSet<>();
            for (JsonObject c : rows("coupons")) {
                if (expired(c) || (spid != null && !sameValue(c.get("service_provider_id"), spid))) continue;
                l.add(coupon(c));
                provs.add(text(c, "service_provider_id"));
            }
            for (String id : provs) ps.add(providerRow(provider(id), meId));
            return object("services_providers", array(ps), "coupons", array(l));
        }
        case "POST coupon_redeem": {
            JsonObject c = need("coupons", requiredInt(p, "coupon_id"), "Cupón");
            if (expired(c)) throw new Fail(400, "El cupón está vencido");
            if (find("user_coupons", "user_id", meId, "catalog_id", id(c)) != null) throw new Fail(409, "Ya tenés este cupón");
            return coupon(insert("user_coupons", put(c.deepCopy(), "catalog_id", id(c), "user_id", meId, "used", false, "created_at", now(),
                    "code", "AM-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT))));
        }
        case "POST coupons/add": {
            JsonObject c = childObject(p, "coupon");
            String code = required(c, "el código del cupón", "code", "coupon");
            if (find("user_coupons", "user_id", meId, "code", code) != null) throw new Fail(409, "Ya tenés este cupón");
            JsonObject uc = object("user_id", meId, "name", required(c, "el nombre del cupón", "name"), "short_description", text(c, "description"), "code", code,
                    "used", false, "created_at", now());
            copy(c, uc, "description", "category", "brand", "picture|picture_url", "expire");
            return coupon(insert("user_coupons", uc));
        }
        case "GET coupons": {
            List<JsonObject> l = where("user_coupons", "user_id", meId);
            l.sort(NEWEST);
            return map(l, BackendStub::coupon);
        }
        case "POST coupons/delete": {
            JsonObject c = find("user_coupons", "id", requiredInt(p, "coupon_id"), "user_id", meId);
            if (c == null) throw new Fail(404, "Cupón inexistente");
            delete("user_coupons", c);
            return answer("Cupón eliminado");
        }
        case "POST coupon_validate": {
            JsonObject uc = find("user_coupons", "code", required(p, "el código", "code"));
            JsonObject cat = uc == null ? null : find("coupons", "id", text(uc, "catalog_id"));
            if (cat == null || !sameValue(cat.get("service_provider_id"), meId)) throw new Fail(404, "Cupón inexistente para este prestador");
            if (bool(uc, "used")) throw new Fail(401, "El cupón ya fue canjeado");   // the app reads 401 as "already used"
            uc.addProperty("used", true);
            notify(intOrZero(uc, "user_id"), "coupon_used", "cupon", "Cupón canjeado", text(uc, "name"), id(uc));
            return answer("El cupón fue canjeado con éxito");
        }
        case "GET turns": {
            String tid = text(p, "turn_id"), st = text(p, "status"), from = day(text(p, "date_from")), to = day(text(p, "date_to"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : where("turns", isProvider ? "service_provider_id" : "user_id", meId))
                if ((tid == null || sameValue(t.get("id"), tid)) && (st == null || Arrays.asList(st.toLowerCase(Locale.ROOT).split(",")).contains(text(t, "status")))
                        && (from == null || text(t, "date").compareTo(from) >= 0) && (to == null || text(t, "date").compareTo(to) <= 0)) l.add(turn(t));
            l.sort(Comparator.comparing((JsonObject o) -> text(o, "date") + " " + hourKey(text(o, "hour"))));
            return array(l);
        }
        case "POST turns/add": {
            JsonObject in = childObject(p, "turn");
            String date = day(required(in, "la fecha", "date")), hour = required(in, "la hora", "hour");
            if (date == null || hourKey(hour) == null) throw new Fail(400, "Fecha u hora inválida");
            JsonObject t = object("date", date, "hour", hour, "note", text(in, "note"), "created_at", now());
            if (isProvider) {
                put(t, "service_provider_id", meId, "status", "approved", "user_name", required(in, "el nombre del cliente", "user_name", "userName", "user"));
                copy(in, t, "user_email|userEmail", "user_phone|userPhone", "user_vehicle|userVehicle|vehicle");
            } else {
                put(t, "service_provider_id", id(provider(requiredInt(in, "service_provider_id", "serviceProviderId"))), "user_id", meId, "status", "pending");
                copy(in, t, "vehicle_id|vehicleId", "user_vehicle|userVehicle");
                if (text(t, "vehicle_id") != null && !sameValue(need("vehicles", text(t, "vehicle_id"), "Vehículo").get("user_id"), meId)) throw new Fail(400, "El vehículo no es tuyo");
            }
            busy(t, null);
            insert("turns", t);
            if (!isProvider) notify(intOrZero(t, "service_provider_id"), "turn_pending", "turns", "Nuevo turno", name(me) + " pidió un turno para el " + date + " " + hour, id(t));
            return answer("Turno creado", "turn_id", id(t));
        }
        case "POST turns/edit": {
            JsonObject t = myTurn(requiredInt(p, "turn_id"), meId, isProvider), next = t.deepCopy();
            String st = text(p, "status");
            if (st != null && !Arrays.asList("pending", "approved", "rejected", "review", "cancelled").contains(st)) throw new Fail(400, "Estado inválido: " + st);
            if ((text(p, "date") != null && day(text(p, "date")) == null) || (text(p, "hour") != null && hourKey(text(p, "hour")) == null)) throw new Fail(400, "Fecha u hora inválida");
            if (text(p, "date") != null) next.addProperty("date", day(text(p, "date")));
            copy(p, next, "hour", "status", "cancel_reason");
            busy(next, id(t));
            for (Map.Entry<String, JsonElement> e : next.entrySet()) t.add(e.getKey(), e.getValue());
            String when = text(t, "date") + " " + text(t, "hour");
            if (st != null && isProvider && integer(t, "user_id") != null)
                notify(intOrZero(t, "user_id"), st.equals("approved") ? "turn_approved_user" : st.equals("review") ? "turn_review" : "turn_rejected_user",
                        "turns", "Tu turno cambió", "Turno del " + when + ": " + st, id(t));
            else if (st != null && !isProvider)
                notify(intOrZero(t, "service_provider_id"), st.equals("approved") ? "turn_approved_service_provider" : "turn_rejected_service_provider",
                        "turns", "Un turno cambió", name(me) + ", turno del " + when + ": " + st, id(t));
            return answer("Turno actualizado");
        }
        case "DELETE turns/delete":
            delete("turns", myTurn(requiredInt(p, "turn_id"), meId, isProvider));
            return answer("Turno eliminado");
        case "GET get_notification_badges":
            return badges(meId);
        case "POST reset_notification_badge": {
            String items = String.valueOf(p.get("items"));
            for (JsonObject x : where("notifications", "user_id", meId))
                if (bool(p, "reset_all") || items.contains("\"" + text(x, "section") + "\"")) x.addProperty("badge", false);
            return badges(meId);
        }
        case "GET conversations": {
            Map<Integer, JsonObject> last = new HashMap<>();
            for (JsonObject m : rows("messages")) {
                Integer other = sameValue(m.get("sender_id"), meId) ? integer(m, "receiver_id") : sameValue(m.get("receiver_id"), meId) ? integer(m, "sender_id") : null;
                if (other != null && (!last.containsKey(other) || id(last.get(other)) < id(m))) last.put(other, m);
            }
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
                JsonObject u = find("users", "id", e.getKey());
                if (u != null) l.add(object("id", id(u), "conversation_with_user", object("id", id(u), "name", name(u), "profile_picture", text(u, "picture")),
                        "last_message", message(e.getValue(), meId, true)));
            }
            l.sort((a, b) -> Integer.compare(id(b.getAsJsonObject("last_message")), id(a.getAsJsonObject("last_message"))));
            return array(l);
        }
        case "GET messages": {
            int other = id(user(requiredInt(p, "receiver_id")));
            List<JsonObject> l = where("messages", "sender_id", meId, "receiver_id", other), out = new ArrayList<>();
            l.addAll(where("messages", "sender_id", other, "receiver_id", meId));
            l.sort(NEWEST);   // 10 a page, newest first
            for (JsonObject m : page(l, integer(p, "page") == null ? 1 : integer(p, "page"))) {
                out.add(message(m, meId, m == l.get(0)));
                if (sameValue(m.get("receiver_id"), meId)) m.addProperty("readed", true);
            }
            return array(out);
        }
        case "POST message": {
            JsonObject to = user(requiredInt(p, "receiver_id"));
            String content = Objects.toString(text(p, "content"), "");
            if (id(to) == meId) throw new Fail(400, "No podés enviarte mensajes a vos mismo");
            if (r.file == null && content.trim().isEmpty()) throw new Fail(400, "El mensaje está vacío");
            JsonObject m = insert("messages", object("sender_id", meId, "receiver_id", id(to), "content", content,
                    "mime_type", r.file == null ? "text/plain" : Objects.toString(text(p, "mime_type"), r.fileType),
                    "media_url", r.file == null ? "" : storeFile(r.file, r.fileType, r.fileName), "created_at", now(), "readed", false));
            notify(id(to), "chat_new_message", "message_received", "Nuevo mensaje de " + name(me), r.file != null ? "Imagen" : content, meId);
            return message(m, meId, true);
        }
        case "GET reviews": {
            List<JsonObject> l = where("reviews", "service_provider_id", id(provider(requiredInt(p, "service_provider_id"))));
            l.sort(NEWEST);
            return map(l, rv -> { JsonObject u = user(text(rv, "user_id"));
                return put(rv.deepCopy(), "user", object("user_id", id(u), "first_name", text(u, "first_name"), "last_name", text(u, "last_name"), "profile_picture", text(u, "picture"))); });
        }
        case "POST review/add": {
            int pid = id(provider(requiredInt(p, "service_provider_id")));
            Double rt = decimal(p, "rating");
            if (rt == null || rt < 1 || rt > 5) throw new Fail(400, "La calificación debe ser de 1 a 5");
            if (find("reviews", "service_provider_id", pid, "user_id", meId) != null) throw new Fail(409, "Ya opinaste sobre este prestador");
            insert("reviews", object("service_provider_id", pid, "user_id", meId, "review", Objects.toString(text(p, "review"), ""), "rating", rt, "date", now().substring(0, 10)));
            return answer("Opinión enviada");
        }
        }
        throw new Fail(404, "Ruta inexistente: /api/v2/" + key);
    }

    private JsonObject myTurn(int turnId, int meId, boolean isProvider) {
        JsonObject t = find("turns", "id", turnId, isProvider ? "service_provider_id" : "user_id", meId);
        if (t == null) throw new Fail(404, "Turno inexistente");
        return t;
    }

    /** Refuses a live turn at a date and hour the provider already has taken. */
    private void busy(JsonObject t, Integer self) {
        if (!LIVE.contains(text(t, "status"))) return;
        for (JsonObject o : where("turns", "service_provider_id", text(t, "service_provider_id"), "date", text(t, "date")))
            if ((self == null || id(o) != self) && LIVE.contains(text(o, "status")) && Objects.equals(hourKey(text(o, "hour")), hourKey(text(t, "hour"))))
                throw new Fail(409, "El horario ya está ocupado");
    }
}
