// Stand-in replacement for the app's backend (not the real service): the HTTP server and its router.
package com.norsabex.pricena.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.norsabex.pricena.stubserver.Json.obj;

/**
 * A local replacement for the app's backend, computing its answers from seed.json and from what
 * the app's own calls store in memory.
 *
 * <ul>
 * <li>API: {@code {baseUrl}{cc}/{lang}/} + the PricenaApi path, e.g. {@code /ae/en/settings/countries}.</li>
 * <li>Autocomplete: {@code POST {baseUrl}search/{index}/_search} with an Elasticsearch-style body.</li>
 * <li>Images: {@code {baseUrl}img/...} (imgHomeUrl is {@code {baseUrl}img}), generated PNGs.</li>
 * <li>Store exits: {@code {baseUrl}store/{storeId}/{pid}}, a tiny HTML page.</li>
 * <li>Helpers for tests: {@code {baseUrl}activate/{code}} (activation links) and {@code {baseUrl}_mail}
 * (the e-mails the server "sent": activation links, new passwords).</li>
 * </ul>
 * The seed is read from the system property {@code stubserver.seed}, else {@code stubs/server/seed.json}
 * under the working directory (or a parent of it, or of the class location), else the class-path
 * resource {@code /seed.json}.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog catalog;
    private final State state;
    private final Api api;
    private final Images images = new Images();
    private final boolean log = Boolean.getBoolean("stubserver.log");

    private StubServer(int port, String seedJson) throws IOException {
        catalog = new Catalog(seedJson);
        state = new State(catalog);
        api = new Api(catalog, state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port) with the default seed. */
    public static StubServer start(int port) {
        return start(port, null);
    }

    /** Starts a server with the seed file at {@code seedPath} (null = the default look-up). */
    public static StubServer start(int port, String seedPath) {
        try {
            return new StubServer(port, seedPath == null ? defaultSeed() : new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Makes settings/version report this Android version ("4.3.1", the app's own, by default) and
     * whether the update is forced. The server has no other source for it.
     */
    public void setAndroidVersion(String version, boolean forced) {
        synchronized (state) {
            api.androidVersion = version;
            api.androidForced = forced;
        }
    }

    /**
     * How often the server logged an event, e.g. "rate:1:like:0" for an answer to the rating prompt,
     * or "call:search/list" for the calls of an endpoint (its path as the app sends it).
     */
    public int count(String what) {
        synchronized (state) {
            return state.counters.getOrDefault(what, 0);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("stubserver.log", System.getProperty("stubserver.log", "true"));
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private static String defaultSeed() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) {
            return new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsoluteFile());
        } catch (URISyntaxException | RuntimeException ignored) {
            // no class location: the working directory is enough
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/seed.json");
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("seed.json not found (set -Dstubserver.seed=PATH)");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Api.Resp resp;
        List<String> setCookies = new ArrayList<>();
        try {
            resp = route(ex, setCookies);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Api.Resp.json(500, Json.statusMsg(500, "Internal server error: " + e));
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.code);
        }
        for (String c : setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Api.Resp route(HttpExchange ex, List<String> setCookies) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                seg.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        if (seg.isEmpty()) {
            return Api.Resp.json(200, obj("service", "stand-in backend", "countries", countryCodes(), "endpoints", api.routeCount()));
        }
        switch (seg.get(0)) {
            case "img":
                return new Api.Resp(200, "image/png", images.png(String.join("/", seg.subList(1, seg.size()))));
            case "store":
                return storePage(seg);
            case "activate":
                synchronized (state) {
                    boolean ok = seg.size() > 1 && api.activate(seg.get(1));
                    return html(ok ? 200 : 404, ok ? "Your account is now active." : "This activation link is not valid.");
                }
            case "_mail":
                synchronized (state) {
                    JsonArray out = new JsonArray();
                    for (State.Mail m : state.outbox) {
                        out.add(obj("to", m.to, "subject", m.subject, "body", m.body, "link", m.link, "time", m.time));
                    }
                    return Api.Resp.json(200, out);
                }
            case "search":
                if (seg.size() >= 2 && "_search".equals(seg.get(seg.size() - 1))) {
                    return autocomplete(base, seg.size() > 2 ? seg.get(1) : "", body);
                }
                break;
            default:
                break;
        }
        if (seg.size() < 3) {
            return Api.Resp.json(404, Json.statusMsg(404, "Not found"));
        }
        if (seg.size() > 3 && "share".equals(seg.get(2))) {
            return html(200, "Shared search: " + escape(String.valueOf(ex.getRequestURI().getQuery())));
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        Map<String, byte[]> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(type, body, params, files);
        }
        Api.Req req = apiReq(base, seg.get(0), seg.get(1), String.join("/", seg.subList(2, seg.size())), params, ex);
        if (req == null) {
            return Api.Resp.json(404, Json.statusMsg(404, "Unknown country " + seg.get(0)));
        }
        req.files.putAll(files);
        synchronized (state) {
            Api.Resp r = api.handle(req);
            setCookies.addAll(req.setCookies);
            return r;
        }
    }

    private JsonArray countryCodes() {
        JsonArray a = new JsonArray();
        for (Catalog.Country c : catalog.countries) {
            a.add(c.code);
        }
        return a;
    }

    private Api.Req apiReq(String base, String cc, String lang, String path, Map<String, String> params, HttpExchange ex) {
        Catalog.Country country = catalog.country(cc.toLowerCase(Locale.ROOT));
        if (country == null) {
            return null;
        }
        return new Api.Req(new Catalog.Ctx(country, lang, base), path, params, cookies(ex), new HashMap<>());
    }

    /** Cookies, read leniently: the app may pack "SESSION=..." into the value of __cfduid. */
    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return out;
        }
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = p.substring(0, eq).trim();
                String value = p.substring(eq + 1).trim();
                if ("__cfduid".equals(name) && value.startsWith("SESSION=")) {
                    out.put("SESSION", value.substring("SESSION=".length()));
                } else {
                    out.put(name, value);
                }
            }
        }
        return out;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a file name become files. */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2 >= headerEnd + 4 ? next - 2 : next;
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
                String name = headerValue(headers, "name");
                String file = headerValue(headers, "filename");
                if (name != null) {
                    if (file != null) {
                        files.put(name, data);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String part : headers.split("[;\r\n]")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- pages and autocomplete

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Api.Resp html(int code, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in</title></head><body><div>"
                + text + "</div></body></html>";
        return new Api.Resp(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The store exit page: /store/{storeId}/{pid?}. */
    private Api.Resp storePage(List<String> seg) {
        Catalog.Store s = seg.size() > 1 ? catalog.store(seg.get(1)) : null;
        if (s == null) {
            return html(404, "Unknown store.");
        }
        Catalog.Product p = seg.size() > 2 ? catalog.product(seg.get(2)) : null;
        StringBuilder sb = new StringBuilder("<h1>" + escape(s.name_en) + "</h1>");
        if (p != null) {
            sb.append("<h2>").append(escape(p.name_en)).append("</h2><ul>");
            for (Catalog.Country c : catalog.countries) {
                for (Catalog.Offer o : catalog.offersIn(p, c.code)) {
                    if (o.store.equals(s.id)) {
                        sb.append("<li>").append(Json.num(o.price)).append(' ').append(c.currency_en)
                                .append(o.in_stock ? " - in stock" : " - out of stock").append("</li>");
                    }
                }
            }
            sb.append("</ul>");
        }
        return html(200, sb.toString());
    }

    /**
     * Only the typed text is taken from the request body and answered from the catalog, so the
     * stub returns the same suggestions whatever the rest of the query asks for; Elasticsearch
     * evaluates the full query DSL instead.
     */
    private Api.Resp autocomplete(String base, String index, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        String keyword = keywordOf(text);
        Catalog.Country country = null;
        for (String part : index.toLowerCase(Locale.ROOT).split("[^a-z]+")) {
            if (country == null) {
                country = catalog.country(part);
            }
        }
        if (country == null) {
            // An index name that contains no known country code falls back to the default country
            // here, whereas Elasticsearch answers a search on a missing index with a 404
            // index_not_found error.
            country = catalog.defaultCountry();
        }
        String lang = keyword.matches(".*[\\u0600-\\u06FF].*") ? "ar" : "en";
        synchronized (state) {
            state.count("autocomplete");
            // The characters *, ?, ~ and ^ are turned into spaces, so they never act as operators;
            // Elasticsearch's query_string treats them as wildcard, fuzziness and boost operators.
            return Api.Resp.json(200, catalog.autocomplete(new Catalog.Ctx(country, lang, base), keyword.replaceAll("[*?~^]", " ")));
        }
    }

    private static final List<String> MATCH_KEYS = Arrays.asList("query", "multi_match", "match", "match_phrase",
            "match_phrase_prefix", "match_bool_prefix", "prefix", "query_string", "simple_query_string", "term", "wildcard",
            "fuzzy", "completion", "text", "keyword", "q");
    /**
     * Keys such as size, from and sort are skipped and never applied, so paging and ordering
     * requests have no effect here, unlike Elasticsearch, which honours them.
     */
    private static final List<String> SKIP_KEYS = Arrays.asList("fields", "field", "type", "operator", "analyzer", "fuzziness",
            "_source", "sort", "size", "from", "minimum_should_match", "boost", "index", "_index", "order", "default_operator",
            "rewrite", "prefix_length", "max_expansions");

    /** The typed text in an Elasticsearch-style query: the first string under a query/match key, else the longest string. */
    static String keywordOf(String body) {
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            // A body that is not valid JSON is used as the keyword itself, where Elasticsearch
            // rejects it with a 400 parse error.
            return body.trim();
        }
        if (root.isJsonPrimitive()) {
            return root.getAsString();
        }
        String found = firstString(root, false);
        return found != null ? found : longestString(root, "");
    }

    private static String firstString(JsonElement e, boolean inMatch) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                String s = firstString(x, inMatch);
                if (s != null) {
                    return s;
                }
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                String k = en.getKey().toLowerCase(Locale.ROOT);
                JsonElement v = en.getValue();
                if (SKIP_KEYS.contains(k)) {
                    continue;
                }
                boolean match = inMatch || MATCH_KEYS.contains(k);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && match && !v.getAsString().trim().isEmpty()) {
                    return v.getAsString().trim();
                }
                if (v.isJsonObject() || v.isJsonArray()) {
                    String s = firstString(v, match);
                    if (s != null) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    private static String longestString(JsonElement e, String best) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return e.getAsString().length() > best.length() ? e.getAsString() : best;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                best = longestString(x, best);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                best = longestString(en.getValue(), best);
            }
        }
        return best;
    }
}
