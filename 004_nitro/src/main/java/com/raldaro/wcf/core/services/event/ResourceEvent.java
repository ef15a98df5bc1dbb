package com.raldaro.wcf.core.services.event;

import java.util.EventObject;

/**
 * A change of a stored resource, named by its group and name.
 */
public class ResourceEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final String group;

    private final String name;

    public ResourceEvent(Object source, String group, String name)
    {
        super(source);
        this.group = group;
        this.name = name;
    }

    public String getGroup()
    {
        return group;
    }

    public String getName()
    {
        return name;
    }
}
