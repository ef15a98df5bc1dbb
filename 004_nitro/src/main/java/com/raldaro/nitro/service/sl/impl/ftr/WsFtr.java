/*
 * Provides the client-side JAX-WS service for the script web service: it points at a WSDL location
 * resolved once in a static block and hands out typed EndpointInterface proxies for its one port.
 * The no-argument constructor uses that location and the service's fixed name, while the
 * two-argument constructor lets the caller supply both.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ws-ftr", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service", wsdlLocation = "file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/ftr/ftr-ws.wsdl")
public class WsFtr extends Service
{
    private final static URL WSFTR_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(WsFtr.class.getName());

    /**
     * The spec is an absolute file URL, so the result does not depend on the base from
     * getResource. On MalformedURLException the location is left null and only warnings are
     * logged.
     */
    static
    {
        URL url = null;
        try
        {
            URL baseUrl;
            baseUrl = WsFtr.class.getResource(".");
            url = new URL(baseUrl, "file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/ftr/ftr-ws.wsdl");
        }
        catch (MalformedURLException e)
        {
            logger.warning("Failed to create URL for the wsdl Location: 'file:/workspace/babel/builds/FoglightServer/881798646/src/fglcore/src/resources/com/raldaro/nitro/service/sl/interfaces/ftr/ftr-ws.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        WSFTR_WSDL_LOCATION = url;
    }

    public WsFtr(URL wsdlLocation, QName serviceName)
    {
        super(wsdlLocation, serviceName);
    }

    public WsFtr()
    {
        // The qualified service name must match the serviceName and namespace declared on the
        // endpoint implementation.
        super(WSFTR_WSDL_LOCATION, new QName("http://raldaro.com/catalyst/ftr_script_management_service", "ws-ftr"));
    }

    /**
     * 
     * @return returns EndpointInterface
     */
    @WebEndpoint(name = "EndpointInterfacePort")
    public EndpointInterface getEndpointInterfacePort()
    {
        // Each call asks the underlying Service for a proxy bound to this port's qualified name.
        return super.getPort(new QName("http://raldaro.com/catalyst/ftr_script_management_service", "EndpointInterfacePort"), EndpointInterface.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return returns EndpointInterface
     */
    @WebEndpoint(name = "EndpointInterfacePort")
    public EndpointInterface getEndpointInterfacePort(WebServiceFeature... features)
    {
        return super.getPort(new QName("http://raldaro.com/catalyst/ftr_script_management_service", "EndpointInterfacePort"), EndpointInterface.class, features);
    }
}
