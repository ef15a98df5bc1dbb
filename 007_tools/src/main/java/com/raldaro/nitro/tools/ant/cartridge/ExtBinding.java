/*
 * Ant item binding holding a type, a name and a file name. The file name comes either from the
 * inherited item or from the filename attribute, never both.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Item;

import org.apache.tools.ant.Project;

public class ExtBinding extends AbstractItemBinding {

    protected String mAgentType;

    private String mFileName;
    private String mName;

    public ExtBinding() {}

    // binding methods
    public String getType() {
        return mAgentType;
    }

    public void setType(String agenttype) {
        mAgentType = agenttype;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    /**
     * Returns the bound item's name when an item exists, otherwise the filename attribute. Having
     * both logs an error and throws IllegalStateException, so the conflict shows up only when this
     * getter is called.
     */
    public String getFileName() {
        Item bndItem = super.getItem();
        if (bndItem != null) {
            if (mFileName != null) {
                log("Only file and filename attributes may be used.", Project.MSG_ERR);
                throw new IllegalStateException("Only 'file' and 'filename' attributes may be used");
            }
            return bndItem.getName();
        } else
            return mFileName;
    }
}
