/*
 * Provides a JAX-WS client for the security web service. The no-argument constructor uses a WSDL
 * location fixed in the class, while the other constructor takes both location and service name.
 * getSecurityInterface returns a proxy for the SecurityInterface port, optionally configured with
 * WebServiceFeature instances.
 */
package com.raldaro.nitro.service.sl.impl.security;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ws-security", 
                  wsdlLocation = "file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/security/security-ws.wsdl",
                  targetNamespace = "http://raldaro.com/catalyst/security_service") 
public class WsSecurity extends Service {
    private final static Logger logger = Logger.getLogger(WsSecurity.class.getName());
    
    private final static URL WSSECURITY_WSDL_LOCATION;

    static {
        // Stays null when URL construction fails, and that null becomes the fixed location.
        URL url = null;
        try {
            URL baseUrl = WsSecurity.class.getResource(".");
            // Resolves the fixed file location with the directory of this class as the base URL.
            url = new URL(baseUrl, "file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/security/security-ws.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/security/security-ws.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        WSSECURITY_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply another WSDL location and service name instead of the fixed ones.
     */
    public WsSecurity(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public WsSecurity() {
        // Uses the fixed location and the ws-security service name, matching the serviceName
        // published by SecurityWsEndpointImpl.
        super(WSSECURITY_WSDL_LOCATION, new QName("http://raldaro.com/catalyst/security_service", "ws-security"));
    }

    /**
     *
     * @return
     *     returns SecurityInterface
     */
    @WebEndpoint(name = "SecurityInterface")
    public SecurityInterface getSecurityInterface() {
        // The port name SecurityInterface matches the portName of SecurityWsEndpointImpl; the
        // returned proxy sends calls on the interface as SOAP messages.
        return super.getPort(new QName("http://raldaro.com/catalyst/security_service", "SecurityInterface"), SecurityInterface.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
     *            on the proxy. Supported features not in the <code>features</code> parameter will have their default
     *            values.
     * @return returns SecurityInterface
     */
    @WebEndpoint(name = "SecurityInterface")
    public SecurityInterface getSecurityInterface(WebServiceFeature... features) {
        return super.getPort(new QName("http://raldaro.com/catalyst/security_service", "SecurityInterface"), SecurityInterface.class, features);
    }

}
