/*
 * Stand-in for the portal back end's SOAP services (backend-test.example, balancer-a/b.example) that
 * autotest.core.util.SoapAdapter calls: the config service, the order event service (SMEV
 * envelopes), the file storage and the service inspector. Not the real services: it reads each
 * envelope and answers from what it holds in memory, seeded at start: config parameters, orders
 * 1001-1003 (their events), stored files, services and their lock state.
 *
 * Run: java stubs/BackendServer.java [address] [port]   (default 127.0.0.3 80, see stubs/hosts)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackendServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String CONFIG_NS = "http://idecs.atc.ru/config/ws/";
    static final String EVENT_NS = "http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/";
    static final String STORAGE_NS = "http://idecs.pelrano.ru/storageservice/ws/common/data/";
    static final String INSPECTOR_NS = "http://idecs.atc.ru/serviceinspector/ws/";
    static final Set<String> LOCK_REASONS = Set.of("ACCESS_DENIED_BY_ADMIN", "ACCESS_DENIED_BY_SYSTEM",
            "ACCESS_DENIED_BY_STATE_ORGANIZATION");

    static final Map<String, String> config = new ConcurrentHashMap<>(Map.of(
            "upload.max.size", "5242880", "captcha.enabled", "true", "support.email", "support@portal-test.example"));
    /** order id -> events received, as "kind: details" */
    static final Map<String, List<String>> orders = new ConcurrentHashMap<>();
    /** uddiKey -> state code (ACCESS_GRANTED or the lock reason) */
    static final Map<String, String> services = new ConcurrentHashMap<>();
    /** objectType/objectId -> stored file names */
    static final Map<String, List<String>> files = new ConcurrentHashMap<>();
    static final AtomicLong fileIds = new AtomicLong(5000);

    public static void main(String[] args) throws IOException {
        for (String id : new String[] {"1001", "1002", "1003"}) orders.put(id, new ArrayList<>());
        for (String key : new String[] {"uddi:service-100", "uddi:service-101"}) services.put(key, "ACCESS_GRANTED");
        String address = args.length > 0 ? args[0] : "127.0.0.3";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("BackendServer on " + address + ":" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            Element request = firstChild(parse(ex.getRequestBody().readAllBytes()), ENV, "Body");
            request = request == null ? null : firstChild(request, null, null);
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod()) || request == null) throw new IllegalArgumentException("no SOAP request");
            String name = request.getLocalName();
            if (path.equals("/config/ws/ConfigService") && name.equals("getStrParameterRequest")) reply = config(request);
            else if (path.equals("/orderprocessing/ws/EventServiceV25") && name.equals("pushEventRequest")) reply = event(request);
            else if (path.equals("/storage/DataService") && name.equals("saveFileDataRequest")) reply = saveFile(request);
            else if (path.equals("/config/ws/ServiceInspector") && name.equals("lockServiceRequest")) reply = lock(request);
            else if (path.equals("/config/ws/ServiceInspector") && name.equals("unlockServiceRequest")) reply = unlock(request);
            else throw new IllegalArgumentException("unknown operation " + name + " at " + path);
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String config(Element request) {
        String name = text(request, "name");
        String value = config.get(name);
        if (value == null) throw new IllegalArgumentException("parameter " + name + " not found");
        return "<ns2:getStrParameterResponse xmlns:ns2=\"" + CONFIG_NS + "\"><value>" + escape(value)
                + "</value></ns2:getStrParameterResponse>";
    }

    static String event(Element request) {
        String orderId = text(request, "orderId");
        Element event = firstChild(descendant(request, "event"), null, null);
        int code = 0;
        String message = "OK";
        List<String> events = orders.get(orderId);
        if (events == null) {
            code = 2;
            message = "order " + orderId + " not found";
        } else if (event == null) {
            code = 1;
            message = "no event";
        } else {
            String details;
            switch (event.getLocalName()) {
                case "orderStatusEvent": details = "status " + text(event, "techCode"); break;
                case "textMessageEvent": details = "text"; break;
                case "infoEvent": details = "info " + text(event, "code"); break;
                case "paymentStatusEvent": details = "payment " + text(event, "status") + " " + text(event, "uin"); break;
                default: details = null;
            }
            String binary = text(request, "BinaryData");
            if (details == null) {
                code = 1;
                message = "unknown event " + event.getLocalName();
            } else {
                if (!binary.isEmpty()) details += ", signed file of " + Base64.getMimeDecoder().decode(binary).length + " bytes";
                details += ": " + text(request, "eventComment") + " (" + text(request, "eventAuthor") + ")";
                events.add(details);
                System.out.println("order " + orderId + " " + details);
            }
        }
        return "<ns2:pushEventResponse xmlns:ns2=\"" + EVENT_NS + "\"><ns2:errorCode>" + code + "</ns2:errorCode><ns2:errorMessage>"
                + escape(message) + "</ns2:errorMessage></ns2:pushEventResponse>";
    }

    static String saveFile(Element request) {
        String fileName = text(request, "fileName");
        byte[] data = Base64.getMimeDecoder().decode(text(request, "data"));
        int code = 0;
        String fileId = "";
        if (text(request, "authToken").isEmpty()) code = 3;
        else if (fileName.isEmpty() || data.length == 0) code = 1;
        else {
            fileId = String.valueOf(fileIds.incrementAndGet());
            String object = text(request, "objectType") + "/" + text(request, "objectId");
            files.computeIfAbsent(object, k -> new ArrayList<>()).add(fileName);
            System.out.println("stored " + fileName + " (" + data.length + " bytes, " + text(request, "mnemonic") + ") for " + object);
        }
        return "<ns2:saveFileDataResponse xmlns:ns2=\"" + STORAGE_NS + "\"><ns2:errorCode>" + code + "</ns2:errorCode><ns2:fileId>"
                + fileId + "</ns2:fileId></ns2:saveFileDataResponse>";
    }

    static String lock(Element request) {
        String key = text(request, "uddiKey");
        String reason = text(request, "blockReason");
        String code = !services.containsKey(key) ? "2" : !LOCK_REASONS.contains(reason) ? "1" : "0";
        if (code.equals("0")) {
            services.put(key, reason);
            NodeList texts = request.getElementsByTagNameNS("*", "message");
            for (int i = 0; i < texts.getLength(); i++) System.out.println(key + " locked (" + reason + "): " + texts.item(i).getTextContent());
        }
        return inspectorReply("lockServiceResponse", code);
    }

    static String unlock(Element request) {
        String key = text(request, "uddiKey");
        String code = services.replace(key, "ACCESS_GRANTED") == null ? "2" : "0";
        if (code.equals("0")) System.out.println(key + " unlocked");
        return inspectorReply("unlockServiceResponse", code);
    }

    static String inspectorReply(String name, String code) {
        return "<ns2:" + name + " xmlns:ns2=\"" + INSPECTOR_NS + "\"><code>" + code + "</code></ns2:" + name + ">";
    }

    static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** first child element, of that namespace and local name when given */
    static Element firstChild(Element parent, String ns, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || (name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())))) return (Element) n;
        }
        return null;
    }

    static Element descendant(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Element parent, String name) {
        Element e = descendant(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
