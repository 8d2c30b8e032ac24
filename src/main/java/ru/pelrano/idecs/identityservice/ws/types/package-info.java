/**
 * Places this package's JAXB types in one XML namespace and requires namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "http://idecs.pelrano.ru/identityservice/ws/types/", elementFormDefault = XmlNsForm.QUALIFIED)
package ru.pelrano.idecs.identityservice.ws.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
