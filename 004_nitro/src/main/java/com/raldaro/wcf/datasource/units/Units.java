package com.raldaro.wcf.datasource.units;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The units and unit groups of one data source type (namespace).
 */
public class Units
{
    private static final Map<String, Units> sUnits = new ConcurrentHashMap<String, Units>();

    private final String namespace;

    private final Map<String, Unit> units = new LinkedHashMap<String, Unit>();

    private final Map<String, UnitGroup> unitGroups = new LinkedHashMap<String, UnitGroup>();

    protected Units(String namespace)
    {
        this.namespace = namespace;
    }

    /**
     * Sets up the (empty) units of a data source type whose resources are under the given path;
     * units are added to it as they are defined (see {@link #addUnit}).
     */
    public static void loadUnits(String namespace, String resourcePath)
    {
        if (!sUnits.containsKey(namespace))
        {
            sUnits.put(namespace, new Units(namespace));
        }
    }

    public String getNamespace()
    {
        return namespace;
    }

    public synchronized Unit getUnit(String name)
    {
        return name == null ? null : units.get(name);
    }

    public synchronized void addUnit(Unit unit)
    {
        units.put(unit.getName(), unit);
        UnitGroup group = unit.getUnitGroup();
        if (group != null && !unitGroups.containsKey(group.getName()))
        {
            unitGroups.put(group.getName(), group);
        }
    }

    public synchronized void addUnitGroup(UnitGroup unitGroup)
    {
        unitGroups.put(unitGroup.getName(), unitGroup);
    }
}
