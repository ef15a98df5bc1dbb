/**
 * Gives the JAXB bindings in this package a default XML namespace and makes their elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", elementFormDefault = XmlNsForm.QUALIFIED)
package com.raldaro.nitro.service.sl.impl.ftr;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
