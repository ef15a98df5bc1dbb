/*
 * Holds a tree of named nodes, each with an id, optional value, type and list names, a flat list
 * of property nodes and a list of child nodes. getJson walks this tree depth first and writes a
 * JavaScript object literal into a shared StringBuffer, with unquoted keys and single-quoted
 * values. newLine supplies the tab indentation. Properties are written inline on one line;
 * children recurse with a deeper level so each nesting step indents further.
 */
package com.raldaro.nitro.admin.ui.data.model;

import java.util.Iterator;
import java.util.List;

public class ModelNode {
    private String mName;
    private String mId;
    private String mValue;
    private String mType; // for using a type other than 'string'
    private String mList; // must contain the name of a list in the context
    private String mListType; // must be specified for a list in a 'property' modelNode
    private List<ModelNode> mProperties;
    private List<ModelNode> mChildren;

    public String getName()
    {
        return mName;
    }
    public String getId()
    {
        return mId;
    }
    public String getValue()
    {
        return mValue;
    }
    public void setValue(String value)
    {
        this.mValue = value;
    }
    public String getType()
    {
        return mType;
    }
    public void setType(String type)
    {
        this.mType = type;
    }
    public String getList()
    {
        return mList;
    }
    public void setList(String list)
    {
        this.mList = list;
    }
    public String getListType()
    {
        return mListType;
    }
    public void setListType(String listType)
    {
        this.mListType = listType;
    }
    public List<ModelNode> getProperties()
    {
        return mProperties;
    }
    public void setProperties(List<ModelNode> properties)
    {
        this.mProperties = properties;
    }
    public List<ModelNode> getChildren()
    {
        return mChildren;
    }
    public void setChildren(List<ModelNode> children)
    {
        this.mChildren = children;
    }

    public ModelNode(String name, String id) {
        mName = name;
        mId = id;
    }
    public ModelNode(String name, String id, List<ModelNode> properties, List<ModelNode> children) {
        mName = name;
        mId = id;
        mProperties = properties;
        mChildren = children;
    }

    /**
     * Appends this node at indentation level to buf, writing only the fields that are non-null.
     * Example at level 0: fields start on a new line with one tab, and the closing brace is on a
     * new line with no tab.
     */
    public void getJson(StringBuffer buf, int level) {
        if (mName != null) {
            // The opening brace is written only in this branch, so every later field is prefixed
            // with a comma.
            buf.append("{" + newLine(level+1) + "name: '" + mName + "'");
        }
        if (mId != null) {
            buf.append("," + newLine(level+1) + "id: '" + mId + "'");
        }
        if (mList != null) {
            buf.append("," + newLine(level+1) + "list: '" + mList + "'");
        }
        if (mListType != null) {
            buf.append("," + newLine(level+1) + "listType: '" + mListType + "'");
        }
        if (mType != null) {
            buf.append("," + newLine(level+1) + "type: '" + mType + "'");
        }
        // Each property is written only as its name, plus its value and type when set; any
        // properties or children of a property are not written.
        if (mProperties != null) {
            buf.append("," + newLine(level+1) + "properties: [ ");
            for (Iterator i = mProperties.iterator(); i.hasNext(); ) {
                ModelNode property = (ModelNode)i.next();
                buf.append("{ ");
                buf.append("name: '" + property.getName() + "'");
                // A property named "<list>" also writes the list name it refers to.
                if (property.getName().equals("<list>")) buf.append(", list: '" + property.getList() + "'");
                if (property.getValue() != null) buf.append(", value: '" + property.getValue() + "'");
                if (property.getType() != null) buf.append(", type: '" + property.getType() + "'");
                buf.append(" }");
                if (i.hasNext()) buf.append(", ");
            }
            buf.append(" ]");
        }
        if (mChildren != null) {
            buf.append("," + newLine(level+1) + "children: [ ");
            // An empty list gives "[ ]" on the same line; a non-empty one puts its closing bracket
            // on a new line at level+1.
            if (mChildren.size() > 0) {
                for (Iterator i = mChildren.iterator(); i.hasNext(); ) {
                    ModelNode child = (ModelNode)i.next();
                    // Children go at level+2, one step deeper than this node's fields. At level 0,
                    // a child's fields are indented with three tabs and its closing brace with
                    // two.
                    child.getJson(buf, level + 2);
                    if (i.hasNext()) buf.append(", ");
                }
                buf.append(newLine(level+1) + "]");
            } else {
                buf.append(']');
            }
        }
        buf.append(newLine(level) + "}");
    }

    /**
     * Returns a newline followed by level tab characters; a level of zero or below gives just the
     * newline.
     */
    public StringBuffer newLine(int level) {
        StringBuffer result = new StringBuffer();
        result.append("\n");
        for (int i = 0; i < level; ++i) {
            result.append("\t");
        }
        return result;
    }

}
