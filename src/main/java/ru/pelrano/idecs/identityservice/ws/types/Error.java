package ru.pelrano.idecs.identityservice.ws.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Error complex type: the error element of the captcha service's responses.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Error")
public class Error {

    /**
     * JAXB needs this no-argument constructor to create the element when unmarshalling.
     */
    public Error() {
    }
}
