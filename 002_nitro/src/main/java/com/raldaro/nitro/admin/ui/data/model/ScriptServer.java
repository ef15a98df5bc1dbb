/*
 * Runs a script submitted from the admin UI and returns its result as display text. The script is
 * compiled by the Scripting service, found through JMX on the JBoss MBean server. It runs against
 * a topology object from the Topology service when an id is given. ScriptAction.getResultString
 * formats the result using the request locale and a base URL built by getBaseUrl. Every failure is
 * logged and turned into its message, so run returns a string rather than throwing.
 */
package com.raldaro.nitro.admin.ui.data.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.model.ScriptAction;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;

import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.jboss.mx.util.MBeanServerLocator;

public class ScriptServer {
    private final static LogCategory CAT = LogCategory.getInstance(ScriptServer.class);

    public String run(String script, String objectId, String query, String queryClass, ServletContext servletContext, HttpServletRequest httpServletRequest) {
        // This value is returned unchanged when the script is the empty string.
        String result = "ERROR";
        try {
            if (!script.equals("")) {
                TopologyObject topologyObject = null;

                // An empty objectId leaves the topology object null, so the script runs without
                // one.
                if (objectId.length() > 0) {
                    TopologyServiceMBean topologyService = (TopologyServiceMBean)JmxHelper.getMBeanImpl(
                            MBeanServerLocator.locateJBoss(),
                            new ObjectName("com.raldaro.nitro:service=Topology"));
                    topologyObject = topologyService.getObject(objectId);
                }

                ScriptingServiceMBean scriptingService = (ScriptingServiceMBean)JmxHelper.getMBeanImpl(
                        MBeanServerLocator.locateJBoss(),
                        new ObjectName("com.raldaro.nitro:service=Scripting"));

                ScriptDescriptor def = ScriptDescriptor.newDescriptor(script);
                // The descriptor is named before compiling, and the compiled script is run at once
                // with the optional topology object.
                Object resultObject = scriptingService.compileScript(def
                        .setName("admin_UI_data_model"))
                        .run(topologyObject);

                result = ScriptAction.getResultString(resultObject,
                                                      httpServletRequest.getLocale(),
                                                      getBaseUrl(script, query, queryClass));
            }
        } catch (RuntimeMBeanException e) {
            CAT.ignoreException(e.getMessage(), e);
            // The wrapping exception is unpacked so the returned text is the underlying
            // exception's message.
            result = e.getCause().getMessage();
        } catch (Throwable e) {
            // Any other failure, including a null script or objectId, ends here, and its message
            // becomes the result.
            CAT.ignoreException(e.getMessage(), e);
            result = e.getMessage();
        }
        return result;
    }

    public String getBaseUrl(String script, String query, String queryClass)
    {
        // Each parameter is URL-encoded separately so that its characters cannot break the query
        // string.
        return "script!display.action?script=" + ScriptAction.urlEncode(script)
                       + "&query=" + ScriptAction.urlEncode(query)
                       + "&queryClass=" + ScriptAction.urlEncode(queryClass);
    }
}
