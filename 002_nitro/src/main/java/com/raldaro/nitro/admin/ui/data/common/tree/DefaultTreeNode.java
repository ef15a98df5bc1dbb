package com.raldaro.nitro.admin.ui.data.common.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DefaultTreeNode class is a tree node holding its children, id, title, attributes and
 * flags. Its fully qualified id is the parent's fully qualified id, a '/' and its own id.
 *
 */
public class DefaultTreeNode implements TreeNode
{
    private static final long serialVersionUID = 1L;

    private List<TreeNode> children = new ArrayList<TreeNode>();

    private String id;

    private String title;

    private TreeNode parentNode;

    private final Map<String, String> attributes = new HashMap<String, String>(4);

    private boolean isRemovable = false;

    private boolean isCloneable = false;

    public DefaultTreeNode()
    {
    }

    public DefaultTreeNode(TreeNode parent)
    {
        this.parentNode = parent;
    }

    public List<TreeNode> getChildren()
    {
        return children;
    }

    public void setChildren(List<TreeNode> children)
    {
        this.children = (children == null) ? new ArrayList<TreeNode>() : children;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public boolean isIsParent()
    {
        return hasChildren();
    }

    /**
     * Adds the child and makes this node its parent.
     */
    public void addChild(TreeNode child)
    {
        children.add(child);
        child.setParentNode(this);
    }

    public String getFullyQualifiedId()
    {
        if (parentNode == null || parentNode.isNull())
        {
            return id;
        }
        return parentNode.getFullyQualifiedId() + "/" + id;
    }

    public void setParentNode(TreeNode parentNode)
    {
        this.parentNode = parentNode;
    }

    public void setAttribute(String key, String value)
    {
        attributes.put(key, value);
    }

    public String getAttribute(String key)
    {
        return attributes.get(key);
    }

    public boolean isIsRemovable()
    {
        return isRemovable;
    }

    public void setIsRemovable(Boolean isRemovable)
    {
        this.isRemovable = Boolean.TRUE.equals(isRemovable);
    }

    public boolean isIsCloneable()
    {
        return isCloneable;
    }

    public void setIsCloneable(Boolean isCloneable)
    {
        this.isCloneable = Boolean.TRUE.equals(isCloneable);
    }

    public boolean isNull()
    {
        return false;
    }
}
