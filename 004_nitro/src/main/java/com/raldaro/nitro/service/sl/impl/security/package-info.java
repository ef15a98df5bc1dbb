/**
 * Makes the elements of the bound classes in this package namespace-qualified, local ones
 * included.
 */
@XmlSchema(namespace = "http://raldaro.com/catalyst/security_service", elementFormDefault = XmlNsForm.QUALIFIED)
package com.raldaro.nitro.service.sl.impl.security;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
