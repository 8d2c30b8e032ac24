package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FindCaptchaResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindCaptchaResponse", propOrder = {
    "captcha",
    "error"
})
public class FindCaptchaResponse {

    // Optional element, null when the response carries no captcha.
    protected String captcha;
    // Required by the schema, though a null value is left out when written; callers should check
    // error before trusting captcha.
    @XmlElement(required = true)
    protected ru.pelrano.idecs.identityservice.ws.types.Error error;

    /**
     * Gets the value of the captcha property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCaptcha() {
        return captcha;
    }

    /**
     * Sets the value of the captcha property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCaptcha(String value) {
        this.captcha = value;
    }

    /**
     * Gets the value of the error property.
     * 
     * @return
     *     possible object is
     *     {@link ru.pelrano.idecs.identityservice.ws.types.Error }
     *     
     */
    public ru.pelrano.idecs.identityservice.ws.types.Error getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     * 
     * @param value
     *     allowed object is
     *     {@link ru.pelrano.idecs.identityservice.ws.types.Error }
     *     
     */
    public void setError(ru.pelrano.idecs.identityservice.ws.types.Error value) {
        this.error = value;
    }

}
