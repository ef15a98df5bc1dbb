package com.raldaro.nitro.admin.ui.data.common.tree;

import java.io.Serializable;
import java.util.List;

/**
 * Interface class for tree nodes.
 * 
 */
public interface TreeNode extends Nullable, Serializable
{
    /**
     * hasChildren and isIsParent are declared separately from this list, so a node may claim
     * children while returning an empty list, as LazyTreeNode does.
     */
    List<TreeNode> getChildren();

    void setChildren(List<TreeNode> children);

    String getId();

    void setId(String id);

    String getTitle();

    void setTitle(String title);

    boolean hasChildren();

    boolean isIsParent();

    void addChild(TreeNode child);

    /**
     * The fully qualified id, as opposed to getId, is presumably built up through setParentNode.
     * This is not settled by the interface alone.
     */
    String getFullyQualifiedId();

    void setParentNode(TreeNode parentNode);

    void setAttribute(String key, String value);

    String getAttribute(String key);

    /**
     * Gets a flag (isRemovable) indicating whether node is removable or not. The definition of removable is context dependent.
     * 
     * @return True if node is removable for this usage, false otherwise.
     */
    boolean isIsRemovable();

    /**
     * Sets a flag (isRemovable) indicating whether node is removable or not. The definition of removable is context dependent.
     * @param isRemovable
     */
    void setIsRemovable(Boolean isRemovable);

    /**
     * Gets a flag (isCloneable) indicating whether node is cloneable or not. The definition of cloneable is context dependent.
     * 
     * @return True if node is cloneable for this usage, false otherwise.
     */
    boolean isIsCloneable();

    /**
     * Sets a flag (isCloneable) indicating whether node is cloneable or not. The definition of cloneable is context dependent.
     */
    void setIsCloneable(Boolean isCloneable);

}
