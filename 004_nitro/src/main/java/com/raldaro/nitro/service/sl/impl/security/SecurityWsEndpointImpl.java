/*
 * Publishes SecurityInterface as a web service endpoint by forwarding each call to an
 * ISecurityService. That service must be set through setSecurityService before the first request.
 */
package com.raldaro.nitro.service.sl.impl.security;

import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import javax.jws.WebService;

@WebService(endpointInterface = "com.raldaro.nitro.service.sl.impl.security.SecurityInterface", serviceName = "ws-security",
        portName = "SecurityInterface", targetNamespace = "http://raldaro.com/catalyst/security_service")
public class SecurityWsEndpointImpl implements SecurityInterface {

    private ISecurityService mSecurityService;

    @Override
    public DoesSecIntegTokenImplyRoleResponse doesSecIntegTokenImplyRole(
            TokenAndRole parameters) {
        DoesSecIntegTokenImplyRoleResponse rtn = new DoesSecIntegTokenImplyRoleResponse();
        // Unpacks the token and role name from the request and puts the service's string answer
        // into the out element.
        rtn.setOut(mSecurityService.doesSecIntegTokenImplyRole(parameters.getTokenStr(), parameters.getRoleName()));
        return rtn;
    }

    @Override
    public String validateSecIntegToken(String tokenStr) {
        // Passes the token straight through; the result string becomes the out element.
        return mSecurityService.validateSecIntegToken(tokenStr);
    }

    public ISecurityService getSecurityService() {
        return mSecurityService;
    }

    public void setSecurityService(ISecurityService securityService) {
        mSecurityService = securityService;
    }
}
