/*
 * Dumps each DCM's agent schema as tables, table, fields and field elements and diffs that tables
 * element against a baseline. transformDcm looks up the DCM's morph id, loads the table
 * definitions for it through Fgl4SysInfo and hands each field to doFieldNode for its attributes.
 * diff compares only the first tables element under the source node, matching field elements by
 * their name attribute.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.SchemaFieldDef;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaTransformer implements DcmTransformer, IXmlDiffer {
    private Fgl4SysInfo mFgl4SysInfo;

    public SchemaTransformer(Fgl4SysInfo fgl4SysInfo) {
        mFgl4SysInfo = fgl4SysInfo;
    }

    /**
     * Sets the field's name and type name; size is added only for string types and comes from the
     * data type, not from the field, and subject and indexed appear as "1" only when true.
     */
    protected void doFieldNode(final Element fldElem, final SchemaFieldDef fd) {
        fldElem.setAttribute("name", fd.getFieldName());

        final SchemaFieldDef.Fgl4DataType dt = SchemaFieldDef.Fgl4DataType.valueOf(fd.getFieldType());
        fldElem.setAttribute("dataType", SchemaFieldDef.getFieldTypeName(dt));

        if (SchemaFieldDef.isStringType(dt)) {
            int fldLen = SchemaFieldDef.getFieldLen(dt);
            fldElem.setAttribute("size", String.valueOf(fldLen));
        }
        if (fd.isSubject())
            fldElem.setAttribute("subject", "1");
        if (fd.isIndexed())
            fldElem.setAttribute("indexed", "1");
    }

    /**
     * The tables element is appended before the morph id check, so a DCM with a negative morph id
     * still gets an empty tables element.
     */
    public Element transformDcm(String dcm, Element dcmElement) throws TransformationException {
        try {
            int morphId = mFgl4SysInfo.getDcmMorphId(dcm);
            Document doc = dcmElement.getOwnerDocument();
            Element tablesElem = doc.createElement("tables");
            dcmElement.appendChild(tablesElem);

            if (morphId < 0)
                return dcmElement;

            // The map is keyed by table name; each value is that table's list of field
            // definitions.
            Map<String, List<SchemaFieldDef>> tableDefs = mFgl4SysInfo.getAgentSchema(morphId);

            for (Map.Entry<String, List<SchemaFieldDef>> e : tableDefs.entrySet()) {
                String tableName = e.getKey();
                List<SchemaFieldDef> fldDefs = e.getValue();

                Element tableElem = doc.createElement("table");
                tablesElem.appendChild(tableElem);
                tableElem.setAttribute("name", tableName);

                Element fieldsElem = doc.createElement("fields");
                tableElem.appendChild(fieldsElem);

                for (SchemaFieldDef fd : fldDefs) {
                    // Fields named ".id" or "Time", in any letter case, are left out of the dump.
                    if (fd.getFieldName().equalsIgnoreCase(".id"))
                        continue;
                    if (fd.getFieldName().equalsIgnoreCase("Time"))
                        continue;

                    Element fldElem = doc.createElement("field");
                    fieldsElem.appendChild(fldElem);
                    doFieldNode(fldElem, fd);
                }

            }
        } catch (SQLException e) {
            // SQLException from the morph id or schema lookup is wrapped as
            // TransformationException.
            throw new TransformationException(e);
        }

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
            // instead we just compare schema (tables) values
            XPathExpression commonExpr = xpath.compile(".//tables");
            Element newElem = (Element) commonExpr.evaluate(srcElement, XPathConstants.NODE);
            Element baseElem = (Element) commonExpr.evaluate(baselineDoc, XPathConstants.NODE);

            Map<String, Set<String>> elemKeyAttrsMap = new HashMap<String, Set<String>>(4);
            Collections.emptySet();
            // Field elements are matched between source and baseline by their name attribute.
            elemKeyAttrsMap.put("field", new HashSet<String>(Arrays.asList(new String[] {"name"})));

            Element[] diffs = XmlDiffHelper.diff(newElem, baseElem, elemKeyAttrsMap);
            for (int i = 0; i < diffs.length; i++) {
                if (XmlDiffHelper.hasChildren(diffs[i])) {
                    if (parentElem == null) {
                        // Created lazily as a shallow copy of the source node tagged with
                        // diffCategory "tables", so null is returned when no diff element has
                        // children.
                        parentElem = (Element) srcElement.cloneNode(false);
                        parentElem.setAttribute("diffCategory", "tables");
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
