package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Common base class for those config model objects that are used to represent
 * parts of a configuration.
 * 
 */
public abstract class ConfigModelObject
{
    public abstract ConfigVariable emitConfigVariable();

    private List<String> mComments = new LinkedList<String>();

    public List<String> getComments()
    {
        // The live list is returned, so callers that change it change this object's comments.
        return mComments;
    }

    protected List<String> copyComments()
    {
        // Returns a new list holding the same strings, so later edits to the copy leave this
        // object's comments untouched.
        return copyComments(getComments());
    }

    protected List<String> copyComments(List<String> comment)
    {
        List<String> comments = new ArrayList<String>(comment.size());

        for (String s : comment)
        {
            comments.add(s);
        }

        return comments;
    }
}
