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
 *                          (Test_pgu); /pgu-upload, /pgu-orders/N (order info, submit, result, cancel)
 *        /login            login form of all pages (tabs "Граждане РФ, ИП" / "Юридические лица"); accounts
 *                          of logins.properties (login=TYPE=password), a session cookie on success
 *        /pgu/personcab    personal cabinet: menu and the user's orders
 *        /pgu/catalog      catalog: region chooser, departments, agencies, services (form-server and PGU)
 *        /pgu/catalog/ID   a service's description with "Получить услугу"
 *        /service/...      a form-server service form (SF_SERVICES): draft dialog, steps, preview;
 *                          POST places the order and answers with its info page
 *        /order/NUMBER     order info page ("Информация по заявлению")
 *
 * Run from the project root: java stubs/PortalServer.java [address] [port]   (default 127.0.0.1 8180)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        routes.put("/login", PortalServer::loginPage);
        routes.put("/pgu/personcab", PortalServer::personcabPage);
        routes.put("/pgu/catalog", PortalServer::catalogPage);
        routes.put("/pgu/catalog/", PortalServer::catalogServicePage);
        routes.put("/service/", PortalServer::sfServicePage);
        routes.put("/order/", PortalServer::orderPage);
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

    static {
        routes.put("/pgu-services/", PortalServer::pguServicePage);
        routes.put("/pgu-upload", PortalServer::pguUpload);
        routes.put("/pgu-orders/", PortalServer::pguOrderPage);
        // Seeded: citizen1 has a draft of each service, so their forms open with the draft choice.
        new PguOrder("citizen1", "74");
        new PguOrder("citizen1", "1001");
    }

    /** GET /pgu-services/ID[?new=1|?draft=N]: login, then the draft choice or the form of a draft. */
    static Response pguServicePage(Request request) throws IOException {
        String serviceId = request.path().substring("/pgu-services/".length());
        PguService service = PGU_SERVICES.get(serviceId);
        if (service == null) return notFound(request);
        String user = user(request);
        if (user == null) return toLogin(request);
        PguOrder order = pguOrder(user, request.params().get("draft"));
        if (order == null && !request.params().containsKey("new")) {
            StringBuilder drafts = new StringBuilder();
            for (PguOrder draft : pguOrders.values()) {
                if (draft.login.equals(user) && draft.serviceId.equals(serviceId) && draft.status.equals("Черновик")) {
                    drafts.append("<li data-href=\"").append(request.path()).append("?draft=").append(draft.id).append("\">Черновик № ")
                            .append(draft.id).append(" от ").append(draft.created.format(DATE)).append("</li>\n");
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
        PguOrder order = pguOrder(user(request), p.get("order"));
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
        String user = user(request);
        if (user == null) return toLogin(request);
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
            return redirect("/pgu-orders/" + order.id + "/result");
        }
        if (action.equals("cancel") && post) {
            if (order.status.equals("Отправлено в ведомство")) {
                order.status = "Отменено";
                order.changed = LocalDateTime.now();
                order.comment = "Отменено по запросу заявителя " + order.changed.format(DATE);
            }
            return new Response(200, order.status);
        }
        if (action.equals("result") && !order.status.equals("Черновик")) {
            return new Response(200, layout(service.name(), render("pgu-result.html", Map.of("orderId", String.valueOf(order.id)))));
        }
        if (!action.isEmpty()) return notFound(request);
        Map<String, String> values = new HashMap<>(Map.of("orderId", String.valueOf(order.id), "service", service.name(),
                "department", service.department(), "status", order.status, "comment", order.comment,
                "created", order.created.format(DATE), "changed", order.changed.format(DATE),
                "delivered", order.delivered == null ? "" : order.delivered.format(DATE)));
        values.put("cancelDisplay", order.status.equals("Отправлено в ведомство") ? "inline" : "none");
        return new Response(200, layout("Информация по заявлению", render("pgu-order.html", values)));
    }

    // ---------------------------------------------------------------- login, personal cabinet, orders

    /** Accounts as the suites read them from logins.properties (login=TYPE=password): login -> {TYPE, password}. */
    static final Map<String, String[]> ACCOUNTS = accounts(Path.of("logins.properties"));
    /** Session cookie -> login. */
    static final Map<String, String> SESSIONS = new HashMap<>();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /** An order as its info page shows it; a service places one through placeOrder. */
    record Order(String number, String login, String created, String changed, String delivered, String service,
                 String department, String status, String comment, Map<String, String> data) {}

    /** Orders by number, in the order they were placed. */
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** The portal's order numbers (a service may hand out its own, see SfService.numbers). */
    static long nextOrderNumber = 100000001;

    static Map<String, String[]> accounts(Path file) {
        Map<String, String[]> accounts = new HashMap<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("=", 3);
                if (parts.length == 3 && !line.startsWith("#")) accounts.put(parts[0], new String[] {parts[1], parts[2]});
            }
        } catch (IOException e) {
            System.out.println("PortalServer: " + file + " not read, no accounts");
        }
        return accounts;
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** The login of the request's session, or null. */
    static String user(Request request) {
        String session = request.cookies().get("session");
        return session == null ? null : SESSIONS.get(session);
    }

    static Response redirect(String location) {
        Response response = new Response(303, "");
        response.headers().put("Location", location);
        return response;
    }

    static Response toLogin(Request request) {
        return redirect("/login?back=" + URLEncoder.encode(request.path(), StandardCharsets.UTF_8));
    }

    /** Places an order of login (changed and delivered now) and returns it. */
    static Order placeOrder(String number, String login, String created, String service, String department,
                            String status, String comment, Map<String, String> data) {
        String now = now();
        Order order = new Order(number, login, created, now, now, service, department, status, comment, data);
        ORDERS.put(number, order);
        return order;
    }

    /** GET: the login form; POST: the account must exist under the chosen tab (usertype) with that password. */
    static Response loginPage(Request request) throws IOException {
        if (!request.path().equals("/login")) return notFound(request);
        String back = request.params().getOrDefault("back", "/pgu/personcab");
        if (!back.startsWith("/")) back = "/pgu/personcab";
        String username = request.params().getOrDefault("username", "");
        String error = "";
        if (request.method().equals("POST")) {
            String[] account = ACCOUNTS.get(username);
            if (account != null && account[0].equals(request.params().get("usertype"))
                    && account[1].equals(request.params().get("password"))) {
                String session = UUID.randomUUID().toString();
                SESSIONS.put(session, username);
                Response response = redirect(back);
                response.headers().put("Set-Cookie", "session=" + session + "; Path=/");
                return response;
            }
            error = "Введено неверное имя пользователя или пароль.";
        }
        return new Response(200, layout("Вход в личный кабинет",
                render("login.html", Map.of("back", back, "username", username, "error", error))));
    }

    /** Header menu of the cabinet and catalog pages. */
    static String menu(String login) throws IOException {
        String user = login == null ? "" : "<a class=\"surname-link surname\" href=\"/pgu/personcab\">" + escape(login) + "</a>";
        return fill(render("menu.html", Map.of()), Map.of("user", user));
    }

    static Response personcabPage(Request request) throws IOException {
        String login = user(request);
        if (login == null) return toLogin(request);
        StringBuilder rows = new StringBuilder();
        for (Order o : ORDERS.values()) {
            if (!o.login().equals(login)) continue;
            rows.append("<tr><td class=\"td-orderId\" onclick=\"location.href='/order/").append(escape(o.number())).append("'\">")
                    .append(escape(o.number())).append("</td><td>").append(escape(o.service())).append("</td><td>")
                    .append(escape(o.status())).append("</td></tr>");
        }
        return new Response(200, layout("Личный кабинет", fill(render("personcab.html", Map.of()),
                Map.of("menu", menu(login), "orders", rows.toString()))));
    }

    /** Order info page: only the user who placed the order sees it. */
    static Response orderPage(Request request) throws IOException {
        String login = user(request);
        if (login == null) return toLogin(request);
        Order o = ORDERS.get(request.path().substring("/order/".length()));
        if (o == null || !o.login().equals(login)) return notFound(request);
        StringBuilder data = new StringBuilder();
        o.data().forEach((label, value) -> data.append("<tr><td>").append(escape(label)).append("</td><td>")
                .append(escape(value)).append("</td></tr>"));
        Map<String, String> values = new HashMap<>(Map.of("number", o.number(), "created", o.created(),
                "changed", o.changed(), "delivered", o.delivered(), "service", o.service(), "department", o.department(),
                "status", o.status(), "comment", o.comment()));
        return new Response(200, layout("Информация по заявлению",
                fill(render("order.html", values), Map.of("data", data.toString()))));
    }

    // ---------------------------------------------------------------- catalog and form-server services

    static final List<String> REGIONS = List.of("г. Москва", "Московская область", "г. Санкт-Петербург");

    /** The catalog's services: the form-server ones, then the PGU ones (forms under /pgu-services/, no agency). */
    static Map<String, SfService> catalog() {
        Map<String, SfService> services = new LinkedHashMap<>(SF_SERVICES);
        PGU_SERVICES.forEach((id, p) -> services.put(id, new SfService(id, "/pgu-services/" + id, p.name(), p.department(), "")));
        return services;
    }

    /** Departments (agencies inside) with their services; the region is the one chosen (cookie). */
    static Response catalogPage(Request request) throws IOException {
        Map<String, Map<String, StringBuilder>> tree = new LinkedHashMap<>();
        for (SfService s : catalog().values()) {
            tree.computeIfAbsent(s.department, k -> new LinkedHashMap<>()).computeIfAbsent("", k -> new StringBuilder());
            tree.get(s.department).computeIfAbsent(s.agency, k -> new StringBuilder()).append("<li><a href=\"/pgu/catalog/")
                    .append(escape(s.id)).append("\">").append(escape(s.name)).append("</a></li>");
        }
        StringBuilder items = new StringBuilder();
        tree.forEach((department, agencies) -> {
            StringBuilder inner = new StringBuilder("<ul>" + agencies.get("") + "</ul>");
            agencies.forEach((agency, services) -> {
                if (!agency.isEmpty()) inner.append(catalogItem(agency, "<ul>" + services + "</ul>"));
            });
            items.append(catalogItem(department, inner.toString()));
        });
        StringBuilder regions = new StringBuilder();
        for (String region : REGIONS) {
            regions.append("<div class=\"region_item\" name=\"").append(escape(region)).append("\">").append(escape(region)).append("</div>");
        }
        String region = URLDecoder.decode(request.cookies().getOrDefault("region", "Российская Федерация"), StandardCharsets.UTF_8);
        return new Response(200, layout("Электронные услуги", fill(render("catalog.html", Map.of("region", region)),
                Map.of("menu", menu(user(request)), "regions", regions.toString(), "items", items.toString()))));
    }

    static String catalogItem(String title, String content) {
        return "<div class=\"catalog-item\"><table><tr><td>" + escape(title) + "</td></tr></table>"
                + "<div class=\"catalog-services\" style=\"display: none;\">" + content + "</div></div>";
    }

    static Response catalogServicePage(Request request) throws IOException {
        SfService s = catalog().get(request.path().substring("/pgu/catalog/".length()));
        if (s == null) return notFound(request);
        return new Response(200, layout(s.name, fill(render("catalog-service.html", Map.of("name", s.name,
                "department", s.department, "agency", s.agency, "url", s.url)), Map.of("menu", menu(user(request))))));
    }

    /** A field of a service form: type as the test descriptions name it (FieldText, Kladr, ...). */
    record SfField(String type, String id, String label, List<String> options, String requiredMessage, String pattern, String patternMessage) {
        SfField required() {
            return required("Поле обязательно для заполнения");
        }

        SfField required(String message) {
            return new SfField(type, id, label, options, message, pattern, patternMessage);
        }

        SfField pattern(String regex, String message) {
            return new SfField(type, id, label, options, requiredMessage, regex, message);
        }
    }

    /** Fields that the button "button" repeats (ids and names of the copies end in _2, _3, ...). */
    record SfClone(String id, String button, List<SfField> fields) {}

    record SfStep(String title, List<Object> rows) {}

    /** A draft: a form opened and not yet submitted. */
    record Draft(String id, String login, String service, String created) {}

    static final Map<String, Draft> DRAFTS = new LinkedHashMap<>();

    /** A form-server service: catalog entry, form, and how the department answers its orders. */
    static final class SfService {
        final String id, url, name, department, agency;
        final List<SfStep> steps = new ArrayList<>();
        String status = "Принято ведомством", comment = "";
        boolean available = true;
        List<String> numbers = List.of();
        int handedOut;

        SfService(String id, String url, String name, String department, String agency) {
            this.id = id;
            this.url = url;
            this.name = name;
            this.department = department;
            this.agency = agency;
        }

        SfService step(String title, Object... rows) {
            steps.add(new SfStep(title, List.of(rows)));
            return this;
        }

        SfService answers(String status, String comment) {
            this.status = status;
            this.comment = comment;
            return this;
        }

        SfService unavailable() {
            available = false;
            return this;
        }

        /** Saved drafts these users hold from before (the draft dialog shows on each opening). */
        SfService drafts(String... logins) {
            for (String login : logins) {
                String id = UUID.randomUUID().toString();
                DRAFTS.put(id, new Draft(id, login, this.id, LocalDateTime.now().minusDays(1).format(DATE)));
            }
            return this;
        }

        /** Order numbers handed out in turn (e.g. orders seeded in the LK database) instead of the portal's. */
        SfService numbers(String... numbers) {
            this.numbers = List.of(numbers);
            return this;
        }

        String nextNumber() {
            return numbers.isEmpty() ? String.valueOf(nextOrderNumber++) : numbers.get(handedOut++ % numbers.size());
        }

        List<SfField> fields() {
            List<SfField> fields = new ArrayList<>();
            for (SfStep step : steps) {
                for (Object row : step.rows()) {
                    if (row instanceof SfClone c) fields.addAll(c.fields());
                    else fields.add((SfField) row);
                }
            }
            return fields;
        }
    }

    static final Map<String, SfService> SF_SERVICES = new LinkedHashMap<>();

    static SfService service(String id, String url, String name, String department, String agency) {
        SfService s = new SfService(id, url, name, department, agency);
        SF_SERVICES.put(id, s);
        return s;
    }

    static SfField field(String type, String id, String label, String... options) {
        return new SfField(type, id, label, List.of(options), null, null, null);
    }

    static SfClone cloneGroup(String id, String button, SfField... fields) {
        return new SfClone(id, button, List.of(fields));
    }

    static final String FILE_TYPES = ".+\\.(pdf|jpg|png)";
    static final String FILE_TYPES_MESSAGE = "Допустимые форматы файла: pdf, jpg, png";

    static {
        service("523", "/service/523", "Назначение ежемесячного пособия на ребенка", "Министерство социального развития", "")
                .step("Сведения о заявителе",
                        field("FieldText", "lastName", "Фамилия").required(),
                        field("FieldText", "firstName", "Имя").required(),
                        field("FieldText", "middleName", "Отчество"),
                        field("FieldTextDate", "birthDate", "Дата рождения").required(),
                        field("FieldText", "snils", "СНИЛС").required()
                                .pattern("\\d{3}-\\d{3}-\\d{3} \\d{2}", "СНИЛС вводится в формате 123-456-789 01"),
                        field("FieldRadio", "gender", "Пол", "Мужской", "Женский").required("Выберите значение"))
                .step("Сведения о детях",
                        cloneGroup("children", "Добавить ребенка",
                                field("FieldText", "childName", "ФИО ребенка").required(),
                                field("FieldTextDate", "childBirthDate", "Дата рождения ребенка").required()));
        service("530", "/service/530", "Выдача лицензии на перевозку пассажиров", "Служба по надзору в сфере транспорта", "")
                .step("Сведения об организации",
                        field("FieldText", "orgName", "Полное наименование организации").required(),
                        field("FieldText", "inn", "ИНН").required().pattern("\\d{10}", "ИНН организации состоит из 10 цифр"),
                        field("FieldDropdown", "licenseType", "Вид лицензии", "Перевозка пассажиров автобусами",
                                "Перевозка пассажиров легковым такси", "Перевозка детей").required(),
                        field("FieldDropdown", "transportKind", "Вид перевозок", "Регулярные перевозки",
                                "Перевозки по заказу", "Перевозки для собственных нужд"),
                        field("FieldCheckbox", "agree", "Согласие на обработку персональных данных").required("Необходимо дать согласие"))
                .step("Документы",
                        field("FieldUpload", "charter", "Устав организации").required("Необходимо приложить файл")
                                .pattern(FILE_TYPES, FILE_TYPES_MESSAGE),
                        field("FieldUpload", "proxy", "Доверенность представителя").pattern(FILE_TYPES, FILE_TYPES_MESSAGE))
                .answers("Зарегистрировано", "Лицензия будет готова в течение 10 рабочих дней")
                .drafts("company1");
        service("999", "/service/999", "Запись на личный прием", "Управление по работе с обращениями граждан", "")
                .step("Обращение",
                        field("FieldDropdownHierarchic", "office", "Место приема", "Центральный округ",
                                "Центральный округ/Тверской район", "Центральный округ/Пресненский район",
                                "Северный округ", "Северный округ/Район Аэропорт").required(),
                        field("FieldTextDate", "visitDate", "Желаемая дата приема").required(),
                        field("FieldTextArea", "reason", "Суть обращения").required(),
                        field("FieldTextArea", "extra", "Дополнительные сведения"),
                        field("FieldCheckbox", "notifyEmail", "Уведомлять по электронной почте"))
                .answers("Исполнено", "Прием назначен, приглашение направлено в личный кабинет");
        service("668", "/service/668/10001507655", "Согласование проведения огневых работ",
                "Служба по чрезвычайным ситуациям", "Главное управление по г. Москве")
                .step("Сведения об объекте",
                        field("FieldRadio", "objectType", "Тип объекта", "Жилое здание", "Нежилое здание", "Сооружение").required("Выберите значение"),
                        field("Kladr", "objectAddress", "Адрес объекта").required(),
                        field("FieldRadio", "worksKind", "Вид работ", "Сварочные работы", "Резка металла", "Пайка").required("Выберите значение"))
                .step("Место проведения работ",
                        field("Kladr", "worksAddress", "Адрес места проведения работ").required(),
                        field("FieldTextDate", "worksDate", "Дата начала работ").required())
                .answers("Отправлено в ведомство", "");
        service("521", "/service/521", "Выдача разрешения на добычу охотничьих ресурсов", "Министерство природных ресурсов", "")
                .step("Сведения о разрешении",
                        field("FieldRadio", "huntingType", "Вид охоты", "Промысловая охота",
                                "Любительская и спортивная охота", "Охота в научных целях").required("Выберите вид охоты"),
                        field("FieldDropdown", "resource", "Вид охотничьих ресурсов", "Лось", "Кабан", "Косуля", "Утка").required(),
                        field("FieldText", "ticket", "Номер охотничьего билета").required(),
                        field("FieldCheckbox", "rulesKnown", "Ознакомлен с правилами охоты").required("Необходимо подтвердить ознакомление с правилами"),
                        field("FieldCheckbox", "inPerson", "Получить разрешение лично"));
        service("72160", "/service/72160", "Государственная регистрация права собственности", "Служба государственной регистрации", "")
                .step("Объект недвижимости",
                        field("FieldDropdown", "objectKind", "Вид объекта", "Квартира", "Жилой дом", "Земельный участок",
                                "Нежилое помещение").required(),
                        field("Kladr", "objectAddress", "Адрес объекта").required())
                .step("Правообладатели",
                        cloneGroup("owners", "Добавить правообладателя",
                                field("FieldText", "ownerName", "ФИО правообладателя").required(),
                                field("FieldRadio", "ownerRight", "Вид права", "Собственность", "Общая долевая собственность",
                                        "Общая совместная собственность").required("Выберите значение"),
                                field("FieldDropdown", "ownerDoc", "Документ, удостоверяющий личность", "Паспорт гражданина",
                                        "Временное удостоверение личности", "Свидетельство о рождении").required(),
                                field("FieldTextArea", "ownerBasis", "Основание возникновения права"),
                                field("FieldCheckbox", "ownerApplicant", "Правообладатель является заявителем"),
                                field("FieldUpload", "ownerScan", "Копия документа").required("Необходимо приложить файл")
                                        .pattern(FILE_TYPES, FILE_TYPES_MESSAGE),
                                field("FieldUploadPhoto", "ownerPhoto", "Фотография правообладателя").required("Необходимо приложить фото"),
                                field("FieldDropdownMultiLevel", "ownerOffice", "Место регистрации права", "г. Москва/Тверской район",
                                        "г. Москва/Пресненский район", "г. Санкт-Петербург/Центральный район",
                                        "г. Санкт-Петербург/Адмиралтейский район").required()))
                .answers("Принято от заявителя", "");
        service("664", "/service/664", "Зачисление в общеобразовательное учреждение", "Министерство образования", "")
                .step("Сведения о ребенке",
                        field("FieldText", "childFullName", "ФИО ребенка").required(),
                        field("FieldTextDate", "childBirth", "Дата рождения").required(),
                        field("FieldDropdown", "school", "Образовательное учреждение", "Школа № 1", "Школа № 17",
                                "Гимназия № 5", "Лицей № 2").required(),
                        field("FieldDropdown", "grade", "Класс", "1 класс", "2 класс", "5 класс", "10 класс").required())
                .step("Документы",
                        field("FieldUpload", "birthCertificate", "Свидетельство о рождении").required("Необходимо приложить файл")
                                .pattern(FILE_TYPES, FILE_TYPES_MESSAGE),
                        field("FieldUpload", "residence", "Документ о регистрации по месту жительства").pattern(FILE_TYPES, FILE_TYPES_MESSAGE))
                .answers("Заявление рассматривается", "Результат будет направлен в личный кабинет");
        // the department refuses; its orders get the number seeded in LK.sc_queue_log (stubs/portal-db.sql)
        service("701", "/service/701", "Компенсация расходов на оплату жилья", "Министерство социального развития", "")
                .step("Сведения о заявителе",
                        field("FieldText", "applicantName", "ФИО заявителя").required(),
                        field("FieldText", "account", "Номер лицевого счета").required())
                .answers("Отказ", "Ведомство отклонило запрос: неверный формат сведений")
                .numbers("7001");
        service("702", "/service/702", "Выдача охотничьего билета", "Министерство природных ресурсов", "")
                .step("Сведения о заявителе", field("FieldText", "applicantName", "ФИО заявителя").required())
                .unavailable();
    }

    /** GET: the form (each opening starts a draft; earlier drafts bring up the draft dialog); POST: places the order. */
    static Response sfServicePage(Request request) throws IOException {
        SfService s = null;
        for (SfService candidate : SF_SERVICES.values()) {
            if (candidate.url.equals(request.path())) s = candidate;
        }
        if (s == null) return notFound(request);
        String login = user(request);
        if (login == null) return toLogin(request);
        if (request.method().equals("POST")) return sfSubmit(s, login, request.params());
        StringBuilder drafts = new StringBuilder();
        for (Draft d : DRAFTS.values()) {
            if (d.login().equals(login) && d.service().equals(s.id)) drafts.append("<li>Черновик от ").append(escape(d.created())).append("</li>");
        }
        Draft draft = new Draft(UUID.randomUUID().toString(), login, s.id, now());
        if (s.available) DRAFTS.put(draft.id(), draft);
        Map<String, String> snippets = snippets("sf-fields.html");
        StringBuilder menu = new StringBuilder(), steps = new StringBuilder();
        for (SfStep step : s.steps) {
            menu.append("<td class=\"PGU-FormStepMenuItem\"><div>").append(escape(step.title())).append("</div></td>");
            steps.append("<div class=\"PGU-FormStep\" style=\"display: none;\"><div class=\"PGU-Panel\"><h3>")
                    .append(escape(step.title())).append("</h3>");
            for (Object row : step.rows()) {
                if (row instanceof SfClone c) {
                    steps.append("<div class=\"PGU-Row PGU-CloneGroup\" data-group=\"").append(c.id()).append("\">");
                    for (SfField f : c.fields()) steps.append(sfField(f, snippets));
                    steps.append("</div><div class=\"PGU-Row\" data-group=\"").append(c.id())
                            .append("\"><div id=\"").append(c.id()).append("\" class=\"PGU-Panel-cloneButton PGU-CloneButton\"><span>").append(escape(c.button())).append("</span></div></div>");
                } else {
                    steps.append("<div class=\"PGU-Row\">").append(sfField((SfField) row, snippets)).append("</div>");
                }
            }
            steps.append("</div></div>");
        }
        String page = render("sf-form.html", Map.of("name", s.name, "department", s.department, "draftId", draft.id(),
                "available", String.valueOf(s.available), "hasDrafts", String.valueOf(drafts.length() > 0)));
        return new Response(200, layout(s.name, fill(page, Map.of("drafts", drafts.toString(), "stepMenu", menu.toString(),
                "steps", steps.toString(), "script", Files.readString(PAGES.resolve("sf-form.js"))))));
    }

    /** The field's markup from sf-fields.html, with its checks as data- attributes for sf-form.js. */
    static String sfField(SfField f, Map<String, String> snippets) {
        String pattern = f.pattern(), message = f.patternMessage();
        if (f.type().equals("FieldTextDate") && pattern == null) {
            pattern = "\\d{2}\\.\\d{2}\\.\\d{4}";
            message = "Дата вводится в формате ДД.ММ.ГГГГ";
        }
        String rules = (f.requiredMessage() == null ? "" : " data-required=\"" + escape(f.requiredMessage()) + "\"")
                + (pattern == null ? "" : " data-pattern=\"" + escape(pattern) + "\" data-pattern-message=\"" + escape(message) + "\"");
        StringBuilder options = new StringBuilder();
        for (String option : f.options()) {
            String[] levels = option.split("/");
            options.append(fill(snippets.getOrDefault(f.type() + " option", ""), Map.of("option", escape(levels[levels.length - 1]),
                    "value", escape(String.join(" / ", levels)), "indent", String.valueOf(8 + 20 * (levels.length - 1)))));
        }
        return fill(snippets.get(f.type()), Map.of("id", escape(f.id()), "label", escape(f.label()), "rules", rules,
                "options", options.toString()));
    }

    /** Parts of a page file, each after a line "<!-- NAME -->". */
    static Map<String, String> snippets(String file) throws IOException {
        Map<String, String> snippets = new HashMap<>();
        Matcher m = Pattern.compile("<!-- ([\\w ]+) -->\\n(.*?)(?=\\n<!-- |\\s*$)", Pattern.DOTALL).matcher(Files.readString(PAGES.resolve(file)));
        while (m.find()) snippets.put(m.group(1), m.group(2));
        return snippets;
    }

    /** Places the order from the fields sent (clones as "Label (2)"), numbered and answered as the service says. */
    static Response sfSubmit(SfService s, String login, Map<String, String> params) {
        Draft draft = DRAFTS.remove(params.getOrDefault("draftId", ""));
        Map<String, String> data = new LinkedHashMap<>();
        for (SfField f : s.fields()) {
            for (int n = 1; params.containsKey(n == 1 ? f.id() : f.id() + "_" + n); n++) {
                String value = params.get(n == 1 ? f.id() : f.id() + "_" + n);
                if (f.type().equals("FieldCheckbox")) value = value.equals("true") ? "Да" : "Нет";
                data.put(n == 1 ? f.label() : f.label() + " (" + n + ")", value);
            }
        }
        Order order = placeOrder(s.nextNumber(), login, draft == null ? now() : draft.created(), s.name, s.department,
                s.status, s.comment, data);
        return redirect("/order/" + order.number());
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
