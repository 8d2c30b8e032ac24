package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValidateCaptchaRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateCaptchaRequest", propOrder = {
    "captchaId",
    "captcha"
})
public class ValidateCaptchaRequest {

    // Should carry the id returned by generateCaptcha; null omits the element.
    protected Long captchaId;
    // The text entered by the user, checked against the captcha stored under captchaId; written
    // after captchaId as set by propOrder.
    protected String captcha;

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

}
