package com.raldaro.wcf.datasource.units;

import java.io.Serializable;

/**
 * A unit of measure: its name, abbreviation and singular and plural names, the group it belongs
 * to and the multiplier that converts a value in this unit to the group's base unit.
 */
public class Unit implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    private final String abbreviation;

    private final String singularName;

    private final String pluralName;

    private final String description;

    private final String singularAbbreviation;

    private final String pluralAbbreviation;

    private final String singularFormat;

    private final String pluralFormat;

    private final UnitGroup unitGroup;

    private final double multiplier;

    public Unit(String name, String abbreviation, String singularName, String pluralName, String description,
                String singularAbbreviation, String pluralAbbreviation, String singularFormat, String pluralFormat,
                UnitGroup unitGroup, double multiplier)
    {
        this.name = name;
        this.abbreviation = abbreviation;
        this.singularName = singularName;
        this.pluralName = pluralName;
        this.description = description;
        this.singularAbbreviation = singularAbbreviation;
        this.pluralAbbreviation = pluralAbbreviation;
        this.singularFormat = singularFormat;
        this.pluralFormat = pluralFormat;
        this.unitGroup = unitGroup;
        this.multiplier = multiplier;
    }

    public String getName()
    {
        return name;
    }

    public String getAbbreviation()
    {
        return abbreviation;
    }

    public String getSingularName()
    {
        return singularName;
    }

    public String getPluralName()
    {
        return pluralName;
    }

    public String getDescription()
    {
        return description;
    }

    public UnitGroup getUnitGroup()
    {
        return unitGroup;
    }

    public double getMultiplier()
    {
        return multiplier;
    }

    public String toString()
    {
        return name;
    }
}
