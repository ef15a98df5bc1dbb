/*
 * Builds HTML help text for scripting services by reflecting over their interface classes and
 * linking to API pages under a fixed console path. getHelpForServer lists one link per service,
 * getHelpForService lists the methods of one service, and both wrap their output in
 * HtmlStringResult so it is rendered as raw HTML. Links are built from fully qualified class names
 * turned into paths.
 */
package com.raldaro.nitro.service.scripting;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class HelpGenerator
{
    private static String JAVADOC_ROOT = "/console/script-help/index.html?";
    private static String JAVADOC_CLASS_ROOT = "/console/script-help/";
    /**
     * Takes the href first and then the visible text.
     */
    private static String ANCHOR_FORMAT =  "<a target=\"blank\" href=\"%s\">%s</a>";

    public static HtmlStringResult getHelpForServer(Map<String, Object> server)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Available services:</br>");

        // Every value in the map must be a FoglightServiceInterface, or the cast throws
        // ClassCastException.
        for (String key : server.keySet())
        {
            FoglightServiceInterface fsi = (FoglightServiceInterface) server.get(key);
            Class clz = fsi.getServiceLayerInterfaceClass();
            String serviceHelp = "No help is available for " + key;
            // Services with no service-layer interface class are left out of the list entirely.
            if (null == clz)
            {
                continue;
            }
            else
            {
                // For java.util.List this yields
                // "/console/script-help/index.html?java/util/List.html".
                String ref = JAVADOC_ROOT + getClassRef(clz);
                // The service javadoc is for the service layer interface class
                String link = String.format(ANCHOR_FORMAT, ref, key);
                sb.append("\t* ").append(link).append("</br> ");
            }
        }

        return new HtmlStringResult(sb.toString());
    }


    public static HtmlStringResult getHelpForService(FoglightServiceInterface service)
    {
        boolean serviceLayerInterface = true;
        // Prefers the service-layer class; only when it is null does it fall back to the MBean
        // class, and then methods are shown without links.
        Class interfaceClass = service.getServiceLayerInterfaceClass();
        if (null == interfaceClass)
        {
            interfaceClass = service.getMBeanInterfaceClass();
            serviceLayerInterface = false;
        }

        if (null == interfaceClass)
        {
            return new HtmlStringResult("No help available for this service");
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Available methods on service layer object: " + interfaceClass.getSimpleName()
                    + "</br>");
            sb.append(introspectServiceClass(interfaceClass, serviceLayerInterface));

            return new HtmlStringResult(sb.toString());
        }
    }


    public static StringBuilder introspectServiceClass(Class interfaceClass,
                                                       boolean serviceLayerInterface)
    {
        StringBuilder sb = new StringBuilder();
        // getMethods returns public methods including inherited ones, in no guaranteed order, so
        // the listing order can vary between runs.
        for (Method method : interfaceClass.getMethods())
        {
            if (Modifier.isPublic(method.getModifiers()))
            {
                String display = getMethodDisplaySignature(method);
                String methodHelp = "";
                if (serviceLayerInterface)
                {
                    // For get(int) declared in java.util.List this gives
                    // "/console/script-help/java/util/List.html#get(int)".
                    String ref = JAVADOC_CLASS_ROOT + getMethodRefSignature(method);
                    methodHelp = String.format(ANCHOR_FORMAT, ref, display);
                }
                else
                {
                    methodHelp = display;
                }
                sb.append("* " + methodHelp);
                sb.append("</br>");
            }
        }
        return sb;
    }


    private static String getClassRef(Class clz)
    {
        String javaDocRef = clz.getName();
        javaDocRef = javaDocRef.replace('.', '/');
        javaDocRef += ".html";
        return javaDocRef;
    }


    /**
     * Renders the return type and parameter types by simple name, e.g. "Object get(int)"; any
     * exception becomes text in angle brackets instead of propagating.
     */
    private static String getMethodDisplaySignature(Method m)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(m.getReturnType().getSimpleName() + " ");
            sb.append(m.getName() + "(");
            Class[] params = m.getParameterTypes();
            for (int j = 0; j < params.length; j++)
            {
                sb.append(params[j].getSimpleName());
                if (j < (params.length - 1))
                {
                    sb.append(", ");
                }
            }
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            return "<" + e + ">";
        }
    }


    /**
     * Unlike the display form, writes parameters fully qualified, e.g. String becomes
     * java.lang.String.
     */
    private static String getMethodRefSignature(Method m)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // Uses the declaring class, so an inherited method links to its parent type's page
            // rather than to the page of the listed interface.
            sb.append(getClassRef(m.getDeclaringClass()) + "#");
            sb.append(m.getName() + "(");
            Class[] params = m.getParameterTypes();
            for (int j = 0; j < params.length; j++)
            {
                sb.append(params[j].getName());
                if (j < (params.length - 1))
                {
                    sb.append(", ");
                }
            }
            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            return "<" + e + ">";
        }
    }
}
