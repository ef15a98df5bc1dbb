/*
 * Dumps each DCM's rules into a rules element using a RuleGenerator that shares the given database
 * connection, and diffs that rules element against a baseline. setFog4HostUrl must be called
 * before transformDcm, because the stored host URL is passed to the generator on every call and is
 * null until set. diff compares only the first rules element under the source node, not the DCM
 * node's own properties.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;
import com.raldaro.nitro.migration.emit.RuleGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleTransformer implements DcmTransformer, IXmlDiffer {
    private Connection mConn;

    private String mFog4HostUrl;

    private RuleGenerator mRuleGen;

    /**
     * The generator is given the connection once here and reused for every DCM.
     */
    public RuleTransformer(Connection conn) {
        this.mConn = conn;
        mRuleGen = new RuleGenerator();

        mRuleGen.setConnection(mConn);
    }

    public void setFog4HostUrl(String f4HostUrl) {
        mFog4HostUrl = f4HostUrl;
    }

    /**
     * The rule group read is the DCM name plus "_Rules", so DCM "Sales" reads group "Sales_Rules".
     */
    public Element transformDcm(String dcm, Element dcmElement) throws TransformationException {
        Document doc = dcmElement.getOwnerDocument();
        Element rulesElement = null;

        rulesElement = doc.createElement("rules");

        String ruleGroupName = dcm + "_Rules";

        try {
            mRuleGen.generateRuleNodesFromGroup(mFog4HostUrl, ruleGroupName, rulesElement);
        } catch (SQLException e) {
            throw new TransformationException(e);
        }
        // Attached only after generation succeeded; on SQLException the DCM element gets no rules
        // element.
        dcmElement.appendChild(rulesElement);

        return dcmElement;
    }

    // ----------------------------------- IXmlDiffer Implementation
    // ----------------------------------------------------------------------

    public Element diff(Element srcElement, Document baselineDoc) throws MigrationException {
        Element parentElem = null;
        try {
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Not compare properties of DCM node.
            // instead we just compare Rules values
            XPathExpression commonExpr = xpath.compile(".//rules");
            Element newElem = (Element) commonExpr.evaluate(srcElement, XPathConstants.NODE);
            Element baseElem = (Element) commonExpr.evaluate(baselineDoc, XPathConstants.NODE);

            Map<String, Set<String>> elemKeyAttrsMap = new HashMap<String, Set<String>>(4);
            Set<String> emptyStrSet = Collections.emptySet();
            // "attributes" and "actions" elements are registered with empty key-attribute sets,
            // unlike the name key used for other element kinds.
            elemKeyAttrsMap.put("attributes", emptyStrSet);
            elemKeyAttrsMap.put("actions", emptyStrSet);

            Element[] diffs = XmlDiffHelper.diff(newElem, baseElem, elemKeyAttrsMap);
            for (int i = 0; i < diffs.length; i++) {
                if (XmlDiffHelper.hasChildren(diffs[i])) {
                    if (parentElem == null) {
                        // Built lazily as a shallow copy of the source node, so null means no diff
                        // element had children.
                        parentElem = (Element) srcElement.cloneNode(false);
                        parentElem.setAttribute("diffCategory", "rules");
                    }
                    parentElem.appendChild(diffs[i]);
                }
            }
        }

        catch (XPathExpressionException e) {
            throw new MigrationException(e);
        }
        return parentElem;
    }

}
