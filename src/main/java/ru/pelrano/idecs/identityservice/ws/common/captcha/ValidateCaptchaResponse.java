package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValidateCaptchaResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateCaptchaResponse", propOrder = {
    "validateResult",
    "error"
})
public class ValidateCaptchaResponse {

    // Boolean rather than boolean, so a missing result stays null; unboxing it in a condition
    // throws NullPointerException.
    protected Boolean validateResult;
    // Required, so this element is always present, even when validation succeeded.
    @XmlElement(required = true)
    protected ru.pelrano.idecs.identityservice.ws.types.Error error;

    /**
     * Gets the value of the validateResult property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isValidateResult() {
        // The getter is named isValidateResult although it returns a Boolean, which bean tools
        // looking for getValidateResult may not find.
        return validateResult;
    }

    /**
     * Sets the value of the validateResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setValidateResult(Boolean value) {
        this.validateResult = value;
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
