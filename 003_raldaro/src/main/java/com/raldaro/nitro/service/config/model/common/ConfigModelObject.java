/*
 * Base for config model objects that carry a list of comment strings and can emit a ConfigVariable
 * from a ConfigurationService.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ConfigModelObject
{

    private List<String> mComments = new LinkedList<String>();

    public ConfigModelObject()
    {
    }

    public List<String> getComments()
    {
        // Returns the field's own list, so changes made by callers change this object;
        // copyComments returns a separate list.
        return mComments;
    }

    protected List<String> copyComments()
    {
        return copyComments(getComments());
    }

    /**
     * The list is new but the strings in it are shared.
     */
    protected List<String> copyComments(List<String> comments)
    {
        List<String> copy = new ArrayList<String>(comments.size());
        for (String comment : comments)
        {
            copy.add(comment);
        }
        return copy;
    }

    public abstract ConfigVariable emitConfigVariable(ConfigurationService cs);

}
