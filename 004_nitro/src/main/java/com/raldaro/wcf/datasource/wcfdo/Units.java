package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.units.Unit;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The units of a namespace, each also available as a data object of the namespace's "Unit" type
 * (properties name, abbreviation, singularName, pluralName, unitGroup and multiplier).
 */
public class Units extends com.raldaro.wcf.datasource.units.Units
{
    private static final Map<String, Units> sUnits = new HashMap<String, Units>();

    private final TypeImpl unitType;

    private final Map<String, DataObject> unitObjects = new HashMap<String, DataObject>();

    protected Units(String namespace)
    {
        super(namespace);
        unitType = new TypeImpl(namespace, "Unit", DataObject.class);
        addProperty("name", String.class);
        addProperty("abbreviation", String.class);
        addProperty("singularName", String.class);
        addProperty("pluralName", String.class);
        addProperty("unitGroup", String.class);
        addProperty("multiplier", Double.class);
    }

    private void addProperty(String name, Class<?> valueClass)
    {
        PropertyImpl property = new PropertyImpl(name, TypeRegistry.getWCFTypeForClass(valueClass), false);
        property.setContainingType(unitType);
        unitType.addProperty(property);
    }

    /**
     * @return the units of a namespace, created empty when first asked for.
     */
    public static Units getUnits(String namespace)
    {
        synchronized (sUnits)
        {
            Units units = sUnits.get(namespace);
            if (units == null)
            {
                units = new Units(namespace);
                sUnits.put(namespace, units);
            }
            return units;
        }
    }


    /**
     * @return the data object describing the unit (the same object for the same unit name).
     */
    public synchronized DataObject getUnitDataObject(Unit unit)
    {
        DataObject result = unitObjects.get(unit.getName());
        if (result == null)
        {
            DataObjectImpl obj = new DataObjectImpl(unitType, getNamespace(), getNamespace());
            obj.set("name", unit.getName(), null);
            obj.set("abbreviation", unit.getAbbreviation(), null);
            obj.set("singularName", unit.getSingularName(), null);
            obj.set("pluralName", unit.getPluralName(), null);
            obj.set("unitGroup", unit.getUnitGroup() == null ? null : unit.getUnitGroup().getName(), null);
            obj.set("multiplier", Double.valueOf(unit.getMultiplier()), null);
            unitObjects.put(unit.getName(), obj);
            result = obj;
        }
        return result;
    }
}
