package com.raldaro.wcf.datasource.units;

import java.io.Serializable;

/**
 * A group of units that convert into each other, named after (and holding the name of) its base
 * unit, whose multiplier is 1.
 */
public class UnitGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    private final String baseUnitName;

    public UnitGroup(String name, String baseUnitName)
    {
        this.name = name;
        this.baseUnitName = baseUnitName;
    }

    public String getName()
    {
        return name;
    }

    public String getBaseUnitName()
    {
        return baseUnitName;
    }

    public String toString()
    {
        return name;
    }
}
