package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FindCaptchaRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindCaptchaRequest", propOrder = {
    "captchaId"
})
public class FindCaptchaRequest {

    // Nullable wrapper; with field access, a null id means the element is left out of the request.
    protected Long captchaId;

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

}
