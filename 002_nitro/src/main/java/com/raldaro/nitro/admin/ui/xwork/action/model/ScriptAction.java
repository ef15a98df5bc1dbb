/*
 * Runs ad hoc scripts against topology objects and renders the results as HTML fragments for a
 * script console page. The string properties hold the page state. Run compiles the script through
 * the scripting MBean and executes it with the object named by objectId, or with null, then stores
 * the formatted result. The getters build instance tables, type chains and property rows. Every
 * link they emit carries the current script and query into display or listInstances, so that state
 * survives navigation. Most services are fetched from the JBoss MBean server by ObjectName on each
 * call.
 */
package com.raldaro.nitro.admin.ui.xwork.action.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleProperty;
import com.raldaro.wcf.data.wcfdo.SimpleType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.mx.util.MBeanServerLocator;

@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class ScriptAction
    extends QuestActionSupport
{
    private static final LogCategory CAT = LogCategory.getInstance(ScriptAction.class);

    /**
     * Defaults to empty so that length checks and URL encoding in the getters work before any
     * value is set; if null is set later, urlEncode returns "Encoding Error" for it.
     */
    private String mQuery = "";

    public String getQuery()
    {
        return mQuery;
    }

    public String getQueryUrl()
    {
        return urlEncode(mQuery);
    }

    public void setQuery(String inString)
    {
        this.mQuery = inString;
    }

    /**
     * Holds a type name picked from the supertype links; listInstances copies it into mQuery, so
     * the instance list comes from querying with that name.
     */
    private String mQueryClass = "";

    public String getQueryClass()
    {
        return mQueryClass;
    }

    public void setQueryClass(String inString)
    {
        this.mQueryClass = inString;
    }

    private String mScript = "";

    public String getScript()
    {
        return mScript;
    }

    public String getScriptUrl()
    {
        return urlEncode(mScript);
    }

    public void setScript(String inString)
    {
        this.mScript = inString;
    }

    /**
     * Unique id of the topology object the script runs against; an empty id means the script runs
     * with no object.
     */
    private String mObjectId = "";

    public String getObjectId()
    {
        return mObjectId;
    }

    public void setObjectId(String inString)
    {
        this.mObjectId = inString;
    }

    /**
     * HTML-ready text shown on the page; run clears it, then fills it with the formatted result or
     * with an error message.
     */
    private String mResult = "";

    /**
     * Set only through setTopologyService2 and read only by getTopologyMaps for display names; the
     * other methods look up their own topology MBean.
     */
    private TopologyServiceInterface topologyService;

    public String getResult()
    {
        return mResult;
    }

    public void setResult(String inString)
    {
        this.mResult = inString;
    }

    public void setTopologyService2(TopologyServiceInterface topologyService)
    {
        this.topologyService = topologyService;
    }

    @Override
    public String execute()
    {
        return SUCCESS;
    }

    /**
     * Uses the chosen class name as the query, so getTopologyMaps then lists the matching
     * instances.
     */
    public String listInstances()
    {
        mQuery = mQueryClass;
        return SUCCESS;
    }

    public String display()
    {
        return SUCCESS;
    }

    public String run()
    {
        // Cleared first, so an empty script or a failure never shows the previous run's output.
        mResult = "";
        try
        {
            // An empty script skips every service call and still returns SUCCESS with an empty
            // result.
            if (!mScript.equals(""))
            {
                TopologyObject topologyObject = null;
                if (mObjectId.length() > 0)
                {
                    TopologyServiceMBean topologyService = (TopologyServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), new ObjectName(
                            "com.raldaro.nitro:service=Topology"));
                    topologyObject = topologyService.getObject(mObjectId);
                }

                ScriptingServiceMBean scriptingService = (ScriptingServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                        new ObjectName("com.raldaro.nitro:service=Scripting"));
                ScriptDescriptor def = ScriptDescriptor.newDescriptor(mScript);
                // Without an objectId the descriptor keeps whatever name newDescriptor gave it.
                if (topologyObject != null)
                {
                    // TODO: what sort of ID should we put here...
                    def.setName(mObjectId + "ScriptFromJsp");
                }
                // The compiled script receives the looked-up object, or null when no objectId was
                // given.
                Object resultObject = scriptingService.compileScript(def).run(topologyObject);
                mResult = getResultString(resultObject, getLocale(), getBaseUrl());
            }
            return SUCCESS;
        }
        catch (RuntimeMBeanException e)
        {
            // Failures never yield ERROR: the page always renders and mResult carries the message.
            // For an MBean-wrapped exception, that is the wrapped cause's message.
            CAT.ignoreException(e.getMessage(), e);
            mResult = e.getCause().getMessage();
            return SUCCESS;
        }
        catch (Throwable e)
        {
            CAT.ignoreException(e.getMessage(), e);
            // For any other throwable the message is HTML-escaped before it is stored.
            mResult = StringEscapeUtils.escapeHtml(e.getMessage());
            return SUCCESS;
        }
    }

    /**
     * Copies the topology service's type-name set into a list, in the set's iteration order.
     */
    public List<String> getTopologyTypeNames() throws MalformedObjectNameException, NullPointerException
    {
        TopologyServiceMBean topologyService = (TopologyServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                new ObjectName("com.raldaro.nitro:service=Topology"));
        List<String> result = new ArrayList<String>();
        Set<String> types = topologyService.getTypeNames();
        for (String type : types)
        {
            result.add(type);
        }
        return result;
    }

    public List<Map<String, String>> getTopologyMaps()
    {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // A null or empty query returns an empty list without touching any service.
        if ((mQuery != null) && (mQuery.length() > 0))
            try
            {
                QueryServiceMBean queryService = (QueryServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                        new ObjectName("com.raldaro.nitro:service=Query"));
                Set<TopologyObject> topologyObjects = queryService.queryTopologyObjects(mQuery);
                for (TopologyObject to : topologyObjects)
                {
                    // Each row map gets the keys typeName, name and link, which the view reads.
                    Map<String, String> rowMap = new HashMap<String, String>(4);
                    rowMap.put("typeName", to.getTopologyType().getName());
                    try
                    {
                        // Both a null display name and an IllegalArgumentException from the lookup
                        // fall back to "<No Name>", so every row has a name.
                        String displayableName = topologyService.getDisplayableName(to, false);
                        if (displayableName != null)
                        {
                            rowMap.put("name", displayableName);
                        }
                        else
                        {
                            rowMap.put("name", "<No Name>");
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        CAT.debug(e.getMessage(), e);
                        rowMap.put("name", "<No Name>");
                    }
                    to.getUniqueId();
                    String idUrl = urlEncode(to.getUniqueId());
                    String scriptUrl = urlEncode(mScript);
                    String queryUrl = urlEncode(mQuery);
                    // The link reopens this page on the chosen object and keeps the current script
                    // and query; its visible text is the URL-encoded id.
                    String link = "<a href=\"script!display.action?objectId=" + idUrl + "&script=" + scriptUrl + "&query=" + queryUrl + "\">" + idUrl + "</a>";
                    rowMap.put("link", link);
                    result.add(rowMap);
                }
            }
            catch (Exception e)
            {
                // Any failure is logged, and the rows built so far are returned.
                CAT.ignoreException(e.getMessage(), e);
            }
        return result;
    }

    /**
     * Builds the current object's type chain as links. For an object of type A whose supertype is
     * B, the result is a link to A, then "&nbsp;", the localized isA text and "&nbsp;", then a
     * link to B. The result is empty when no objectId is set.
     */
    public String getSupertypeSummary() throws MalformedObjectNameException, NullPointerException
    {
        String result = "";
        if (mObjectId.length() > 0)
        {
            try
            {
                TopologyServiceMBean topologyService = (TopologyServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                        new ObjectName("com.raldaro.nitro:service=Topology"));
                TopologyObject topologyObject = topologyService.getObject(mObjectId);
                SimpleType type = topologyObject.getTopologyType();
                while (type != null)
                {
                    result += "<a href=\"script!listInstances.action?objectId=" + urlEncode(mObjectId) + "&script=" + urlEncode(mScript) + "&queryClass="
                            + urlEncode(type.getName()) + "\">" + type.getName() + "</a>";
                    // Walks up until getSuperType returns null; the separator is added only when
                    // another type follows, so the chain never ends with isA.
                    type = type.getSuperType();
                    if (type != null)
                        result += "&nbsp;" + getText("isA") + "&nbsp;";
                }
            }
            catch (TopologyObjectNotFoundException e)
            {
                CAT.ignoreException(e.getMessage(), e);
                // A missing object fails before any link is built, so the result is just this
                // fixed text.
                result += "type not found";
            }
        }
        return result;
    }

    /**
     * Returns one [name, value] row per property of the current object's type, sorted by name. Any
     * exception is logged, and whatever rows were collected are returned, so the view can receive
     * a partial list.
     */
    public List<List<String>> getObjectProperties() throws Exception
    {
        List<List<String>> result = new ArrayList<List<String>>();
        try
        {
            if (mObjectId.length() > 0)
            {
                TopologyServiceMBean topologyService = (TopologyServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                        new ObjectName("com.raldaro.nitro:service=Topology"));
                TopologyObject topologyObject = topologyService.getObject(mObjectId);
                TopologyType deprecated = topologyService.getType("Deprecated");

                // The properties are copied into a new list, so sorting leaves the type's own
                // property collection untouched.
                List<Property> props = new ArrayList<Property>(topologyObject.getTopologyType().getProperties());
                Collections.sort(props, new Comparator<Property>()
                {
                    public int compare(Property first, Property second)
                    {
                        return first.getName().compareTo(second.getName());
                    }
                });
                for (Property property : props)
                {
                    List<String> row = new ArrayList<String>();
                    // A property is skipped only when it is a TopologyProperty whose annotations
                    // include the "Deprecated" type.
                    if ((property instanceof TopologyProperty) && ((TopologyProperty) property).getAnnotations().contains(deprecated))
                    {
                        // do not include deprecated values
                        continue;
                    }
                    // Observation-valued properties show the latest stored value from the data
                    // service instead of the object's own value; if nothing is stored, the row
                    // says "no observation".
                    if (isObservation(property.getValueType()))
                    {
                        DataServiceMBean dataService = (DataServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(),
                                new ObjectName("com.raldaro.nitro:service=Data"));
                        row.add(property.getName());
                        ObservedValue value = dataService.retrieveLatestValue(topologyObject, property.getName());
                        row.add((value != null) ? value.toString() : "no observation");
                    }
                    else
                    {
                        row.add(property.getName());
                        row.add(getResultString(topologyObject.get(property), getLocale(), getBaseUrl()));
                    }
                    result.add(row);
                }
            }
        }
        catch (Exception e)
        {
            CAT.ignoreException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Leaves out objectId on purpose: getResultString appends "&objectId=" and the encoded id to
     * build links to other objects.
     */
    public String getBaseUrl()
    {
        return "script!display.action?script=" + urlEncode(mScript) + "&query=" + urlEncode(mQuery) + "&queryClass=" + urlEncode(mQueryClass);
    }

    /**
     * Renders a script result or property value as HTML. The checks run in order: null gives
     * "null", then TopologyObject, Collection, ObservedDataQueryResult, MetricSummary and
     * Exception. Anything else becomes its HTML-escaped toString with each newline turned into
     * "<br>". The bundle supplies the localized labels for the observed-data and summary cases.
     */
    public static String getResultString(Object prop, Locale locale, String baseUrl) throws Exception
    {
        ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.model.ModelLabels", locale);
        if (prop == null)
        {
            return "null";
        }
        if (prop instanceof TopologyObject)
        {
            TopologyObject subObject = (TopologyObject) prop;
            String result = null;
            // For example, the base URL "script!display.action?script=&query=&queryClass=" and id
            // "x y" give "script!display.action?script=&query=&queryClass=&objectId=x+y".
            String url = baseUrl + "&objectId=" + urlEncode(subObject.getUniqueId());
            String link = "<a href=\"" + url + "\">" + StringEscapeUtils.escapeHtml(subObject.toString()) + "</a>";
            try
            {
                // append the object's name if available
                result = link + " (" + StringEscapeUtils.escapeHtml(subObject.getName()) + ")";
            }
            catch (Exception e)
            {
                CAT.debug(e.getMessage(), e);
                result = link;
            }
            return result;
        }
        if (prop instanceof Collection)
        {
            // Each element is formatted recursively and followed by "<br>". For example, the
            // strings "a" and "b" give "[a<br>b<br>]", and an empty collection gives "[]".
            String result = "[";
            Iterator i = ((Collection) prop).iterator();
            while (i.hasNext())
            {
                Object o = i.next();
                result += getResultString(o, locale, baseUrl) + "<br>";
            }
            return result + "]";
        }
        if (prop instanceof ObservedDataQueryResult)
        {
            ObservedDataQueryResult observedData = (ObservedDataQueryResult) prop;
            StringBuffer result = new StringBuffer(labelBundle.getString("scriptAction.ObservedDataQueryResult") + ":");
            result.append(StringEscapeUtils.escapeHtml(observedData.getObservedDataName()));
            // The header ends with the over-time label in parentheses when the result spans a
            // period, and with the latest-result label otherwise.
            result.append(((observedData.isOverTimePeriod() ? ("(" + labelBundle.getString("scriptAction.overtimePeriod") + ")") : ("" + labelBundle
                            .getString("scriptAction.latestResult") + ""))));
            result.append("<br><TABLE cellspacing=2 border=2>");
            // Each topology object gets one table row: the first cell links to the object, and
            // each further cell holds one observed value with its start and end times on separate
            // lines.
            Iterator it = observedData.getTopologyObjects().iterator();
            while (it.hasNext())
            {
                TopologyObject topologyObject = (TopologyObject) it.next();
                result.append("<tr><td>");
                result.append(getResultString(topologyObject, locale, baseUrl));
                result.append("</td>");
                List values = observedData.values(topologyObject);
                for (int i = 0; i < values.size(); i++)
                {
                    ObservedData data = (ObservedData) values.get(i);
                    result.append("<td>");
                    result.append(getResultString(data.getValue(), locale, baseUrl));
                    result.append("<br>");
                    result.append(data.getStartTime());
                    result.append("<br>");
                    result.append(data.getEndTime());
                    result.append("</td>");
                }
                result.append("</tr>");
            }
            result.append("</TABLE>");
            return result.toString();
        }
        if (prop instanceof MetricSummary)
        {
            MetricSummary summary = (MetricSummary) prop;
            // Produces the summary label followed by "(count: …, sum: …, min: …, max: …, avg: …,
            // sumSquares: …, stdDev: …)".
            StringBuffer result = new StringBuffer(labelBundle.getString("scriptAction.metricSummary"));
            result.append(" (count: ");
            result.append(summary.getCount());
            result.append(", sum: ");
            result.append(summary.getSum());
            result.append(", min: ");
            result.append(summary.getMin());
            result.append(", max: ");
            result.append(summary.getMax());
            result.append(", avg: ");
            result.append(summary.getAvg());
            result.append(", sumSquares: ");
            result.append(summary.getSumSquares());
            result.append(", stdDev: ");
            result.append(summary.getStdDev());
            result.append(')');
            return result.toString();
        }
        if (prop instanceof Exception)
        {
            Exception e = (Exception) prop;
            // An exception returned by a script is shown in red as its escaped toString.
            return "<FONT color=\"red\">" + StringEscapeUtils.escapeHtml(e.toString()) + "</FONT>";
        }
        else
        {
            return StringEscapeUtils.escapeHtml(prop.toString()).replaceAll("\n", "<br>");
        }
    }

    /**
     * Looks up the property by name and reports whether its value type descends from Observation.
     */
    boolean isPropertyObservation(TopologyType type, String propertyName)
    {
        SimpleProperty property = type.getProperty(propertyName);
        return isObservation(property.getValueType());
    }

    /**
     * True when the type, or any of its supertypes, is named "Observation". The recursion ends at
     * a null supertype, so a null input gives false.
     */
    boolean isObservation(SimpleType type)
    {
        if (type == null)
            return false;
        if (type.getName().equals("Observation"))
            return true;
        else
            return isObservation(type.getSuperType());
    }

    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". Any failure, including a null
     * input, is logged and returns "Encoding Error".
     */
    public static String urlEncode(String inString)
    {
        try
        {
            return URLEncoder.encode(inString, "UTF-8");
        }
        catch (Exception e)
        {
            CAT.debug(e.getMessage(), e);
            return "Encoding Error";
        }
    }
}
