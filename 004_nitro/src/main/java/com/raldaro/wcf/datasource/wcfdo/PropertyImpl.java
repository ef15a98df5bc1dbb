package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Locale;

/**
 * A property held in memory: its name, the type of its values, whether it holds many values or
 * contains them, the type that declares it, its default value and its unit.
 */
public class PropertyImpl implements Property
{
    protected String name;

    protected Type type;

    protected String typeName;

    protected String typeNamespace;

    protected boolean many;

    protected boolean containment;

    protected boolean privateProperty;

    protected Integer precision;

    protected String unitName;

    protected SimpleType containingType;

    protected Object defaultValue;

    public PropertyImpl()
    {
    }

    public PropertyImpl(String name, Type type, boolean many)
    {
        setName(name);
        setType(type);
        setMany(many);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName(Locale locale)
    {
        return getLocalizedValue(locale, localizationKey() + ".name", getName());
    }

    public String getDescription(Locale locale)
    {
        return getLocalizedValue(locale, localizationKey() + ".description", getName());
    }

    private String localizationKey()
    {
        return (containingType instanceof Type ? ((Type) containingType).getQualifiedName() + "." : "") + name;
    }

    /**
     * Looks up a localized text; this implementation has no resources and returns the default.
     */
    protected String getLocalizedValue(Locale locale, String key, String defaultValue)
    {
        return defaultValue;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
        if (type != null)
        {
            typeName = type.getName();
            typeNamespace = type.getNamespace();
        }
    }

    public Type getValueType()
    {
        return getType();
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public void setTypeNamespace(String typeNamespace)
    {
        this.typeNamespace = typeNamespace;
    }

    public boolean isMany()
    {
        return many;
    }

    public void setMany(boolean many)
    {
        this.many = many;
    }

    public boolean isContainment()
    {
        return containment;
    }

    public void setContainment(boolean containment)
    {
        this.containment = containment;
    }

    /**
     * A property that is not a containment but holds data objects refers to them.
     */
    public boolean isReference()
    {
        Type valueType = getValueType();
        return !containment && valueType != null && valueType.getInstanceClass() != null
                && DataObject.class.isAssignableFrom(valueType.getInstanceClass());
    }

    public boolean isPrivate()
    {
        return privateProperty;
    }

    public SimpleType getContainingType()
    {
        return containingType;
    }

    public void setContainingType(SimpleType containingType)
    {
        this.containingType = containingType;
    }

    public Object getDefault()
    {
        return defaultValue;
    }

    public void setDefault(Object defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public void setUnitName(String unitName)
    {
        this.unitName = unitName;
    }

    /**
     * @return the unit of the values as a data object of the namespace's units, or null when the
     *         property has no unit.
     */
    public DataObject getUnit()
    {
        if (unitName == null || unitName.length() == 0)
        {
            return null;
        }
        Units units = Units.getUnits(containingType instanceof Type ? ((Type) containingType).getNamespace() : null);
        if (units == null)
        {
            return null;
        }
        com.raldaro.wcf.datasource.units.Unit unit = units.getUnit(unitName);
        return unit == null ? null : units.getUnitDataObject(unit);
    }

    public String toString()
    {
        return name + " (" + typeName + (many ? "[]" : "") + ")";
    }
}
