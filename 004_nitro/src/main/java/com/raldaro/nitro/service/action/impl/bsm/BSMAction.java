/*
 * Turns an alarm event into an XML document and posts it over HTTP to the URL given as a
 * parameter. invoke drops acknowledgements, user-defined-data changes and clear-severity events,
 * then buildXML assembles the document. The document holds an optional host component, the
 * component itself, a parent/child relation, and an event element that carries a copy of the
 * component and a technologyLevelAgreement block. The serialized XML is wrapped in a
 * pipe-delimited name|length|value body. startService must run before invoke: it resolves the
 * topology, rule and registry services from the ObjectNames given to the three setters, and it
 * caches the local host name and IP.
 */
package com.raldaro.nitro.service.action.impl.bsm;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.util.ServerURL;
import com.raldaro.wcf.datasource.wcfdo.DataObjectImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BSMAction extends BaseAction implements BSMActionMBean {
	
	/**
	 * These parameter-map keys are declared in getParametersMetadata and looked up in invoke and
	 * the XML builders, so changing one changes the parameter's public name.
	 */
	private static final String ALARM_EVENT="Alarm system event";
	private static final String BSM_URL = "BSM URL";
	private static final String EVENT_ATTRIBUTES="Event Attributes";
	private static final String MANAGED_OBJ_ATTRIBUTES="Managed Component Attributes";
	private static final String TLA_ATTRIBUTES = "Technology Level Agreement Attributes";
	
	/**
	 * These service implementations are null until startService resolves them; buildXML, createTLA
	 * and createEvent call them directly.
	 */
	private TopologyServiceMBean mTopologyServiceMBean;
	private RuleServiceMBean mRuleServiceMBean;
	private RegistryServiceMBean mRegistryServiceMBean;	
	
	/**
	 * The ObjectNames come from the setters and are only read by startService, so they must be set
	 * before the service starts.
	 */
	private ObjectName mTopologyService;
	private ObjectName mRuleService;
	private ObjectName mRegistryService;
	
	private static final LogCategory CAT = LogCategory.getInstance(BSMAction.class);
	
	/**
	 * These constants are the values of the body fields built in invoke; each one is written with
	 * its character length as a prefix.
	 */
	private static final String TOPIC="ADVANTAGE events";
	private static final String EOL="\r\n";
	private static final String SOURCE="sourcehost";
	private static final String APPLICATION="sourcehost";
	private static final String SOURCE_APP="Foglight";
	/**
	 * This replaces whatever path the configured URL had; only the scheme, host and port of that
	 * URL are kept.
	 */
	private static final String MMS_PATH="/MMS/WriteText";
	private static final String CONTENT_TYPE="text/plain; charset=US-ASCII";
	
	/**
	 * These are codes compared against the event's change/value: invoke skips 2 and 3, and
	 * createEvent adds an endTime for 1.
	 */
	private static final int EVENT_ACK = 2;
	private static final int EVENT_CLEAR = 1;
	private int CHANGE_USERDEFINED_DATA = 3;
	private static final String STATUS_ACTIVE = "Active";

	
	
	/**
	 * The fields are static, so every instance shares the values last written by startService.
	 */
	private static String sLocalHostName;
	private static String sLocalHostIP;
	
	/**
	 * This is the maximum number of message characters placed in one Description attribute by
	 * createEvent.
	 */
	private static final int MSG_BLOCK_SIZE = 254;
	/**
	 * The timeout is in milliseconds, so 20000 is 20 seconds; it is typed as Object because
	 * HttpClient parameters are set as objects.
	 */
	private static final Object HTTP_CLIENT_TIMEOUT = 20000;
	 
	

	/**
	 * Returns without posting for filtered events. XML build failures are wrapped in
	 * ActionInvocationException, and any status of 300 or more or any IOException also fails the
	 * call.
	 */
	public void invoke(Map<String, ActionParameter> parameters)
			throws ActionInvocationException {
		
		ByteArrayOutputStream out ;
		try {
			// ALARM_EVENT must be present; if it is missing, get returns null and the getValue
			// call throws.
			DataObjectImpl event = (DataObjectImpl) parameters.get(ALARM_EVENT).getValue();
			
			// change/value 2 (acknowledge) or 3 (user-defined data) means nothing is sent.
			if (event.getInt("change/value")==EVENT_ACK || event.getInt("change/value")==CHANGE_USERDEFINED_DATA) {
				return; // We do not send ACK, or user tagged events - just system events
			}
			
			// Severity -1 is the clear level, as translateSeverityLevel's mapping shows, so
			// cleared events are never posted.
			if (event.getInt("severityLevel")==-1) {
				return; // We do not send clear events
			}
			
			// buildXML may also throw ActionInvocationException, for example for an unknown
			// severity; that exception passes through unwrapped.
			Document xmldoc = buildXML(parameters, event);
			
			out = serialize(xmldoc);
		} catch (ParserConfigurationException e) {
			throw new ActionInvocationException(e);
		} catch (TransformerException e) {
			throw new ActionInvocationException(e);
		}


		// Carriage returns are stripped so the message lines end with LF only, and the length
		// prefix counts the characters that are actually sent.
		String request=out.toString().replaceAll("\r", "");
		
		
		// Each field is name|length|value followed by CRLF, and an empty CRLF line ends the body;
		// for example, the topic line is topic|16|ADVANTAGE events.
		String body=	"message|"+request.length()+"|"+request+EOL+
						"topic|"+TOPIC.length()+"|"+TOPIC+EOL+
						"sourcehost|"+SOURCE.length()+"|"+SOURCE+EOL+
						"application|"+SOURCE.length()+"|"+APPLICATION+EOL+
						"sourceapp|"+SOURCE_APP.length()+"|"+SOURCE_APP+EOL+
						EOL;
		
		CAT.debug(request);
		
		// The URL parameter is required and must hold a String; its path part is overridden below.
		String url = (String) parameters.get(BSM_URL).getValue();		
			
		// A new client is created for each invocation, so no connections are pooled between calls.
		HttpClient client = new HttpClient();
		client.getParams().setParameter("http.socket.timeout", HTTP_CLIENT_TIMEOUT);
		
        PostMethod post = new PostMethod(url);
        post.setPath(MMS_PATH);
        post.setRequestHeader("Content-type", CONTENT_TYPE);
        post.setRequestBody(body);
		
		try {
			// Redirects (3xx) count as failures here, because they are not followed and only
			// statuses below 300 succeed.
			int httpStatus = client.executeMethod(post);
			
			if (httpStatus >=300) {
				throw new ActionInvocationException("Post failed on: " + url +"with status: " + post.getStatusLine());
			}
			
			// Need to consume response for connection to be freed for reuse
			post.getResponseBody();
		} catch (IOException e) {
			throw new ActionInvocationException("Post failed on: " + url +" reason: " + e.getMessage(), e);			
		}finally {
			// The connection is released on success, on an error status and on an IOException
			// alike.
			post.releaseConnection();
		}
		
	}

	

	/**
	 * Resolves all three services before any invocation. If the local host lookup throws, the
	 * exception propagates and service start fails.
	 */
	@Override
	protected void startService() throws Exception {

		CAT.debug("Resolving Topology Service...");
		mTopologyServiceMBean = (TopologyServiceMBean)JmxHelper.getMBeanImpl(getServer(), mTopologyService);
		
		CAT.debug("Resolving Rule Service...");
		mRuleServiceMBean = (RuleServiceMBean)JmxHelper.getMBeanImpl(getServer(),mRuleService);
		
		CAT.debug("Resolving Registry Service...");
		mRegistryServiceMBean =  (RegistryServiceMBean)JmxHelper.getMBeanImpl(getServer(),mRegistryService);
		
		// The canonical name and address are written into the FMS attribute of each event.
		InetAddress localAddr = InetAddress.getLocalHost();
		sLocalHostName = localAddr.getCanonicalHostName();
		sLocalHostIP = localAddr.getHostAddress();
	}



	/**
	 * Builds the root's children in a fixed order: two monitor text elements, then the host
	 * component (if any), the component, the relation (if any), and the event. Only the event's
	 * builders can throw ActionInvocationException.
	 */
	private Document buildXML(Map<String, ActionParameter> parameters,
			DataObjectImpl event) throws ParserConfigurationException, ActionInvocationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		builder = factory.newDocumentBuilder();

		DOMImplementation impl = builder.getDOMImplementation();

		Element e = null;
		Element managedObjEl = null;
		
		String topObjID = event.getString("topologyObjectID");
		
		// The topology object is looked up by the event's topologyObjectID and used without a null
		// check.
		TopologyObject topObj = mTopologyServiceMBean.getObject(topObjID);
		
		Document xmldoc = impl.createDocument(null,
				"ADVANTAGETechnologyMonitor", null);

		Element root = xmldoc.getDocumentElement();
		// Setting root element's namespace and schema
		root.setAttributeNS("http://www.w3.org/2000/xmlns/",
				"xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// This points the document at its schema without a namespace, matching the null-namespace
		// elements created throughout.
		root.setAttributeNS(
				"http://www.w3.org/2001/XMLSchema-instance",
				"xsi:noNamespaceSchemaLocation",
				"/opt/magnum/advantage/xml/advantage.xsd");

		// Add the element technologyMonitorID
		e = createTextElement(xmldoc,"technologyMonitorID", "Foglight");
		root.appendChild(e);

		// add the technology Monitor Name
		e = createTextElement(xmldoc,"technologyMonitorName",
				"Quest Foglight");
		root.appendChild(e);
		
		
		// When monitoredHost is null, there is no parent component, no relation and no Parent
		// Hostname attribute.
		TopologyObject host = (TopologyObject) (topObj.get("monitoredHost"));
		
		if (host != null) {
			managedObjEl = createManagedComponentParent(xmldoc, host);
			root.appendChild(managedObjEl);
		}
		
		// This standalone component copy sets updateRelationships to true; the copy nested in the
		// event below sets it to false. Both copies get the user's component attributes appended
		// after the standard ones.
		Element childEl = createManagedComponentChild(xmldoc, topObj, host,true, true);
		appendManagedAttributes(xmldoc, childEl, parameters);
		root.appendChild(childEl);
		
		if (host != null) {
			Element componentRelation = createComponentRelation(xmldoc,topObj, host);
			root.appendChild(componentRelation);
		}

		Element eventEl=createEvent(xmldoc,event, parameters);
		Element eventChildEl = createManagedComponentChild(xmldoc, topObj, host,true, false);
		appendManagedAttributes(xmldoc, eventChildEl, parameters);
		eventEl.appendChild(eventChildEl);
		
		Element techLevelEl = createTLA(xmldoc, event, parameters);
		eventEl.appendChild(techLevelEl);
		
		root.appendChild(eventEl);	
		
		return xmldoc;
	}

	


	/**
	 * Appends one attribute element per entry of the optional component-attribute map, in the
	 * map's iteration order. toString is called on every value, so the values must be non-null.
	 */
	private void appendManagedAttributes(Document xmldoc, Element componentEl,
			Map<String, ActionParameter> parameters) {
		ActionParameter param = parameters.get(MANAGED_OBJ_ATTRIBUTES);
		if (param!=null) {
			Map componentAttr = (Map) param.getValue();
			for (Object key : componentAttr.keySet()) {
				componentEl.appendChild(createAttribute(xmldoc,key.toString(), componentAttr.get(key).toString()));
			}
		}
	}

	/**
	 * The host is the owner and the component is the relative; both are identified by their unique
	 * ids.
	 */
	private Element createComponentRelation(Document xmldoc,
			TopologyObject topObj, TopologyObject parentTopObject) {
		
		
		Element relationEl = xmldoc.createElementNS(null,"managedComponentRelation");
		
		relationEl.appendChild(createTextElement(xmldoc, "relationTypeName", "Parent/Child"));
		relationEl.appendChild(createTextElement(xmldoc, "ownerId", parentTopObject.getUniqueId()));
		relationEl.appendChild(createTextElement(xmldoc, "relativeId", topObj.getUniqueId()));
		
		return relationEl;
	}

	/**
	 * Fills the event in this order: status, source id, type, severity, start time, optional end
	 * time, split description, alarm URL, FMS, and then the user's event attributes.
	 */
	private Element createEvent(Document xmldoc, DataObjectImpl event, Map<String, ActionParameter> parameters) throws ActionInvocationException {
		Element eventEl = xmldoc.createElementNS(null,"event");
		eventEl.setAttributeNS(null,"Transitional", "true");
		
		
		Element e = createTextElement(xmldoc,"status", "Open");
		eventEl.appendChild(e);

		// add the eventID
		e = createTextElement(xmldoc,"srcEventId", event.getString("alarmID"));
		eventEl.appendChild(e);

		// add the eventTypeDesc
		e = createTextElement(xmldoc,"eventTypeDesc", "Raw");
		eventEl.appendChild(e);

		// add the Severity
		e = createTextElement(xmldoc,"severity", translateSeverityLevel(event.getInt("severityLevel")));
		eventEl.appendChild(e);

		// add the Start Time
		e = createTextElement(xmldoc,"startTime",
				translateDate(event.getDate("createdTime")));
		eventEl.appendChild(e);

		// add the End Time
		if (event.getInt("change/value")==EVENT_CLEAR) {
			e = createTextElement(xmldoc,"endTime",
					translateDate(event.getDate("clearedTime")));
			eventEl.appendChild(e);
		}

		// add the Description
		// Can get long - implement split cludge

		String message = event.getString("message");
		int end = 0;
		int start = 0;
		while (end < message.length()) {
			int maxEnd = start + MSG_BLOCK_SIZE;
			end = (maxEnd < message.length()) ? maxEnd
					: message.length();
			Element attrEl = createAttribute(xmldoc,"Description", message.substring(start,
					end));
			eventEl.appendChild(attrEl);
			start = end;
		}
		
		//Add the Foglight URL
		Element attrEl = createAttribute(xmldoc,"FoglightURL",
			ServerURL.buildAlarmViewURL(event.getString("alarmID"),mRegistryServiceMBean));
		eventEl.appendChild(attrEl);
	
		//Add  FMS
		attrEl = createAttribute(xmldoc,"FMS", sLocalHostName +" - " + sLocalHostIP);
		eventEl.appendChild(attrEl);


		// Finally - add attribute maps - optional
		ActionParameter param = parameters.get(EVENT_ATTRIBUTES);
		if (param!=null) {
			Map eventAttr = (Map) param.getValue();
			for (Object key : eventAttr.keySet()) {
				attrEl = createAttribute(xmldoc,key.toString(), eventAttr.get(key).toString());
				eventEl.appendChild(attrEl);
			}
		}
		
		return eventEl;
	}

	
	/**
	 * Builds the monitored component with Class=Component, plus Parent Hostname when a host is
	 * given. allowUpdate and updateRelationships pass straight through.
	 */
	private Element createManagedComponentChild(Document xmldoc, TopologyObject topObj, TopologyObject parentHost, boolean allowUpdate,
			boolean updateRelationships) {
			
			// Attributes come out in HashMap order, which is not necessarily insertion order.
			Map<String,String> attributes = new HashMap<String, String>(4);
			attributes.put("Class", "Component");
			
			if (parentHost != null) {
				String hostName = (String) parentHost.get("name");
				attributes.put("Parent Hostname", hostName);
			}
			
			return createManagedObjectFromTopologyObject(xmldoc, topObj,updateRelationships, attributes,allowUpdate);
		}



	/**
	 * Builds the element with Id set to sourceID and a Name resolved in this order: sourceName,
	 * then the name of the rule found by ruleID, then "Unknown". Status is always Active, followed
	 * by the user's attributes.
	 */
	private Element createTLA(Document xmldoc,
			DataObjectImpl event, Map<String, ActionParameter> parameters) {
		
		Element techLevelEl = xmldoc.createElementNS(null,"technologyLevelAgreement");
		
		Element e = createTextElement(xmldoc, "Id", event.getString("sourceID"));
		techLevelEl.appendChild(e);
		
		String sourceName = null;
		
		// getString throws IllegalArgumentException when the event lacks the property; that case
		// is treated like a null name.
		try {
			sourceName = event.getString("sourceName");
		}catch (IllegalArgumentException ex) {
			CAT.ignoreException("5.2 cartridge deployed on 5.1.6 server. Ignoring missing property.", ex);
		}
		
		//Try to resolve rule by ID and get the name from it
		if (sourceName==null) {
			try {
				// Only RuleNotFoundException is handled; any other failure in the rule lookup
				// propagates.
				Rule rule =mRuleServiceMBean.edit(event.getString("ruleID"));
				sourceName=rule.getName();
			} catch (RuleNotFoundException e1) {
				CAT.ignoreException("Cannot find the source rule", e1);
				sourceName="Unknown";
			}
		}
		
		e = createTextElement(xmldoc, "Name", sourceName);
		techLevelEl.appendChild(e);
		
		e = createTextElement(xmldoc, "Status", STATUS_ACTIVE);
		techLevelEl.appendChild(e);		


		//Finally, any TLA attributes the user specified - add them
		ActionParameter param = parameters.get(TLA_ATTRIBUTES);
		if (param!=null) {
			Map eventAttr = (Map) param.getValue();
			for (Object key : eventAttr.keySet()) {
				Element attrEl = createAttribute(xmldoc,key.toString(), eventAttr.get(key).toString());
				techLevelEl.appendChild(attrEl);
			}
		}
		
		return techLevelEl;	}
	
	

	/**
	 * Builds the host component with Class=Server and Hostname. An IP Address attribute is added
	 * only when the name resolves.
	 */
	private Element createManagedComponentParent(Document xmldoc,
			TopologyObject host) {
		
		String hostName = (String) host.get("name");
		
		Map<String,String> attributes = new HashMap<String, String>(4);
		attributes.put("Class", "Server");
		attributes.put("Hostname", hostName);
		
		try {
			// Resolving the name may do a blocking network lookup on each invocation.
			InetAddress ip = InetAddress.getByName(hostName);
			attributes.put("IP Address", ip.getHostAddress());
		} catch (UnknownHostException e) {
			CAT.ignoreException("Cannot resolve monitored ip by name - Ignoring", e);
		}
		
		
		return createManagedObjectFromTopologyObject(xmldoc,host,false,attributes, true);
	}

	/**
	 * Writes the two flags as "true" or "false", then Id, Type, Name and Status, and then the
	 * extra attributes in map order.
	 */
	private Element createManagedObjectFromTopologyObject(Document xmldoc, TopologyObject topologyObject, boolean updateRelationships, Map<String, String> attributes, boolean allowUpdate) {
		Element managedObjEl = xmldoc.createElementNS(null,"managedComponent");
		if (allowUpdate)
			managedObjEl.setAttributeNS(null,"allowUpdate", "true");
		else
			managedObjEl.setAttributeNS(null,"allowUpdate", "false");
		
		if (updateRelationships)
			managedObjEl.setAttributeNS(null,"updateRelationships", "true");
		else
			managedObjEl.setAttributeNS(null,"updateRelationships", "false");
		
		Element e = createTextElement(xmldoc,"Id", topologyObject.getUniqueId());
		managedObjEl.appendChild(e);
		
		e = createTextElement(xmldoc,"Type", topologyObject.getTopologyType().getName());
		managedObjEl.appendChild(e);
		
		e = createTextElement(xmldoc,"Name", topologyObject.getName());
		managedObjEl.appendChild(e);
		
		e = createTextElement(xmldoc,"Status", STATUS_ACTIVE);
		managedObjEl.appendChild(e);
		
		for (String attrName : attributes.keySet()) {
			Element attrEl = createAttribute(xmldoc,attrName,attributes.get(attrName));
			managedObjEl.appendChild(attrEl);
		}
		
		return managedObjEl;
	}



	/**
	 * The text is stored as a text node, so the serializer escapes markup characters in it.
	 */
	private Element createTextElement(Document xmldoc, String elementName,
			String elementText) {
		Element e = xmldoc.createElementNS(null,elementName);
		Node n = xmldoc.createTextNode(elementText);
		e.appendChild(n);
		return e;
	}


	/**
	 * The data is stored as CDATA, so the value is written without entity escaping.
	 */
	private Element createCDataElement(Document xmldoc, String elementName,
			String data) {
		Element e = xmldoc.createElementNS(null,elementName);
		Node n = xmldoc.createCDATASection(data);
		e.appendChild(n);
		return e;
	}
	
	/**
	 * Builds a name/value pair element. A null value becomes an empty string, so an attributeValue
	 * is always present.
	 */
	private Element createAttribute(Document xmldoc, String name, String value) {
		if (value==null)
			value="";
		Element attrEl = xmldoc.createElementNS(null,"attribute");
		attrEl.appendChild(createTextElement(xmldoc,"attributeName", name));
		attrEl.appendChild(createCDataElement(xmldoc,"attributeValue", value));
		
		return attrEl;
	}

	/**
	 * Formats the date in the JVM's default time zone with no zone suffix. A new formatter is made
	 * on every call, so no formatter state is shared.
	 */
	private String translateDate(Date dateTime) {
		
		Date date = dateTime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return format.format(date);
		
	}



	/**
	 * Writes the document with no XML declaration and no indentation, so the result in invoke is a
	 * single compact string.
	 */
	private ByteArrayOutputStream serialize( Document xmldoc)
			throws TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer serializer = tf.newTransformer();
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "true");
		serializer.setOutputProperty(OutputKeys.INDENT, "no");
		serializer.transform(new DOMSource(xmldoc), new StreamResult(out));
		return out;
	}

	/**
	 * Declares five parameters: the event and the URL are required, and the three attribute maps
	 * are optional.
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata() {
		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();
		parameterMetaData
				.add(new SimpleActionParameterMetaData(ALARM_EVENT, DataObjectImpl.class,
						"Alarm system event generated by Foglight", true, null));

		parameterMetaData
				.add(new SimpleActionParameterMetaData(BSM_URL,
						String.class,
						"URL of the BSM system to post the data to", true, null));
		
		parameterMetaData
		.add(new SimpleActionParameterMetaData(EVENT_ATTRIBUTES,Map.class,
				"Optional event attributes to pass to BSM", false, null));
		
		parameterMetaData
		.add(new SimpleActionParameterMetaData(MANAGED_OBJ_ATTRIBUTES,Map.class,
		"Optional component attributes to pass to BSM", false, null));
		
		parameterMetaData
		.add(new SimpleActionParameterMetaData(TLA_ATTRIBUTES,Map.class,
		"Optional Technology Level Agreement attributes to pass to BSM", false, null));

		return parameterMetaData;
	}


	/**
	 * Maps event severity to the codes sent in the event; for example, 3 becomes "5". Severity 1,
	 * and any value not listed, throws.
	 */
	private String translateSeverityLevel(int severity) throws ActionInvocationException {
		switch (severity) {
		case -1:
			return "0"; // Clear
		case 0:
			return "-1"; // Unknown
		case 2:
			return "3"; // Warning
		case 3:
			return "5"; // Critical
		case 4:
			return "6"; // Fatal
		default:
			throw new ActionInvocationException("Unknown severity: "+ severity);
		}
	}
	
	/**
	 * This and the next two setters store the ObjectNames that startService resolves; they take
	 * effect only if called before start.
	 */
	public void setTopologyService(ObjectName topologyService) {
		mTopologyService = topologyService;
	}



	public void setRuleService(ObjectName ruleService) {
		mRuleService = ruleService;
	}



	public void setRegistryService(ObjectName registryService) {
		mRegistryService = registryService;
	}
	
	

}
