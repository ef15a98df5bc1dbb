package com.raldaro.nitro.service.sl.impl.security;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in this package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Element name paired with the service namespace; createTokenStr uses it so the element is
     * qualified the way the schema expects.
     */
    private final static QName _TokenStr_QNAME = new QName("http://raldaro.com/catalyst/security_service", "tokenStr");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TokenAndRole }
     * 
     */
    public TokenAndRole createTokenAndRole() {
        return new TokenAndRole();
    }

    /**
     * Create an instance of {@link ValidateSecIntegToken }
     * 
     */
    public ValidateSecIntegToken createValidateSecIntegToken() {
        return new ValidateSecIntegToken();
    }

    /**
     * Create an instance of {@link ValidateSecIntegTokenResponse }
     * 
     */
    public ValidateSecIntegTokenResponse createValidateSecIntegTokenResponse() {
        return new ValidateSecIntegTokenResponse();
    }

    /**
     * Create an instance of {@link DoesSecIntegTokenImplyRoleResponse }
     * 
     */
    public DoesSecIntegTokenImplyRoleResponse createDoesSecIntegTokenImplyRoleResponse() {
        // JAXB uses these factory methods, found through @XmlSeeAlso on SecurityInterface, to
        // build instances during unmarshalling.
        return new DoesSecIntegTokenImplyRoleResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/security_service", name = "tokenStr")
    public JAXBElement<String> createTokenStr(String value) {
        // A null scope makes this a global element declaration rather than one local to a type.
        return new JAXBElement<String>(_TokenStr_QNAME, String.class, null, value);
    }

}
