/*
 * Declares the SOAP contract of the security web service. One operation asks whether a token
 * implies a role, the other validates a token, and both answer with a string.
 * SecurityWsEndpointImpl implements it on the server, and WsSecurity hands out client proxies for
 * it.
 */
package com.raldaro.nitro.service.sl.impl.security;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://raldaro.com/catalyst/security_service", name = "SecurityInterface")
@XmlSeeAlso({ObjectFactory.class})
public interface SecurityInterface {

    // Bare style: the TokenAndRole element itself is the message body, and the response element is
    // returned directly rather than wrapped.
    @WebResult(name = "DoesSecIntegTokenImplyRoleResponse", targetNamespace = "http://raldaro.com/catalyst/security_service", partName = "parameters")
    @WebMethod(operationName = "DoesSecIntegTokenImplyRole")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public DoesSecIntegTokenImplyRoleResponse doesSecIntegTokenImplyRole(
        @WebParam(partName = "parameters", name = "TokenAndRole", targetNamespace = "http://raldaro.com/catalyst/security_service")
        TokenAndRole parameters
    );

    // Wrapped style: tokenStr travels inside a ValidateSecIntegToken element, and the returned
    // string travels inside the out element of ValidateSecIntegTokenResponse.
    @WebResult(name = "out", targetNamespace = "http://raldaro.com/catalyst/security_service")
    @RequestWrapper(localName = "ValidateSecIntegToken", targetNamespace = "http://raldaro.com/catalyst/security_service", className = "com.raldaro.nitro.service.sl.impl.security.ValidateSecIntegToken")
    @WebMethod(operationName = "ValidateSecIntegToken")
    @ResponseWrapper(localName = "ValidateSecIntegTokenResponse", targetNamespace = "http://raldaro.com/catalyst/security_service", className = "com.raldaro.nitro.service.sl.impl.security.ValidateSecIntegTokenResponse")
    public String validateSecIntegToken(
            @WebParam(name = "tokenStr", targetNamespace = "http://raldaro.com/catalyst/security_service")
            String tokenStr
    );
}
