/*
 * Stand-in for the government-services portal's web pages that the browser suites drive
 * (selenium.properties host=http://localhost:8180; Chromium maps portal.example here).
 * Not the real portal: a router sends each request to one handler method per page group; the HTML
 * sits in stubs/portal/ (layout.html wraps every page with the hidden loading overlay, ${name}
 * placeholders are filled with escaped values). State, if any, is kept in memory.
 *
 * Pages: /                 start page (personal-cabinet link)
 *        /error/CODE       a gateway error page answering with that status (500, 502, 504)
 *        /pgu-services/ID  a service form of the PGU pages (login first; draft choice when the user has
 *                          drafts): 74 in table rows (TestServicesPgu, ACTIONS_pgu), 1001 in form steps
 *                          (Test_pgu); /pgu-login, /pgu-upload, /pgu-orders/N (order info, submit,
 *                          result, cancel). Accounts from logins.properties (login=TYPE=password).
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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

    // ---------------------------------------------------------------- PGU service pages (TestServicesPgu, Test_pgu, ACTIONS_pgu)

    /** A service of the PGU pages: name, department and its form page in stubs/portal. */
    record PguService(String name, String department, String page) {}

    static final Map<String, PguService> PGU_SERVICES = Map.of(
            "74", new PguService("Регистрация нового или бывшего в употреблении автотранспортного средства", "МВД России", "pgu-table.html"),
            "1001", new PguService("Получение справки о наличии (отсутствии) судимости", "МВД России", "pgu-steps.html"));

    /** An order: a draft ("Черновик") from the moment its form opens, then sent, perhaps cancelled. */
    static final class PguOrder {
        final int id = pguNumbers.incrementAndGet();
        final String login, serviceId;
        final LocalDateTime created = LocalDateTime.now();
        LocalDateTime changed = created, delivered;
        String status = "Черновик", comment = "";
        final Map<String, String> fields = new TreeMap<>();

        PguOrder(String login, String serviceId) {
            this.login = login;
            this.serviceId = serviceId;
            pguOrders.put(id, this);
        }
    }

    static final AtomicInteger pguNumbers = new AtomicInteger(74000100);
    static final Map<Integer, PguOrder> pguOrders = new ConcurrentHashMap<>();
    static final Map<String, String> pguSessions = new ConcurrentHashMap<>();
    static final DateTimeFormatter PGU_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    static {
        routes.put("/pgu-login", PortalServer::pguLogin);
        routes.put("/pgu-services/", PortalServer::pguServicePage);
        routes.put("/pgu-upload", PortalServer::pguUpload);
        routes.put("/pgu-orders/", PortalServer::pguOrderPage);
        // Seeded: citizen1 has a draft of each service, so their forms open with the draft choice.
        new PguOrder("citizen1", "74");
        new PguOrder("citizen1", "1001");
    }

    static String pguUser(Request request) {
        String token = request.cookies().get("pgu_session");
        return token == null ? null : pguSessions.get(token);
    }

    static Response pguLoginPage(String back, String error) throws IOException {
        return new Response(200, layout("Вход в личный кабинет", render("pgu-login.html", Map.of("back", back, "error", error))));
    }

    static Response redirect(String location, String cookie) {
        Response response = new Response(303, "");
        response.headers().put("Location", location);
        if (cookie != null) response.headers().put("Set-Cookie", cookie);
        return response;
    }

    /** POST username, password, usertype (RF/ORG tab), back: checked against logins.properties. */
    static Response pguLogin(Request request) throws IOException {
        Map<String, String> p = request.params();
        String back = p.getOrDefault("back", "/").startsWith("/") ? p.getOrDefault("back", "/") : "/";
        String login = p.getOrDefault("username", "").trim();
        String expected = p.getOrDefault("usertype", "RF") + "=" + p.getOrDefault("password", "");
        for (String line : Files.readAllLines(Path.of("logins.properties"))) {
            if (line.trim().equals(login + "=" + expected)) {
                String token = UUID.randomUUID().toString();
                pguSessions.put(token, login);
                return redirect(back, "pgu_session=" + token + "; Path=/");
            }
        }
        return pguLoginPage(back, "Введено неверное имя пользователя или пароль.");
    }

    /** GET /pgu-services/ID[?new=1|?draft=N]: login, then the draft choice or the form of a draft. */
    static Response pguServicePage(Request request) throws IOException {
        String serviceId = request.path().substring("/pgu-services/".length());
        PguService service = PGU_SERVICES.get(serviceId);
        if (service == null) return notFound(request);
        String user = pguUser(request);
        if (user == null) return pguLoginPage(request.path(), "");
        PguOrder order = pguOrder(user, request.params().get("draft"));
        if (order == null && !request.params().containsKey("new")) {
            StringBuilder drafts = new StringBuilder();
            for (PguOrder draft : pguOrders.values()) {
                if (draft.login.equals(user) && draft.serviceId.equals(serviceId) && draft.status.equals("Черновик")) {
                    drafts.append("<li data-href=\"").append(request.path()).append("?draft=").append(draft.id).append("\">Черновик № ")
                            .append(draft.id).append(" от ").append(draft.created.format(PGU_TIME)).append("</li>\n");
                }
            }
            if (drafts.length() > 0) {
                return new Response(200, layout(service.name(), fill(render("pgu-draft.html",
                        Map.of("service", service.name(), "newUrl", request.path() + "?new=1")), Map.of("drafts", drafts.toString()))));
            }
        }
        if (order == null || !order.serviceId.equals(serviceId)) order = new PguOrder(user, serviceId);
        return new Response(200, layout(service.name(), render(service.page(),
                Map.of("service", service.name(), "department", service.department(), "orderId", String.valueOf(order.id)))));
    }

    /** The user's order of that number, or null. */
    static PguOrder pguOrder(String user, String number) {
        PguOrder order = number != null && number.matches("\\d{1,9}") ? pguOrders.get(Integer.valueOf(number)) : null;
        return order != null && order.login.equals(user) ? order : null;
    }

    /** POST order, field, name, data (base64) or remove: a file of a draft's upload field. */
    static Response pguUpload(Request request) {
        Map<String, String> p = request.params();
        PguOrder order = pguOrder(pguUser(request), p.get("order"));
        if (order == null || !order.status.equals("Черновик")) return new Response(404, "");
        String field = p.getOrDefault("field", "file");
        if (p.containsKey("remove")) {
            order.fields.remove(field);
            return new Response(200, "");
        }
        String file = p.getOrDefault("name", "") + " (" + Base64.getDecoder().decode(p.getOrDefault("data", "")).length + " байт)";
        order.fields.put(field, file);
        return new Response(200, file);
    }

    /** /pgu-orders/N: order info; N/submit (POST, the form's fields), N/result, N/cancel (POST). */
    static Response pguOrderPage(Request request) throws IOException {
        String[] parts = request.path().substring("/pgu-orders/".length()).split("/");
        String user = pguUser(request);
        if (user == null) return pguLoginPage(request.path(), "");
        PguOrder order = pguOrder(user, parts[0]);
        String action = parts.length > 1 ? parts[1] : "";
        if (order == null || parts.length > 2) return notFound(request);
        PguService service = PGU_SERVICES.get(order.serviceId);
        boolean post = request.method().equals("POST");
        if (action.equals("submit") && post) {
            if (order.status.equals("Черновик")) {
                request.params().forEach((k, v) -> { if (!k.equals("orderId") && !k.equals("file")) order.fields.put(k, v); });
                order.status = "Отправлено в ведомство";
                order.changed = order.delivered = LocalDateTime.now();
            }
            return redirect("/pgu-orders/" + order.id + "/result", null);
        }
        if (action.equals("cancel") && post) {
            if (order.status.equals("Отправлено в ведомство")) {
                order.status = "Отменено";
                order.changed = LocalDateTime.now();
                order.comment = "Отменено по запросу заявителя " + order.changed.format(PGU_TIME);
            }
            return new Response(200, order.status);
        }
        if (action.equals("result") && !order.status.equals("Черновик")) {
            return new Response(200, layout(service.name(), render("pgu-result.html", Map.of("orderId", String.valueOf(order.id)))));
        }
        if (!action.isEmpty()) return notFound(request);
        Map<String, String> values = new HashMap<>(Map.of("orderId", String.valueOf(order.id), "service", service.name(),
                "department", service.department(), "status", order.status, "comment", order.comment,
                "created", order.created.format(PGU_TIME), "changed", order.changed.format(PGU_TIME),
                "delivered", order.delivered == null ? "" : order.delivered.format(PGU_TIME)));
        values.put("cancelDisplay", order.status.equals("Отправлено в ведомство") ? "inline" : "none");
        return new Response(200, layout("Информация по заявлению", render("pgu-order.html", values)));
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
