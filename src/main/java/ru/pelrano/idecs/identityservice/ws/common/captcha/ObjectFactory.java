package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB scans this registry to find the root elements and types of the captcha namespace;
 * CaptchaService lists it in XmlSeeAlso.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Local names start with a lower-case letter (findCaptchaRequest), unlike the type names, and
     * must match the element names used on CaptchaService exactly.
     */
    private final static QName _FindCaptchaRequest_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "findCaptchaRequest");
    private final static QName _ValidateCaptchaResponse_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "validateCaptchaResponse");
    private final static QName _GenerateCaptchaRequest_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "generateCaptchaRequest");
    private final static QName _GenerateCaptchaResponse_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "generateCaptchaResponse");
    private final static QName _ValidateCaptchaRequest_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "validateCaptchaRequest");
    private final static QName _FindCaptchaResponse_QNAME = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "findCaptchaResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.pelrano.idecs.identityservice.ws.common.captcha
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FindCaptchaRequest }
     * 
     */
    public FindCaptchaRequest createFindCaptchaRequest() {
        return new FindCaptchaRequest();
    }

    /**
     * Create an instance of {@link FindCaptchaResponse }
     * 
     */
    public FindCaptchaResponse createFindCaptchaResponse() {
        return new FindCaptchaResponse();
    }

    /**
     * Create an instance of {@link ValidateCaptchaRequest }
     * 
     */
    public ValidateCaptchaRequest createValidateCaptchaRequest() {
        return new ValidateCaptchaRequest();
    }

    /**
     * Create an instance of {@link GenerateCaptchaResponse }
     * 
     */
    public GenerateCaptchaResponse createGenerateCaptchaResponse() {
        return new GenerateCaptchaResponse();
    }

    /**
     * Create an instance of {@link GenerateCaptchaRequest }
     * 
     */
    public GenerateCaptchaRequest createGenerateCaptchaRequest() {
        return new GenerateCaptchaRequest();
    }

    /**
     * Create an instance of {@link ValidateCaptchaResponse }
     * 
     */
    public ValidateCaptchaResponse createValidateCaptchaResponse() {
        return new ValidateCaptchaResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FindCaptchaRequest }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "findCaptchaRequest")
    public JAXBElement<FindCaptchaRequest> createFindCaptchaRequest(FindCaptchaRequest value) {
        // Passing null as scope makes this a global element declaration. Use this wrapper when
        // marshalling a bare FindCaptchaRequest, since the class carries no XmlRootElement of its
        // own.
        return new JAXBElement<FindCaptchaRequest>(_FindCaptchaRequest_QNAME, FindCaptchaRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ValidateCaptchaResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "validateCaptchaResponse")
    public JAXBElement<ValidateCaptchaResponse> createValidateCaptchaResponse(ValidateCaptchaResponse value) {
        // Each factory method pairs one QName with one type; if they are mismatched, the wrong
        // element name is written with no error raised.
        return new JAXBElement<ValidateCaptchaResponse>(_ValidateCaptchaResponse_QNAME, ValidateCaptchaResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateCaptchaRequest }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "generateCaptchaRequest")
    public JAXBElement<GenerateCaptchaRequest> createGenerateCaptchaRequest(GenerateCaptchaRequest value) {
        // A null value still yields an element wrapper, marked nil when it is marshalled.
        return new JAXBElement<GenerateCaptchaRequest>(_GenerateCaptchaRequest_QNAME, GenerateCaptchaRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateCaptchaResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "generateCaptchaResponse")
    public JAXBElement<GenerateCaptchaResponse> createGenerateCaptchaResponse(GenerateCaptchaResponse value) {
        // Same scheme as the other factory methods: global scope, fixed QName, declared class.
        return new JAXBElement<GenerateCaptchaResponse>(_GenerateCaptchaResponse_QNAME, GenerateCaptchaResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ValidateCaptchaRequest }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "validateCaptchaRequest")
    public JAXBElement<ValidateCaptchaRequest> createValidateCaptchaRequest(ValidateCaptchaRequest value) {
        // Wraps a request whose captchaId and captcha are both optional; the server receives
        // whatever is set.
        return new JAXBElement<ValidateCaptchaRequest>(_ValidateCaptchaRequest_QNAME, ValidateCaptchaRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FindCaptchaResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "findCaptchaResponse")
    public JAXBElement<FindCaptchaResponse> createFindCaptchaResponse(FindCaptchaResponse value) {
        // The last root element; all six request and response elements are declared here and
        // nowhere else.
        return new JAXBElement<FindCaptchaResponse>(_FindCaptchaResponse_QNAME, FindCaptchaResponse.class, null, value);
    }

}
