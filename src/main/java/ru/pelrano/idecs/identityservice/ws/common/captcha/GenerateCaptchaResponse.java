package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GenerateCaptchaResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenerateCaptchaResponse", propOrder = {
    "captcha",
    "captchaId",
    "error"
})
public class GenerateCaptchaResponse {

    // Element order comes from propOrder (captcha, captchaId, error), not from the order of the
    // fields.
    protected String captcha;
    // Keep this id for later validateCaptcha or findCaptcha calls; it is null when generation
    // fails.
    protected Long captchaId;
    // Required in the schema, so it is present in every response; inspect it before using captcha
    // or captchaId.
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
     * Gets the value of the captchaId property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getCaptchaId() {
        return captchaId;
    }

    /**
     * Sets the value of the captchaId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCaptchaId(Long value) {
        this.captchaId = value;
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
