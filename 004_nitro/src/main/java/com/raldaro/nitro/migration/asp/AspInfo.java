/*
 * Keeps a named, ordered list of AspField entries and writes them out as a DOM "structure"
 * element. addField appends fields in call order, and appendStructure emits one "field" element
 * per entry in that same order, each with an attributes child, a prompt and a paramdata child. The
 * list is package-visible so code in this package can edit it directly, while other callers get
 * only a read-only view.
 */
package com.raldaro.nitro.migration.asp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maintains information about the ASPs defined for a DCM (one item)
 * or agent instance (general, primary, or defaults)
 */
public class AspInfo
{
    private String mName;
    /**
     * Package-private so same-package code can remove entries; getFields wraps this list in a
     * read-only view rather than copying it, so such changes show through.
     */
    List<AspField> mFields = new ArrayList<>();

    // XML elements
    public final static String ELEMENT_ASP = "asp";
    public final static String ELEMENT_STRUCTURE = "structure";
    public final static String ELEMENT_FIELD = "field";
    public final static String ELEMENT_ATTRIBS = "attributes";
    public final static String ELEMENT_PROMPT = "prompt";
    public final static String ELEMENT_PARAMDATA = "paramdata";
    public final static String ELEMENT_VALUE_LIST = "valuelist";
    public final static String ELEMENT_ROW = "row";
    public final static String ELEMENT_VALUE = "value";

    public List<AspField> getFields() {
        return Collections.unmodifiableList(mFields);
    }

    public void addField (String name, final String data, final String prompt, String pageTitle, int pageRow, int type,
    		int attribs)
    {
        mFields.add(new AspField (name, data, prompt, pageTitle, pageRow, type,
        		attribs));
    }

    public String getName()
    {
        return mName;
    }

    void setName(String name)
    {
        mName = name;
    }

    /**
     * aspElement must belong to doc, because every new element is created from doc before it is
     * appended.
     */
    void appendStructure (Document doc, Element aspElement)
    {
        Element aspStructure = doc.createElement (ELEMENT_STRUCTURE);
        aspElement.appendChild (aspStructure);
        List<AspField> fields = getFields();
        for (AspField param : fields) {
            Element fieldElement = doc.createElement (ELEMENT_FIELD);
            fieldElement.setAttribute ("name", param.getName());
            fieldElement.setAttribute ("dataType", param.getTypeName());
            // A size of 0 means a non-string type, so the size attribute is left out entirely.
            if (param.getSize() != 0) {
                fieldElement.setAttribute ("size", String.valueOf(param.getSize()));
            }
            if (param.getParamSelect() != null) {
                fieldElement.setAttribute ("paramSelect", param.getParamSelect());
            }
            Element attribsElement = doc.createElement (ELEMENT_ATTRIBS);
            fieldElement.appendChild (attribsElement);
            // PageTitle and PageLineNbr are written together and only when a title exists; without
            // a title the page row is dropped.
            if (param.getPageTitle() != null) {
                attribsElement.setAttribute ("PageTitle", param.getPageTitle());
                attribsElement.setAttribute ("PageLineNbr", String.valueOf (param.getPageRow()));
            }
            // Each set bit adds its own attribute with value "1" and clear bits add nothing, so
            // attribs 0x0022 yields MustEnter="1" and Hidden="1", and attribs 0 leaves an empty
            // attributes element.
            if (param.isRequired()) {
                attribsElement.setAttribute ("MustEnter", "1");
            }
            if (param.isEncyrpted()) {
                attribsElement.setAttribute ("Encrypted", "1");
            }
            if (param.isGreaterThanOrEqualZero()) {
                attribsElement.setAttribute ("GtEqualZero", "1");
            }
            if (param.isLessThanOrEqualZero()) {
                attribsElement.setAttribute ("LtEqualZero", "1");
            }
            if (param.isNoneZero()) {
                attribsElement.setAttribute ("NotEqualZero", "1");
            }
            if (param.isHidden()) {
                attribsElement.setAttribute ("Hidden", "1");
            }
            if (param.isArray()) {
                attribsElement.setAttribute ("Array", "1");
            }
            Element promptElement = doc.createElement (ELEMENT_PROMPT);
            fieldElement.appendChild (promptElement);
            // getPrompt and getData never return null, so a missing value becomes empty text
            // content.
            promptElement.setTextContent (param.getPrompt());
            Element dataElement = doc.createElement (ELEMENT_PARAMDATA);
            fieldElement.appendChild (dataElement);
            dataElement.setTextContent (param.getData());
            // Appending in list order keeps the XML field order equal to the order in which fields
            // were added.
            aspStructure.appendChild (fieldElement);
        }
    }
}
