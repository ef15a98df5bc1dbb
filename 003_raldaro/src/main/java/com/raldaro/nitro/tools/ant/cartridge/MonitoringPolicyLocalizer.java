/*
 * Collects severity messages from a monitoring policy document into properties. Each
 * severity-family element is searched for conditional and unconditional severity descendants. Each
 * one that has a level attribute and a message child adds one entry, keyed by the family id and
 * level.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MonitoringPolicyLocalizer extends AbstractXmlLocalizer {
    
    public MonitoringPolicyLocalizer() throws ParserConfigurationException {
        super();
    }

    @Override
    protected Properties generate(final Document doc) {

        XPathExpression ruleExpr = compile("//severity-family");
        // The leading dot makes this path relative, so it is evaluated per family node below
        // rather than over the whole document. With nested families, an inner family's severities
        // are also found from the outer one.
        XPathExpression severityExpr = compile(".//*[self::unconditional-severity or self::conditional-severity]");
        NodeList rules = evaluate(ruleExpr, doc);
        Properties properties = new Properties();
        
        for (int ruleIndex = 0; ruleIndex < rules.getLength(); ruleIndex++) {
            
            Node ruleNode =  rules.item(ruleIndex);
            String ruleId =  extractAttribute(ruleNode,"id");
            
            NodeList severities = evaluate(severityExpr, ruleNode);
            Node severity;
            String level;

             for(int severityIndex = 0; severityIndex < severities.getLength(); severityIndex++ ) {
                 severity = severities.item(severityIndex);
                 level = extractAttribute(severity,"level");

                 if(level!=null) {
                     String message = getMessageText(severity);
                     // Key form: rule.<id>.severities.<level>.message. A severity without a
                     // message child produces no entry.
                     if(message!=null) {
                         // Properties.put overwrites, so when two severities share an id and
                         // level, the later one in document order wins.
                         properties.put("rule." + ruleId + ".severities." + level + ".message", message);
                     }
                 }
            }

        }
        return properties;
    }



    private static String getMessageText(Node severityNode) {
        NodeList children = severityNode.getChildNodes();
        String text = null;
        // Only direct children are scanned. A message child's text attribute is preferred over its
        // body, and because an element's text content is never null, the first message child ends
        // the loop even when it is empty.
        for(int i=0; text==null && i< children.getLength(); i++ ) {
            Node childNode = children.item(i);
            String type = childNode.getNodeName();
            if("message".equals(type)) {
                text = extractAttribute(childNode, "text");
                if(text==null) {
                    text = childNode.getTextContent();
                }
            }
        }
        return text;
     }
}
