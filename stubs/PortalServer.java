/*
 * Stand-in for the government-services portal's web pages that the browser suites drive
 * (selenium.properties host=http://localhost:8180; Chromium maps portal.example here).
 * Not the real portal: a router sends each request to one handler method per page group; the HTML
 * sits in stubs/portal/ (layout.html wraps every page with the hidden loading overlay, ${name}
 * placeholders are filled with escaped values). State, if any, is kept in memory.
 *
 * Pages: /                 start page (personal-cabinet link)
 *        /error/CODE       a gateway error page answering with that status (500, 502, 504)
 *
 * Run from the project root: java stubs/PortalServer.java [address] [port]   (default 127.0.0.1 8180)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PortalServer {
    static final Path PAGES = Path.of("stubs", "portal");

    /** What a handler reads: method, path, query and form fields, cookies. */
    record Request(String method, String path, Map<String, String> params, Map<String, String> cookies) {}

    /** What a handler answers: status, HTML, extra headers (Set-Cookie, Location, ...). */
    record Response(int status, String html, Map<String, String> headers) {
        Response(int status, String html) {
            this(status, html, new HashMap<>());
        }
    }

    interface Handler {
        Response handle(Request request) throws IOException;
    }

    /** Path -> handler; a key ending in "/" takes every path under it, the longest key wins. */
    static final TreeMap<String, Handler> routes = new TreeMap<>();

    static {
        routes.put("/", PortalServer::startPage);
        routes.put("/error/", PortalServer::errorPage);
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", PortalServer::serve);
        server.start();
        System.out.println("PortalServer on " + address + ":" + port);
    }

    // ---------------------------------------------------------------- pages

    static Response startPage(Request request) throws IOException {
        if (!request.path().equals("/")) return notFound(request);
        return new Response(200, layout("Портал государственных услуг", render("start.html", Map.of())));
    }

    static final Map<Integer, String> GATEWAY_ERRORS = Map.of(
            500, "Internal Server Error", 502, "Bad Gateway", 504, "Gateway Time-out");

    static Response errorPage(Request request) throws IOException {
        String code = request.path().substring("/error/".length());
        Integer status = code.matches("\\d{3}") ? Integer.valueOf(code) : null;
        if (status == null || !GATEWAY_ERRORS.containsKey(status)) return notFound(request);
        return new Response(status, render("error.html",
                Map.of("status", code, "reason", GATEWAY_ERRORS.get(status))));
    }

    static Response notFound(Request request) throws IOException {
        return new Response(404, layout("Страница не найдена", render("not-found.html", Map.of("path", request.path()))));
    }

    // ---------------------------------------------------------------- plumbing

    static void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Request request = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, cookies(ex));
            Response response = route(request.path()).handle(request);
            byte[] body = response.html().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            response.headers().forEach(ex.getResponseHeaders()::add);
            ex.sendResponseHeaders(response.status(), body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static Handler route(String path) {
        for (Map.Entry<String, Handler> entry : routes.descendingMap().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/") && key.length() > 1 ? path.startsWith(key) : path.equals(key)) return entry.getValue();
        }
        return PortalServer::notFound;
    }

    /** layout.html around a page's content. */
    static String layout(String title, String content) throws IOException {
        return fill(Files.readString(PAGES.resolve("layout.html")), Map.of("title", escape(title))).replace("${content}", content);
    }

    /** A page file of stubs/portal with its ${name} placeholders filled (values escaped). */
    static String render(String file, Map<String, String> values) throws IOException {
        Map<String, String> escaped = new HashMap<>();
        values.forEach((k, v) -> escaped.put(k, escape(v)));
        return fill(Files.readString(PAGES.resolve(file)), escaped);
    }

    static String fill(String text, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) text = text.replace("${" + e.getKey() + "}", e.getValue());
        return text;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    static void parseForm(String body, Map<String, String> into) {
        if (body == null) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
