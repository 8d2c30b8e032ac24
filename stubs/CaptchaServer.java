/*
 * Stand-in for the identity service's captcha web service (wsdl-host.example) that the JAX-WS client
 * ru.pelrano.idecs.identityservice.ws.common.captcha.CaptchaService_Service calls. Not the real
 * service: it serves the service's WSDL at /identityservice/CaptchaService?wsdl (service
 * CaptchaService, port RegisterServiceSOAP, document/literal) and answers generateCaptcha (a random
 * text under a new id), findCaptcha (the text kept under an id) and validateCaptcha (a guess against
 * it), filling the error element (code, message) on failure. Captchas are kept in memory.
 *
 * Run: java stubs/CaptchaServer.java [address] [port]   (default 127.0.0.4 80, see stubs/hosts)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CaptchaServer {
    static final String PATH = "/identityservice/CaptchaService";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/";
    static final String TYPES = "http://idecs.pelrano.ru/identityservice/ws/types/";
    static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final SecureRandom random = new SecureRandom();
    static final AtomicLong ids = new AtomicLong(100);
    static final Map<Long, String> captchas = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.4";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext(PATH, CaptchaServer::handle);
        server.start();
        System.out.println("CaptchaServer on " + address + ":" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        if ("GET".equals(ex.getRequestMethod()) && "wsdl".equalsIgnoreCase(ex.getRequestURI().getQuery())) {
            reply = wsdl("http://" + ex.getRequestHeaders().getFirst("Host") + PATH);
        } else {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
                Element request = child(child(envelope, "Body"), null);
                if (request == null || !NS.equals(request.getNamespaceURI())) throw new IllegalArgumentException("no captcha request");
                reply = answer(request.getLocalName(), request);
            } catch (Exception e) {
                status = 500;
                reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e.getMessage() + "</faultstring></soap:Fault>";
            }
            reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + reply
                    + "</soap:Body></soap:Envelope>";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String answer(String operation, Element request) {
        String body;
        String error = "";
        switch (operation) {
            case "generateCaptchaRequest": {
                String text = text(request, "length");
                int length = text == null ? 6 : Integer.parseInt(text);
                if (length < 1 || length > 20) {
                    body = "";
                    error = error(1, "length must be 1..20");
                } else {
                    StringBuilder captcha = new StringBuilder();
                    for (int i = 0; i < length; i++) captcha.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
                    long id = ids.incrementAndGet();
                    captchas.put(id, captcha.toString());
                    body = "<captcha>" + captcha + "</captcha><captchaId>" + id + "</captchaId>";
                }
                break;
            }
            case "findCaptchaRequest": {
                String captcha = captchas.get(id(request));
                body = captcha == null ? "" : "<captcha>" + captcha + "</captcha>";
                if (captcha == null) error = error(2, "captcha not found");
                break;
            }
            case "validateCaptchaRequest": {
                String captcha = captchas.get(id(request));
                boolean valid = captcha != null && captcha.equalsIgnoreCase(String.valueOf(text(request, "captcha")));
                body = "<validateResult>" + valid + "</validateResult>";
                if (captcha == null) error = error(2, "captcha not found");
                else if (!valid) error = error(3, "captcha does not match");
                break;
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
        String response = operation.replace("Request", "Response");
        return "<c:" + response + " xmlns:c=\"" + NS + "\" xmlns:t=\"" + TYPES + "\">" + body + "<error>" + error + "</error></c:"
                + response + ">";
    }

    static String error(int code, String message) {
        return "<t:code>" + code + "</t:code><t:message>" + message + "</t:message>";
    }

    static Long id(Element request) {
        String text = text(request, "captchaId");
        return text == null ? null : Long.valueOf(text);
    }

    /** text of the request's child element (unqualified, as the client's package-info leaves them), or null */
    static String text(Element request, String name) {
        Element e = child(request, name);
        return e == null ? null : e.getTextContent().trim();
    }

    static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    static String wsdl(String address) {
        StringBuilder types = new StringBuilder();
        StringBuilder messages = new StringBuilder();
        StringBuilder portType = new StringBuilder();
        StringBuilder binding = new StringBuilder();
        String[][] operations = {
                {"generateCaptcha", "<xsd:element name=\"length\" type=\"xsd:short\" minOccurs=\"0\"/>",
                        "<xsd:element name=\"captcha\" type=\"xsd:string\" minOccurs=\"0\"/><xsd:element name=\"captchaId\" type=\"xsd:long\" minOccurs=\"0\"/>"},
                {"findCaptcha", "<xsd:element name=\"captchaId\" type=\"xsd:long\" minOccurs=\"0\"/>",
                        "<xsd:element name=\"captcha\" type=\"xsd:string\" minOccurs=\"0\"/>"},
                {"validateCaptcha", "<xsd:element name=\"captchaId\" type=\"xsd:long\" minOccurs=\"0\"/><xsd:element name=\"captcha\" type=\"xsd:string\" minOccurs=\"0\"/>",
                        "<xsd:element name=\"validateResult\" type=\"xsd:boolean\" minOccurs=\"0\"/>"}};
        for (String[] op : operations) {
            String name = op[0], type = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            types.append("<xsd:complexType name=\"").append(type).append("Request\"><xsd:sequence>").append(op[1])
                    .append("</xsd:sequence></xsd:complexType>")
                    .append("<xsd:complexType name=\"").append(type).append("Response\"><xsd:sequence>").append(op[2])
                    .append("<xsd:element name=\"error\" type=\"t:Error\"/></xsd:sequence></xsd:complexType>")
                    .append("<xsd:element name=\"").append(name).append("Request\" type=\"tns:").append(type).append("Request\"/>")
                    .append("<xsd:element name=\"").append(name).append("Response\" type=\"tns:").append(type).append("Response\"/>");
            for (String dir : new String[] {"Request", "Response"}) {
                messages.append("<wsdl:message name=\"").append(name).append(dir).append("\"><wsdl:part name=\"").append(name).append(dir)
                        .append("\" element=\"tns:").append(name).append(dir).append("\"/></wsdl:message>");
            }
            portType.append("<wsdl:operation name=\"").append(name).append("\"><wsdl:input message=\"tns:").append(name)
                    .append("Request\"/><wsdl:output message=\"tns:").append(name).append("Response\"/></wsdl:operation>");
            binding.append("<wsdl:operation name=\"").append(name).append("\"><soap:operation soapAction=\"").append(name)
                    .append("\"/><wsdl:input><soap:body use=\"literal\"/></wsdl:input><wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<wsdl:definitions name=\"CaptchaService\" targetNamespace=\"" + NS + "\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:tns=\"" + NS + "\" xmlns:t=\"" + TYPES + "\">"
                + "<wsdl:types>"
                + "<xsd:schema targetNamespace=\"" + TYPES + "\" elementFormDefault=\"qualified\"><xsd:complexType name=\"Error\"><xsd:sequence>"
                + "<xsd:element name=\"code\" type=\"xsd:int\" minOccurs=\"0\"/><xsd:element name=\"message\" type=\"xsd:string\" minOccurs=\"0\"/>"
                + "</xsd:sequence></xsd:complexType></xsd:schema>"
                + "<xsd:schema targetNamespace=\"" + NS + "\"><xsd:import namespace=\"" + TYPES + "\"/>" + types + "</xsd:schema>"
                + "</wsdl:types>" + messages
                + "<wsdl:portType name=\"CaptchaService\">" + portType + "</wsdl:portType>"
                + "<wsdl:binding name=\"RegisterServiceSOAPBinding\" type=\"tns:CaptchaService\">"
                + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + binding + "</wsdl:binding>"
                + "<wsdl:service name=\"CaptchaService\"><wsdl:port name=\"RegisterServiceSOAP\" binding=\"tns:RegisterServiceSOAPBinding\">"
                + "<soap:address location=\"" + address + "\"/></wsdl:port></wsdl:service>"
                + "</wsdl:definitions>";
    }
}
