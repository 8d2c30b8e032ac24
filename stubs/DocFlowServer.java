/*
 * Stand-in for the document-flow server (org-a/org-b.intranet.example) that test.TestApp calls.
 * Not the real server: it signs a user in and marks positions, organizations and officials deleted,
 * keeping its records in memory, seeded at start.
 *
 * Run: java stubs/DocFlowServer.java [address] [port]   (default 127.0.0.2 80, see stubs/hosts)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocFlowServer {
    static final String COOKIE = "_sed-web_session";
    static final Map<String, String> users = Map.of("admin", "PASSWORD_PLACEHOLDER");
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** kind -> id -> deleted */
    static final Map<String, Map<String, Boolean>> records = new ConcurrentHashMap<>();
    /** what the request being answered marked deleted (the server answers one request at a time) */
    static String deleted;

    public static void main(String[] args) throws IOException {
        seed("position", "101", "102", "103");
        seed("organization", "201", "202");
        seed("official", "301", "302");
        seed("sedPosition", "401", "402");
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", DocFlowServer::handle);
        server.start();
        System.out.println("DocFlowServer on " + address + ":" + port);
    }

    static void seed(String kind, String... ids) {
        Map<String, Boolean> map = new ConcurrentHashMap<>();
        for (String id : ids) map.put(id, false);
        records.put(kind, map);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if ("POST".equals(method) && "delete".equals(form.get("_method"))) method = "DELETE";
        int status;
        deleted = null;
        if (path.equals("/users/sign_in") && method.equals("POST")) {
            String password = users.get(form.get("user[login]"));
            if (password != null && password.equals(form.get("user[password]"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; path=/; HttpOnly");
                status = 302;
                ex.getResponseHeaders().add("Location", "/");
            } else {
                status = 401;
            }
        } else if (!sessions.contains(sessionOf(ex))) {
            status = 401;
        } else if (method.equals("PUT") && path.startsWith("/common/positions/")) {
            status = markDeleted("position", path.substring("/common/positions/".length()), form.get("is_deleted"));
        } else if (method.equals("PUT") && path.equals("/organizations/delete_to_archive")) {
            status = markDeleted("organization", form.get("id"), form.get("organization[is_deleted]"));
        } else if (method.equals("PUT") && path.startsWith("/officials/")) {
            status = markDeleted("official", path.substring("/officials/".length()), form.get("official[is_deleted]"));
        } else if (method.equals("DELETE") && path.startsWith("/positions/")) {
            status = markDeleted("sedPosition", path.substring("/positions/".length()), "true");
        } else {
            status = 404;
        }
        byte[] body = (deleted != null ? deleted : "status " + status).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static int markDeleted(String kind, String id, String flag) {
        Map<String, Boolean> map = records.get(kind);
        if (id == null || !map.containsKey(id)) return 404;
        if (!"true".equals(flag)) return 422;
        map.put(id, true);
        deleted = kind + " " + id + " deleted";
        System.out.println(deleted);
        return 200;
    }

    static String sessionOf(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            Matcher m = Pattern.compile(Pattern.quote(COOKIE) + "=\"?([^;,\"\\s]+)").matcher(header);
            if (m.find()) return m.group(1);
        }
        return "";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
