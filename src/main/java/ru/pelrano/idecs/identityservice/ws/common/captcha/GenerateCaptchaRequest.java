package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GenerateCaptchaRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenerateCaptchaRequest", propOrder = {
    "length"
})
public class GenerateCaptchaRequest {

    // Short keeps the length within -32768..32767; null omits the element so the server decides
    // the length.
    protected Short length;

    /**
     * Gets the value of the length property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setLength(Short value) {
        this.length = value;
    }

}
