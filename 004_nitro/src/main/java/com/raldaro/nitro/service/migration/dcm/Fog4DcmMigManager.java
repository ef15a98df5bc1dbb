/*
 * Reads a named package from the database connection held by Fgl4Server and builds it as a
 * "package" XML document through four transformers. A stylesheet then turns that document into the
 * form used for monitoring policies. It compares that dump with a baseline file to find added,
 * modified and removed rules and secondary asps. It then generates a monitoring policy with
 * MPController, imports only the changed entries through the ImportExport MBean proxy, and deletes
 * removed rules through the rule service. The constructor opens one Connection that every
 * transformer and differ shares, and close() releases it, so close() belongs after the last dump
 * or diff.
 */
package com.raldaro.nitro.service.migration.dcm;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;
import com.raldaro.nitro.migration.dumper.AspTransformer;
import com.raldaro.nitro.migration.dumper.DcmTransformer;
import com.raldaro.nitro.migration.dumper.RegistryTransformer;
import com.raldaro.nitro.migration.dumper.RuleTransformer;
import com.raldaro.nitro.migration.dumper.SchemaTransformer;
import com.raldaro.nitro.migration.dumper.TransformationException;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;
import com.raldaro.nitro.tools.cartridgecreator.generators.MPController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections.map.MultiValueMap;
import org.jboss.mx.util.MBeanProxyExt;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Fog4DcmMigManager {
	static private final LogCategory CAT = LogCategory.getInstance(Fog4DcmMigManager.class);

	private Fgl4Server mF4Server;
	private Foglight4MigrationServiceMBean mMigSvc;
	private RuleServiceMBean mRuleSvc;
	private Fgl4SysInfo mF4SysInfo;
	private Map<String, AgentInstance> mAgentInstMap;
	/**
	 * Opened in the constructor and shared by every AspTransformer and RuleTransformer this class
	 * creates; only close() releases it.
	 */
	private Connection mConn;
	private MonitoringPoliciesImportExport mMonitoringPoliciesImportExport;

	/**
	 * The rule service is taken from the server before anything else, so a failure while
	 * connecting later still leaves mRuleSvc and mMigSvc set on a half-built object that is never
	 * returned.
	 */
	public Fog4DcmMigManager(Fgl4Server f4Svr, Foglight4MigrationServiceMBean migSvc) throws Fgl4MigrationException {

		mF4Server = f4Svr;
		mRuleSvc = mF4Server.getF4MigrationService().getRuleService();
		mMigSvc = migSvc;

		try {
			// A malformed ObjectName is only logged at debug level and construction continues.
			mMonitoringPoliciesImportExport = (MonitoringPoliciesImportExport) MBeanProxyExt.create(MonitoringPoliciesImportExport.class,
					new ObjectName("com.raldaro.nitro:service=ImportExport"));
		} catch (MalformedObjectNameException e) {
			CAT.debug("Error retrieving ImportExport service", e);
		}

		// Any SQLException from connecting, listing agent instances or loading system info is
		// wrapped in Fgl4MigrationException, so the constructor fails as a whole.
		try {
			mConn = mF4Server.getConnection();
			List<AgentInstance> agentInstances = AgentInstance.getAgentInstances(mConn);
			mAgentInstMap = new HashMap<String, AgentInstance>(4);
			for (AgentInstance ai : agentInstances) {
				// Keyed by agent instance name, so a later instance with the same name replaces an
				// earlier one.
				mAgentInstMap.put(ai.getAgentInstanceName(), ai);
			}

			mF4SysInfo = new Fgl4SysInfo(mConn);
		} catch (SQLException e) {
			CAT.debug("Error connecting to Foglight 4 database", e);
			throw new Fgl4MigrationException(e);
		}
	}

	/**
	 * Returns the stylesheet-transformed document, not the raw dump: the raw tree is a <package
	 * className="dcm" version="1.0"> root filled by the transformers, then passed with the
	 * stylesheet found for this name and version to the server's transformMonitoringPolicies.
	 */
	public Document dumpFog4Dcm(String dcmName, String dcmVersion) throws ParserConfigurationException, SQLException,
			TransformationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		Element root = null;
		root = doc.createElement("package");
		root.setAttribute("className", "dcm");
		root.setAttribute("version", "1.0");
		doc.appendChild(root);

		Element dcmElement = null;
		// The transformers write straight under the package root, with no intermediate element.
		dcmElement = root;

		List<DcmTransformer> dcmTransformers = new ArrayList<DcmTransformer>(5);
		dcmTransformers.add(new AspTransformer(mConn, false));
		dcmTransformers.add(new RuleTransformer(mConn));
		dcmTransformers.add(new SchemaTransformer(mF4SysInfo));
		dcmTransformers.add(new RegistryTransformer(mF4SysInfo));

		// Every transformer receives the same name and root element and runs in list order: asps,
		// rules, schema, then registry.
		for (DcmTransformer transformer : dcmTransformers) {
			transformer.transformDcm(dcmName, dcmElement);
		}

		File xslt = mMigSvc.getMonitoringPolicyTransformation(dcmName, dcmVersion);
		return mF4Server.transformMonitoringPolicies(dcmName, doc, xslt);
	}

	/**
	 * Parses the baseline file again on every call; the namespace-aware parse matches the other
	 * diff methods, and RuleTransformer, used here as an IXmlDiffer, compares the dump's root
	 * element against the whole baseline document.
	 */
	public Element diffFog4DcmRules(String dcmName, Document dcmDoc) throws SAXException, IOException,
			ParserConfigurationException, SQLException, TransformationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();

		File baseDcmFile = mMigSvc.getMigrationBaseline(dcmName);
		Document baseDoc = db.parse(baseDcmFile);

		IXmlDiffer differ = new RuleTransformer(mConn);
		return differ.diff(dcmDoc.getDocumentElement(), baseDoc);
	}

	public Element diffFog4DcmRegVars(String dcmName, Document dcmDoc) throws SAXException, IOException,
			ParserConfigurationException, SQLException, TransformationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();

		File baseDcmFile = mMigSvc.getMigrationBaseline(dcmName);
		Document baseDoc = db.parse(baseDcmFile);

		// Same baseline parse as the rule diff, but only registry variables are compared.
		RegistryTransformer differ = new RegistryTransformer(mF4SysInfo);
		return differ.diffRegVars(dcmDoc.getDocumentElement(), baseDoc);
	}

	public Element diffFog4DcmSecAsps(String dcmName, Document dcmDoc) throws SAXException, IOException,
			ParserConfigurationException, SQLException, TransformationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();

		File baseDcmFile = mMigSvc.getMigrationBaseline(dcmName);
		Document baseDoc = db.parse(baseDcmFile);

		AspTransformer differ = new AspTransformer(mConn, false);
		// The extra true argument is passed through to diffAsps unchanged; the result is the
		// element that canMigrateFog4Dcm and migrateFog4Dcm read for asp changes.
		return differ.diffAsps(dcmDoc.getDocumentElement(), baseDoc, true);
	}

	public List<String> getDiffEntities(Element diffElem, String category, String entityName)
			throws XPathExpressionException {
		List<String> ruleNames = new ArrayList<String>(5);
		// The differs return null when nothing changed; the JDK's XPath refuses a null context
		// for this relative path, so that case yields no entities here.
		if (diffElem == null) {
			return ruleNames;
		}

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		// Locale.ENGLISH keeps the lowercase form stable under locales such as Turkish, where "I"
		// lowercases to a different letter.
		String xpathStr = "./diff-" + category.toLowerCase(Locale.ENGLISH) + "/" + entityName + "/@name";
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		NodeList nodes = (NodeList) xpathExpr.evaluate(diffElem, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); ++i) {
			Attr node = (Attr) nodes.item(i);
			ruleNames.add(node.getValue());
		}

		return ruleNames;
	}

	/**
	 * Returns false at once when the diff has no children; otherwise returns true when any asp
	 * structure field was added or removed, or the field named monitorRapsHosts was modified.
	 */
	public boolean isAspSchemaChanged(Element diffElem) throws XPathExpressionException {
		boolean changed = false;

		if (!XmlDiffHelper.hasChildren(diffElem)) {
			return changed;
		}

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		// The [@name='monitorRapsHosts'] predicate binds only to the third branch of the union. So
		// an added or removed field counts whatever its name, while a modified field counts only
		// under that name.
		String xpathStr = ".//diff-modified/asp/diff-modified/structure/diff-added/field | "
				+ ".//diff-modified/asp/diff-modified/structure/diff-removed/field | "
				+ ".//diff-modified/asp/diff-modified/structure/diff-modified/field" + "[@name='monitorRapsHosts']";
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		NodeList nodes = (NodeList) xpathExpr.evaluate(diffElem, XPathConstants.NODESET);
		changed = (nodes.getLength() > 0);
		if (changed) {
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element elem = (Element) nodes.item(i);
				// Each matching field's name is logged before the result is returned.
				CAT.log("aspFieldAddedOrRemoved", elem.getAttribute("name"));
			}
		}

		return changed;
	}

	/**
	 * Reads the migration XML and returns the knownName of each asp-metadata entry marked
	 * shareable="true"; processMultiListSecAsps2 uses this set to avoid adding entries twice.
	 */
	public Set<String> getSharedAspKnowNames(Document migXmlDoc) throws Exception {
		Set<String> knownNames = new HashSet<String>(4);

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		String xpathStr = "/fgl-migration/asp-metadatas/asp-metadata[@shareable = 'true']";
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		NodeList nodes = (NodeList) xpathExpr.evaluate(migXmlDoc, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); ++i) {
			Element node = (Element) nodes.item(i);
			knownNames.add(node.getAttribute("knownName"));
		}

		return knownNames;
	}

	/**
	 * Evaluates with XPathConstants.NODE, which gives the first match in document order, or null
	 * when nothing matches.
	 */
	public Node getNodeByXpath(Document doc, String xpathStr) throws Exception {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		return (Node) xpathExpr.evaluate(doc, XPathConstants.NODE);
	}

	public void processDisabledRules(Document dcmDoc) throws Exception {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		String xpathStr = "/package/rules/rule";
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		NodeList nodes = (NodeList) xpathExpr.evaluate(dcmDoc, XPathConstants.NODESET);

		String ruleEnabledXpathStr = "condition/attributes/@enabled";
		XPathExpression ruleEnabledXpathExpr = xpath.compile(ruleEnabledXpathStr);

		for (int i = 0; i < nodes.getLength(); ++i) {
			Element ruleNode = (Element) nodes.item(i);
			// Starts as true, so a rule with no enabled attribute at all is also marked
			// is-disabled="true".
			boolean disabled = true;
			NodeList attrList = (NodeList) ruleEnabledXpathExpr.evaluate(ruleNode, XPathConstants.NODESET);
			for (int j = 0; j < attrList.getLength(); ++j) {
				Attr attr = (Attr) attrList.item(j);
				if ("1".equals(attr.getValue())) {
					disabled = false;
					break;
				}
			}

			if (disabled) {
				for (int j = 0; j < attrList.getLength(); ++j) {
					Attr attr = (Attr) attrList.item(j);
					attr.setValue("1");
				}

				ruleNode.setAttribute("is-disabled", "true");
			}
		}
	}

	/**
	 * Returns the migration XML string, extended when needed. Asp names other than "primary" that
	 * occur more than once in dcmDoc collect all their knownNames, and any of those not yet
	 * shareable are added as shareable asp-metadata entries.
	 */
	public String processMultiListSecAsps2(Document dcmDoc, String migXmlStr) throws Exception {
		String newMigXmlStr = migXmlStr;
		MultiValueMap nameToKnowNameMap = new MultiValueMap();

		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();

		String xpathStr = "/package/asps/asp[@name != 'primary']";
		XPathExpression xpathExpr = xpath.compile(xpathStr);
		NodeList nodes = (NodeList) xpathExpr.evaluate(dcmDoc, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); ++i) {
			Element node = (Element) nodes.item(i);
			nameToKnowNameMap.put(node.getAttribute("name"), node.getAttribute("knownName"));
		}

		Set<String> knownNames = new HashSet<String>(4);
		// MultiValueMap keeps one collection per name. For example, asps A/k1, A/k2 and B/k3 give
		// {k1, k2}, because only A has more than one value.
		for (Object obj : nameToKnowNameMap.keySet()) {
			String key = (String) obj;
			Collection values = nameToKnowNameMap.getCollection(key);
			if (values != null && values.size() > 1) {
				knownNames.addAll(values);
			}
		}

		// The migration XML is parsed and reprinted only when some name repeats and some of its
		// knownNames are not already shareable; otherwise the input string comes back unchanged.
		if (knownNames.size() > 0) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document migXmlDoc = db.parse(new InputSource(new StringReader(migXmlStr)));

			Set<String> sharedKnownNames = getSharedAspKnowNames(migXmlDoc);
			if (!sharedKnownNames.containsAll(knownNames)) {
				Element sharedAspsNode = (Element) getNodeByXpath(migXmlDoc, "/fgl-migration/asp-metadatas");
				// Creates the asp-metadatas container under /fgl-migration when the migration XML
				// has none.
				if (sharedAspsNode == null) {
					Element fglMigNode = (Element) getNodeByXpath(migXmlDoc, "/fgl-migration");
					sharedAspsNode = (Element) fglMigNode.appendChild(migXmlDoc.createElement("asp-metadatas"));
				}

				// Dropping names already marked shareable keeps each knownName to a single
				// asp-metadata entry.
				knownNames.removeAll(sharedKnownNames);
				for (String knownName : knownNames) {
					Element metaDataNode = migXmlDoc.createElement("asp-metadata");
					metaDataNode.setAttribute("shareable", "true");
					metaDataNode.setAttribute("knownName", knownName);
					sharedAspsNode.appendChild(metaDataNode);
				}

				StringWriter sw = new StringWriter();
				MigUtils.printDoc(migXmlDoc, sw);
				newMigXmlStr = sw.toString();
			}
		}

		return newMigXmlStr;
	}

	/**
	 * Serializes dcmDoc and reads the migration XML. Before handing both to MPController with an
	 * empty role list, it adds shareable metadata for repeated secondary asps.
	 */
	public String generateMonitoringPolicy(String f5AgentType, String dcmName, String migXmlFilePath, Document dcmDoc)
			throws Exception {
		MPController mpc = new MPController();

		mpc.setRoles(new ArrayList<>());

		StringWriter swDcm = new StringWriter();
		MigUtils.printDoc(dcmDoc, swDcm);

		// An unreadable file yields null here, which stops generation.
		String migXmlStr = readAllText(new File(migXmlFilePath));
		if (migXmlStr == null) {
			throw new IOException("Cannot read migration XML file " + migXmlFilePath);
		}
		// Must run after the read, since it works on the file's text and returns the string that
		// MPController receives.
		migXmlStr = processMultiListSecAsps2(dcmDoc, migXmlStr);

		mpc.setMigration(migXmlStr);

		CAT.log("generatedDcm", swDcm.toString());

		StringWriter result = mpc.generateMonitoringPolicy(f5AgentType, swDcm.toString());
		return result.toString();
	}

	/**
	 * Looks only at direct children of the policy's root. Each child whose tag is in mpTagNames
	 * and whose name is in entityNames adds its id, so <simple-rule name="r1" id="x"/> with
	 * entityNames {r1} yields {"x"}.
	 */
	public Set<String> takeRemovedRuleIds(String docStr, Set<String> entityNames, Set<String> mpTagNames)
			throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document baseDoc = db.parse(new InputSource(new StringReader(docStr)));

		Set<String> result = new HashSet<String>(4);
		Element rootElem = baseDoc.getDocumentElement();
		NodeList children = rootElem.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elem = (Element) child;
				String elemName = elem.getNodeName();
				if (mpTagNames.contains(elemName)) {
					String entityName = elem.getAttribute("name");
					if (entityNames.contains(entityName)) {
						result.add(elem.getAttribute("id"));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds a smaller policy with the same root element and attributes. It holds deep copies of
	 * only those direct children whose tag is in mpTagNames and whose name is in entityNames, and
	 * it is returned as text for import.
	 */
	public String takeAddedOrModifiedEntities(String docStr, Set<String> entityNames, Set<String> mpTagNames)
			throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document baseDoc = db.parse(new InputSource(new StringReader(docStr)));

		Document newDoc = db.newDocument();
		// A shallow clone keeps the root's attributes but none of its children.
		Element newRoot = (Element) baseDoc.getDocumentElement().cloneNode(false);
		// The clones still belong to baseDoc, so they are adopted before being appended; appending
		// a node from another document throws WRONG_DOCUMENT_ERR.
		newDoc.adoptNode(newRoot);
		newDoc.appendChild(newRoot);

		Element rootElem = baseDoc.getDocumentElement();
		NodeList children = rootElem.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elem = (Element) child;
				String elemName = elem.getNodeName();
				if (mpTagNames.contains(elemName)) {
					String entityName = elem.getAttribute("name");
					if (entityNames.contains(entityName)) {
						Element newElem = (Element) elem.cloneNode(true);
						newDoc.adoptNode(newElem);
						newRoot.appendChild(newElem);
					}
				}
			}
		}

		StringWriter sw = new StringWriter();
		MigUtils.printDoc(newDoc, sw);
		return sw.toString();
	}

	/**
	 * Same filtering as takeAddedOrModifiedEntities, except that an element is chosen by the name
	 * of its first direct asp child. Elements without an asp child are skipped.
	 */
	public String takeAddedOrModifiedAsps(String docStr, Set<String> entityNames, Set<String> mpTagNames)
			throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document baseDoc = db.parse(new InputSource(new StringReader(docStr)));

		Document newDoc = db.newDocument();
		Element newRoot = (Element) baseDoc.getDocumentElement().cloneNode(false);
		newDoc.adoptNode(newRoot);
		newDoc.appendChild(newRoot);

		Element rootElem = baseDoc.getDocumentElement();
		NodeList children = rootElem.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element elem = (Element) child;
				String elemName = elem.getNodeName();
				if (mpTagNames.contains(elemName)) {
					NodeList pcmChildren = elem.getChildNodes();
					Element aspElem = null;
					for (int j = 0; j < pcmChildren.getLength(); ++j) {
						Node pcmChild = pcmChildren.item(j);
						if (pcmChild instanceof Element) {
							Element tmpElem = (Element) pcmChild;
							if (tmpElem.getNodeName().equals("asp")) {
								aspElem = tmpElem;
								break;
							}
						}
					}

					if (aspElem != null) {
						String aspName = aspElem.getAttribute("name");
						if (entityNames.contains(aspName)) {
							Element newElem = (Element) elem.cloneNode(true);
							newDoc.adoptNode(newElem);
							newRoot.appendChild(newElem);
						}
					}
				}
			}
		}

		StringWriter sw = new StringWriter();
		MigUtils.printDoc(newDoc, sw);
		return sw.toString();
	}

	/**
	 * Dumps the package, diffs its secondary asps against the baseline and returns true only when
	 * isAspSchemaChanged finds no field change.
	 */
	public boolean canMigrateFog4Dcm(String f5AgentType, String dcmName, String dcmVersion) throws Exception {
		boolean secAspValid = true;

		Document dcmDoc = dumpFog4Dcm(dcmName, dcmVersion);
		Element diffElem = diffFog4DcmSecAsps(dcmName, dcmDoc);
		if (XmlDiffHelper.hasChildren(diffElem)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document tmpDoc = db.newDocument();
			// The diff is imported into a fresh document so it can be printed as a whole document
			// for the log, without moving it out of its own tree.
			Element newDiffElem = (Element) tmpDoc.importNode(diffElem, true);
			tmpDoc.appendChild(newDiffElem);
			StringWriter sw = new StringWriter();
			MigUtils.printDoc(tmpDoc, sw);
			CAT.log("secAspDiffElement", sw.toString());
		}
		secAspValid = !isAspSchemaChanged(diffElem);

		if (!secAspValid) {
			CAT.log("secAspSchemaChanged", dcmName);
		} else {
			CAT.log("secAspSchemaNotChanged", dcmName);
		}

		return secAspValid;
	}

	/**
	 * Steps run in this order. The package is dumped and its rules are diffed, disabled rules are
	 * reworked, and the policy is generated once. Then added or modified rules are imported,
	 * removed rules are deleted by id, and the same policy is filtered for changed secondary asps
	 * to import.
	 */
	public void migrateFog4Dcm(String f5AgentType, String dcmName, String dcmVersion) throws Exception {
		Set<String> mpTagNames = new HashSet<String>(4);
		mpTagNames.clear();
		mpTagNames.add("severity-family");
		mpTagNames.add("simple-rule");
		String f4EntityName = "rule";
		
		Document dcmDoc = dumpFog4Dcm(dcmName, dcmVersion);

		// The rule diff is taken before processDisabledRules changes dcmDoc, so it reflects the
		// enabled values as dumped.
		Element diffElem = diffFog4DcmRules(dcmName, dcmDoc);
		processDisabledRules(dcmDoc);
		
		String migXmlFilePath = mMigSvc.getMigrationXmlFile(dcmName).getAbsolutePath();
		String mp = generateMonitoringPolicy(f5AgentType, dcmName, migXmlFilePath, dcmDoc);

		CAT.log("toolingGeneratedMP", mp);

		Set<String> ruleNames = new HashSet<String>(4);
		ruleNames.addAll(getDiffEntities(diffElem, "added", f4EntityName));
		ruleNames.addAll(getDiffEntities(diffElem, "modified", f4EntityName));
		String newMP = takeAddedOrModifiedEntities(mp, ruleNames, mpTagNames);
		CAT.log("migratedRulesToImport", newMP);
		mMonitoringPoliciesImportExport.importAsString(newMP);

		// Removed rules are looked up by name in the newly generated policy, so a rule id is
		// deleted only when that policy still holds a severity-family or simple-rule element with
		// that name.
		Set<String> delRuleNames = new HashSet<String>(getDiffEntities(diffElem, "removed", f4EntityName));
		Set<String> delRuleIds = takeRemovedRuleIds(mp, delRuleNames, mpTagNames);
		for (String ruleId : delRuleIds) {
			mRuleSvc.delete(ruleId);
		}
		
		// The tag set is reused for the asp phase, where changed asps are carried by
		// persistable-config-model elements.
		mpTagNames.clear();
		mpTagNames.add("persistable-config-model");
		f4EntityName = "asp";
		// The asp diff runs on the already processed dcmDoc; processDisabledRules changes only
		// rules, so the asps are as dumped.
		diffElem = diffFog4DcmSecAsps(dcmName, dcmDoc);
		Set<String> aspNames = new HashSet<String>(4);
		aspNames.addAll(getDiffEntities(diffElem, "added", f4EntityName));
		aspNames.addAll(getDiffEntities(diffElem, "modified", f4EntityName));
		newMP = takeAddedOrModifiedAsps(mp, aspNames, mpTagNames);
		CAT.log("migratedSecAspsToImport", newMP);
		mMonitoringPoliciesImportExport.importAsString(newMP);
	}

	/**
	 * Reads the file line by line and appends "\n" after each line, so CRLF endings become LF and
	 * a last line without a terminator gains one. FileReader decodes with the platform's default
	 * charset.
	 */
	public static String readAllText(File file) {
		BufferedReader br = null;
		String content = null;
		try {
			br = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}

			content = sb.toString();
		} catch (FileNotFoundException e) {
			CAT.ignoreException("Error opening text file", e);
		} catch (IOException e) {
			CAT.ignoreException("Error reading text file", e);
		} finally {
			// Closing in finally releases the reader on both the success and the failure paths.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					CAT.ignoreException("Error closing text file", e);
				}
			}
		}

		return content;
	}

	/**
	 * Releases the connection shared by all transformers; an SQLException here is only logged at
	 * debug level.
	 */
	public void close() {
		try {
			mConn.close();
		} catch (SQLException e) {
			CAT.debug("Error connecting to Foglight 4 database", e);
		}
	}
}
