/*
 * JAXB registry for the types package that creates new Error instances on request.
 */
package ru.pelrano.idecs.identityservice.ws.types;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Error createError() {
        return new Error();
    }
}
