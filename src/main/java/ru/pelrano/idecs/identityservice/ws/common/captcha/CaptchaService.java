/*
 * Declares the SOAP contract of a captcha service with three operations that pass request and
 * response objects from this package. A caller generates a captcha from a requested length and
 * gets back its text and a numeric id, then can validate a typed answer against that id or fetch
 * the captcha again by id. Each response also carries a required error element from the types
 * package, which callers check before using the other fields. @XmlSeeAlso lists both object
 * factories so JAXB can bind this package's classes and that shared error type.
 */
package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", name = "CaptchaService")
@XmlSeeAlso({ru.pelrano.idecs.identityservice.ws.types.ObjectFactory.class,
        ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface CaptchaService {


    /**
     * 
     * @param generateCaptchaRequest1
     * @return
     *     returns ru.pelrano.idecs.identityservice.ws.common.captcha.GenerateCaptchaResponse
     */
    @WebMethod(action = "generateCaptcha")
    @WebResult(name = "generateCaptchaResponse", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", partName = "generateCaptchaResponse")
    public GenerateCaptchaResponse generateCaptcha(
        @WebParam(partName = "generateCaptchaRequest", name = "generateCaptchaRequest", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/")
        GenerateCaptchaRequest generateCaptchaRequest1);

    /**
     * 
     * @param validateCaptchaRequest
     * @return
     *     returns ru.pelrano.idecs.identityservice.ws.common.captcha.ValidateCaptchaResponse
     */
    @WebMethod(action = "validateCaptcha")
    @WebResult(name = "validateCaptchaResponse", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", partName = "validateCaptchaResponse")
    public ValidateCaptchaResponse validateCaptcha(
        @WebParam(partName = "validateCaptchaRequest", name = "validateCaptchaRequest", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/")
        ValidateCaptchaRequest validateCaptchaRequest);

    /**
     * 
     * @param findCaptchaRequest
     * @return
     *     returns ru.pelrano.idecs.identityservice.ws.common.captcha.FindCaptchaResponse
     */
    @WebMethod(action = "findCaptcha")
    @WebResult(name = "findCaptchaResponse", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/", partName = "findCaptchaResponse")
    public FindCaptchaResponse findCaptcha(
        @WebParam(partName = "findCaptchaRequest", name = "findCaptchaRequest", targetNamespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/")
        FindCaptchaRequest findCaptchaRequest);

}
