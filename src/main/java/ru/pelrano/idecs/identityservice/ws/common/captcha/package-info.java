/**
 * Binds this package's XML types and elements to the captcha namespace.
 */
@XmlSchema(namespace = "http://idecs.pelrano.ru/identityservice/ws/common/captcha/")
package ru.pelrano.idecs.identityservice.ws.common.captcha;

import javax.xml.bind.annotation.XmlSchema;
