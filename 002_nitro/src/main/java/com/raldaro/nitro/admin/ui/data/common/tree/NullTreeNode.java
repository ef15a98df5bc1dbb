package com.raldaro.nitro.admin.ui.data.common.tree;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

/**
 * The NullTreeNode class represents an empty tree node which is null.
 * 
 */
@FindbugsSuppressWarnings(value = "SE_NO_SERIALVERSIONID")
public class NullTreeNode extends DefaultTreeNode
{

    /**
     * Constructor.
     * 
     */
    public NullTreeNode()
    {
        super();
    }

    /**
     * Code that checks isNull can tell this placeholder apart from a real node.
     */
    @Override
    public boolean isNull()
    {
        return true;
    }
}
