/*
 * Builds JAX-WS client proxies for the captcha service. The WSDL address is fixed once in a static
 * block, and the no-argument constructor uses it, while the other constructors take another WSDL
 * address or service name. After construction, getRegisterServiceSOAP returns a CaptchaService
 * proxy bound to the RegisterServiceSOAP port, on which the operations are called.
 */
package ru.pelrano.idecs.identityservice.ws.common.captcha;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "CaptchaService", wsdlLocation = "http://wsdl-host.example/identityservice/CaptchaService?wsdl", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/")
public class CaptchaService_Service
    extends Service
{

    /**
     * Stays null when the built-in address cannot be parsed.
     */
    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "CaptchaService");
    /**
     * Port name used by both getters; it differs from the service name.
     */
    public final static QName RegisterServiceSOAP = new QName("http://idecs.pelrano.ru/identityservice/ws/common/captcha/", "RegisterServiceSOAP");
    static {
        URL url = null;
        try {
            // Creating the URL only parses it; nothing is fetched here.
            url = new URL("http://wsdl-host.example/identityservice/CaptchaService?wsdl");
        } catch (MalformedURLException e) {
            // The failure is only logged, so loading the class still succeeds.
            Logger.getLogger(CaptchaService_Service.class.getName()).log(Level.INFO, "Can not initialize the default wsdl from {0}", "http://wsdl-host.example/identityservice/CaptchaService?wsdl");
        }
        // Assigned after the try so the final field is set exactly once on both paths.
        WSDL_LOCATION = url;
    }

    public CaptchaService_Service(URL wsdlLocation) {
        // Uses the fixed service name with a caller-chosen WSDL.
        super(wsdlLocation, SERVICE);
    }

    public CaptchaService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public CaptchaService_Service() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns CaptchaService
     */
    @WebEndpoint(name = "RegisterServiceSOAP")
    public CaptchaService getRegisterServiceSOAP() {
        return super.getPort(RegisterServiceSOAP, CaptchaService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CaptchaService
     */
    @WebEndpoint(name = "RegisterServiceSOAP")
    public CaptchaService getRegisterServiceSOAP(WebServiceFeature... features) {
        // The features configure this proxy; features not passed keep their defaults.
        return super.getPort(RegisterServiceSOAP, CaptchaService.class, features);
    }

}
