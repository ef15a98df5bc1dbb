/*
 * Serves as a placeholder tree node that claims to be a parent with children while returning none.
 * A tree view can therefore show it as expandable before its real children are loaded.
 */
package com.raldaro.nitro.admin.ui.data.common.tree;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

import java.util.Collections;
import java.util.List;

/**
 * LazyTreeNode class is used as a place holder for dynamically loading nodes.
 * 
 */
@FindbugsSuppressWarnings(value = "SE_NO_SERIALVERSIONID")
public class LazyTreeNode extends DefaultTreeNode
{
    public LazyTreeNode(TreeNode parent)
    {
        super(parent);
    }

    @Override
    public List getChildren()
    {
        // This shared immutable list throws on any attempt to add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean isIsParent()
    {
        return true;
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

}
