package com.raldaro.nitro.tools.cartridgecreator.generators;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stands in for the monitoring-policy generator of the cartridge creator, another program that no
 * part holds. The migration (004 service/migration/dcm/Fog4DcmMigManager) hands it the dump of a
 * DCM of the previous product generation (a package element of class "dcm" with its asps and
 * rules sections, disabled rules marked is-disabled="true") and the cartridge's migration XML
 * (fgl-migration, whose asp-metadatas name the shareable ASPs by known name). It writes the
 * monitoring policy that the policy import (MonitoringPoliciesImportExport.importAsString) reads:
 * a foglight-config document with
 * <ul>
 * <li>one severity-family per rule with several conditions (Fatal, Critical, Warning and Normal
 * become the levels 4, 3, 2 and 0), one simple-rule per rule with a single condition; the
 * condition statements, the help texts as severity messages, a disabled rule as suspended, the
 * agent type as the scoping query;</li>
 * <li>one persistable-config-model per ASP: the ASP itself as its configuration, for the agent
 * type, shared under its known name when the migration XML marks it shareable.</li>
 * </ul>
 * The ids are derived from the agent type and the rule or ASP name, so a rule or ASP generated
 * again carries the id it was imported with. The actions and the timing attributes (duration,
 * refire, delay) of the older rules are not carried over.
 */
public class MPController {

    /** Policy format version that the server's binding reads. */
    private static final String POLICY_VERSION = "1.0.0";

    /** Encoding system of configuration models held as ASPs of the previous generation. */
    private static final String ASP_ENCODING = "Foglight4-XML";

    /** Adapter of the migrated agents (the name the migration service registers under). */
    private static final String ADAPTER = "SPI";

    private static final String DATA_DRIVEN_TRIGGER = "com.raldaro.nitro.service.rule.rule.Rule$TriggerType DATA_DRIVEN";

    private static final String SEVERITY_MESSAGE_NAME = "default.severity.message";

    private static final String[] CONDITION_NAMES = { "Fatal", "Critical", "Warning", "Normal" };

    private static final int[] CONDITION_LEVELS = { 4, 3, 2, 0 };

    private List<?> mRoles;

    private String mMigration;

    /**
     * @param roles roles that the generated items are given; the migration passes none, and no
     *            role entries are written for them
     */
    public void setRoles(List<?> roles) {
        mRoles = roles;
    }

    /**
     * @param migrationXml the cartridge's migration XML (fgl-migration)
     */
    public void setMigration(String migrationXml) {
        mMigration = migrationXml;
    }

    /**
     * @param agentType the agent type that the policy is for
     * @param dcmXml the DCM dump
     * @return the monitoring policy
     */
    public StringWriter generateMonitoringPolicy(String agentType, String dcmXml) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document dcm = db.parse(new InputSource(new StringReader(dcmXml)));
        Set<String> shareable = getShareableKnownNames(db);

        Document policy = db.newDocument();
        Element root = policy.createElement("foglight-config");
        root.setAttribute("version", POLICY_VERSION);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        root.setAttribute("exported-on", format.format(new Date()));
        policy.appendChild(root);

        for (Element rule : children(child(dcm.getDocumentElement(), "rules"), "rule")) {
            root.appendChild(generateRule(policy, agentType, rule));
        }
        for (Element asp : children(child(dcm.getDocumentElement(), "asps"), "asp")) {
            root.appendChild(generateConfigModel(policy, agentType, asp, shareable));
        }

        StringWriter result = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(policy), new StreamResult(result));
        return result;
    }

    private Set<String> getShareableKnownNames(DocumentBuilder db) throws Exception {
        Set<String> knownNames = new HashSet<String>();
        if (mMigration == null) {
            return knownNames;
        }
        Document migration = db.parse(new InputSource(new StringReader(mMigration)));
        for (Element metadata : children(child(migration.getDocumentElement(), "asp-metadatas"), "asp-metadata")) {
            if ("true".equals(metadata.getAttribute("shareable"))) {
                knownNames.add(metadata.getAttribute("knownName"));
            }
        }
        return knownNames;
    }

    private Element generateRule(Document policy, String agentType, Element rule) {
        List<Element> conditions = new ArrayList<Element>();
        for (Element condition : children(rule, "condition")) {
            if (child(condition, "statement") != null) {
                conditions.add(condition);
            }
        }
        String name = rule.getAttribute("name");
        boolean simple = conditions.size() == 1;

        Element result = policy.createElement(simple ? "simple-rule" : "severity-family");
        result.setAttribute("id", id(agentType + ":rule:" + name));
        result.setAttribute("name", name);
        String description = text(child(rule, "description"));
        if (description.length() > 0) {
            result.setAttribute("comments", description);
        }
        if ("true".equals(rule.getAttribute("is-disabled"))) {
            result.setAttribute("is-suspended", "true");
        }
        result.setAttribute("trigger", DATA_DRIVEN_TRIGGER);

        Element query = policy.createElement("scoping-query");
        query.setAttribute("text", agentType);
        result.appendChild(query);
        for (String set : new String[] { "firing_strategies", "expressions", "messages", "effective-schedules",
                "blackout-schedules" }) {
            result.appendChild(policy.createElement(set));
        }

        Element severities = policy.createElement("severities");
        result.appendChild(severities);
        for (Element condition : conditions) {
            int level = simple ? 1 : level(condition.getAttribute("name"));
            Element severity = severity(policy, "conditional-severity", level);
            Element attributes = child(condition, "attributes");
            if (attributes != null && "0".equals(attributes.getAttribute("enabled"))) {
                severity.setAttribute("disabled", "true");
            }
            Element text = policy.createElement("condition");
            text.appendChild(policy.createCDATASection(text(child(condition, "statement"))));
            severity.insertBefore(text, severity.getFirstChild());
            String help = text(child(condition, "help"));
            setMessage(policy, severity, help.length() > 0 ? help : name + " " + condition.getAttribute("name"));
            severities.appendChild(severity);
        }
        if (simple) {
            // the severity of a simple rule whose condition cannot be evaluated
            Element undefined = severity(policy, "unconditional-severity", -1);
            setMessage(policy, undefined, name + " cannot be evaluated");
            severities.appendChild(undefined);
        }
        return result;
    }

    private static Element severity(Document policy, String kind, int level) {
        Element severity = policy.createElement(kind);
        if (level != 0) {
            severity.setAttribute("level", String.valueOf(level));
        }
        severity.appendChild(policy.createElement("message"));
        for (String set : new String[] { "expressions", "messages", "fire-action-handlers", "exit-action-handlers" }) {
            severity.appendChild(policy.createElement(set));
        }
        return severity;
    }

    private static void setMessage(Document policy, Element severity, String text) {
        Element message = child(severity, "message");
        message.setAttribute("name", SEVERITY_MESSAGE_NAME);
        message.appendChild(policy.createCDATASection(text));
    }

    private static int level(String conditionName) {
        for (int i = 0; i < CONDITION_NAMES.length; i++) {
            if (CONDITION_NAMES[i].equals(conditionName)) {
                return CONDITION_LEVELS[i];
            }
        }
        throw new IllegalArgumentException("Unknown rule condition: " + conditionName);
    }

    private Element generateConfigModel(Document policy, String agentType, Element asp, Set<String> shareable) {
        String knownName = asp.getAttribute("knownName");
        boolean shared = knownName.length() > 0 && shareable.contains(knownName);

        Element model = policy.createElement("persistable-config-model");
        element(policy, model, "config_id", id(agentType + ":asp:" + asp.getAttribute("name") + ":" + knownName));
        element(policy, model, "adapter", ADAPTER);
        element(policy, model, "agent_type", agentType);
        element(policy, model, "encoding_system", ASP_ENCODING);
        element(policy, model, "config_type", shared ? "sharable" : "default");
        element(policy, model, "config_qualifier", shared ? "named" : "template");
        element(policy, model, "sharing_name", shared ? knownName : "");
        element(policy, model, "known_name", knownName);
        if (knownName.length() > 0) {
            element(policy, model, "identify_by_known_name", "true");
        }
        model.appendChild(policy.importNode(asp, true));
        return model;
    }

    private static void element(Document policy, Element parent, String name, String text) {
        Element element = policy.createElement(name);
        element.setTextContent(text);
        parent.appendChild(element);
    }

    private static String id(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
