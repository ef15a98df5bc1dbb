package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.messages.ErrorMessage;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;
import com.raldaro.wcf.datasupport.util.ConversionUtils;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A data object held in memory. The values are kept by resolved name (the property name, unless
 * the handler resolves it otherwise). A handler, when set, is asked to evaluate a property before
 * its value is read. Unless the object is loosely typed, a value is only taken when it fits the
 * property's value type.
 */
public class DataObjectImpl implements WritableDataObject
{
    protected static final String UNIQUE_ID = "uniqueId";

    protected Type type;

    protected Map<String, Object> propertyValues;

    protected String dataSourceType;

    protected String dataSourceId;

    protected Handler handler;

    /** When true, values are taken even if they do not fit the property's value type. */
    protected boolean isLooselyTyped;

    private DataObject container;

    private Property containmentProperty;

    public DataObjectImpl(Type type, String dataSourceType, String dataSourceId)
    {
        this.type = type;
        this.dataSourceType = dataSourceType;
        this.dataSourceId = dataSourceId;
        initObject();
    }

    /**
     * Sets up the map of values.
     */
    protected void initObject()
    {
        this.propertyValues = new HashMap<String, Object>(8);
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    /**
     * @return the namespace of the object's type.
     */
    public String getNamespace()
    {
        return type == null ? null : type.getNamespace();
    }

    public String getDataSourceType()
    {
        return dataSourceType;
    }

    public String getDataSourceId()
    {
        return dataSourceId;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler<? extends DataObject, ? extends Property> handler)
    {
        this.handler = handler;
    }

    /**
     * @return the stored values by resolved name (the live map).
     */
    public Map<String, Object> getPropertyValues()
    {
        return propertyValues;
    }

    public String getUniqueId()
    {
        Property property = type == null ? null : type.findProperty(UNIQUE_ID);
        Object value = property != null ? get(property, null) : propertyValues.get(UNIQUE_ID);
        return value == null ? null : value.toString();
    }

    public void setUniqueId(String uniqueId)
    {
        Property property = type == null ? null : type.findProperty(UNIQUE_ID);
        if (property != null)
        {
            set(property, uniqueId, null);
        }
        else
        {
            propertyValues.put(UNIQUE_ID, uniqueId);
        }
    }

    /**
     * Creates an empty data object of the given type in the same data source.
     */
    public DataObjectImpl createDataObject(Type newType)
    {
        return new DataObjectImpl(newType, dataSourceType, dataSourceId);
    }

    // ---------------------------------------------------------------- container

    public DataObject getContainer()
    {
        return container;
    }

    public Property getContainmentProperty()
    {
        return containmentProperty;
    }

    public void setContainer(DataObject container, Property containmentProperty)
    {
        this.container = container;
        this.containmentProperty = containmentProperty;
    }

    // ---------------------------------------------------------------- paths

    /**
     * Finds the object that holds the last property of a path ("a/b/c" is held by the object
     * that a/b refers to).
     * @return null if an object on the way is not set.
     */
    protected DataObject resolveHolder(String path, SpecificTimeRange timeRange)
    {
        DataObject holder = this;
        int start = 0;
        int slash;
        while ((slash = path.indexOf('/', start)) >= 0)
        {
            Object next = holder.get(path.substring(start, slash), timeRange);
            if (next == null)
            {
                return null;
            }
            if (!(next instanceof DataObject))
            {
                throw new IllegalArgumentException("Path " + path + " goes through a value that is no data object: "
                        + path.substring(0, slash));
            }
            holder = (DataObject) next;
            start = slash + 1;
        }
        return holder;
    }

    private static String lastName(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @throws IllegalArgumentException if the type has no property of that name.
     */
    protected Property getPropertyByName(String name)
    {
        Property property = type.findProperty(name);
        if (property == null)
        {
            throw new IllegalArgumentException("Type " + type.getName() + " has no property " + name);
        }
        return property;
    }

    public Object get(String path, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            return get(getPropertyByName(path), timeRange);
        }
        DataObject holder = resolveHolder(path, timeRange);
        return holder == null ? null : holder.get(lastName(path), timeRange);
    }

    public <T> List<T> getList(String path, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            return getList(getPropertyByName(path), timeRange);
        }
        DataObject holder = resolveHolder(path, timeRange);
        return holder == null ? null : holder.<T>getList(lastName(path), timeRange);
    }

    public boolean isSet(String path, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            return isSet(getPropertyByName(path), timeRange);
        }
        DataObject holder = resolveHolder(path, timeRange);
        return holder != null && holder.isSet(lastName(path), timeRange);
    }

    public void set(String path, Object value, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            set(getPropertyByName(path), value, timeRange);
            return;
        }
        DataObject holder = resolveHolder(path, timeRange);
        if (!(holder instanceof WritableDataObject))
        {
            throw new IllegalArgumentException("Cannot set " + path + ": the object holding it is not set or not writable");
        }
        ((WritableDataObject) holder).set(lastName(path), value, timeRange);
    }

    public ErrorMessage store(String path, Object value, SpecificTimeRange timeRange)
    {
        try
        {
            set(path, value, timeRange);
        }
        catch (RuntimeException e)
        {
            return new ErrorMessage(e.getLocalizedMessage());
        }
        return null;
    }

    public void unset(String path, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            unset(getPropertyByName(path), timeRange);
            return;
        }
        DataObject holder = resolveHolder(path, timeRange);
        if (holder instanceof WritableDataObject)
        {
            ((WritableDataObject) holder).unset(lastName(path), timeRange);
        }
    }

    public Object getLocalizedValue(String path, Locale locale, SpecificTimeRange timeRange)
    {
        if (path.indexOf('/') < 0)
        {
            return getLocalizedValue(getPropertyByName(path), locale, timeRange);
        }
        DataObject holder = resolveHolder(path, timeRange);
        return holder == null ? null : holder.getLocalizedValue(lastName(path), locale, timeRange);
    }

    public int getInt(String path)
    {
        return ConversionUtils.convertToInt(get(path, null));
    }

    public String getString(String path)
    {
        return ConversionUtils.convertToString(get(path, null));
    }

    public Date getDate(String path)
    {
        return ConversionUtils.convertToDate(get(path, null));
    }

    /**
     * @return the (localized) value at a path, for no particular time range.
     */
    public Object evaluatePath(String path, Locale locale)
    {
        return getLocalizedValue(path, locale, null);
    }

    // ---------------------------------------------------------------- properties

    /**
     * @return the name under which the value of a property for a time range is kept.
     */
    @SuppressWarnings("unchecked")
    protected String getResolvedName(Property property, SpecificTimeRange timeRange)
    {
        if (handler != null)
        {
            return handler.getResolvedName(this, property, timeRange);
        }
        return property.getName();
    }

    @SuppressWarnings("unchecked")
    protected void evaluate(Property property, SpecificTimeRange timeRange)
    {
        if (handler != null)
        {
            handler.evaluate(this, property, timeRange);
        }
    }

    protected Object getPropertyValue(Property property, String resolvedName)
    {
        return propertyValues.get(resolvedName);
    }

    protected void setPropertyValue(Property property, String resolvedName, Object value)
    {
        propertyValues.put(resolvedName, value);
    }

    protected void unsetPropertyValue(Property property, String resolvedName)
    {
        propertyValues.remove(resolvedName);
    }

    /**
     * @return the list of values of a many-valued property, created (empty) and kept when there
     *         is none yet.
     */
    @SuppressWarnings("unchecked")
    protected List<Object> getPropertyValueList(Property property, SpecificTimeRange timeRange)
    {
        List<Object> list = (List<Object>) getPropertyValue(property, timeRange);
        if (list == null)
        {
            list = new ArrayList<Object>(4);
            setPropertyValue(property, getResolvedName(property, timeRange), list);
        }
        return list;
    }

    /**
     * The value kept for the property in the time range (under its resolved name); its default
     * when none is kept. Subclasses that take values from elsewhere override this form.
     */
    protected Object getPropertyValue(Property property, SpecificTimeRange timeRange)
    {
        String resolvedName = getResolvedName(property, timeRange);
        Object value = getPropertyValue(property, resolvedName);
        if (value == null && !propertyValues.containsKey(resolvedName))
        {
            value = property.getDefault();
        }
        return value;
    }

    /**
     * The value of a many-valued property is its list of values (as getList gives it).
     */
    public Object get(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException
    {
        if (property.isMany())
        {
            return getList(property, timeRange);
        }
        evaluate(property, timeRange);
        return getPropertyValue(property, timeRange);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(Property property, SpecificTimeRange timeRange)
    {
        if (!property.isMany())
        {
            Object value = get(property, timeRange);
            return value == null ? null : (List<T>) Collections.singletonList(value);
        }
        evaluate(property, timeRange);
        return (List<T>) getPropertyValueList(property, timeRange);
    }

    public boolean isSet(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException
    {
        evaluate(property, timeRange);
        String resolvedName = getResolvedName(property, timeRange);
        return propertyValues.containsKey(resolvedName) || getPropertyValue(property, resolvedName) != null;
    }

    /**
     * Sets a value. For a many-valued property the elements of a collection (or a single element)
     * replace the contents of the property's value list; any other value is checked against the
     * property's value type.
     * @throws IllegalArgumentException if a value does not fit the property.
     */
    public void set(Property property, Object value, SpecificTimeRange timeRange) throws IllegalArgumentException
    {
        if (property.isMany() && value != null)
        {
            Collection<?> values = value instanceof Collection<?> ? (Collection<?>) value : Collections.singletonList(value);
            List<Object> checked = new ArrayList<Object>(values.size());
            for (Object element : values)
            {
                checked.add(checkValue(property, element));
            }
            List<Object> list = getPropertyValueList(property, timeRange);
            if (list != values)
            {
                list.clear();
                list.addAll(checked);
            }
        }
        else
        {
            setPropertyValue(property, getResolvedName(property, timeRange), checkValue(property, value));
        }
    }

    public void unset(Property property, SpecificTimeRange timeRange)
    {
        unsetPropertyValue(property, getResolvedName(property, timeRange));
    }

    /**
     * Checks a single value that is about to be stored.
     * @return the value to store.
     */
    protected Object checkValue(Property property, Object value)
    {
        return checkSingleValueAndSetContainer(property, value);
    }

    /**
     * Checks a single value like {@link #checkValue} and, when the property is a containment and
     * the value a data object of this kind, makes this object its container.
     */
    protected Object checkSingleValueAndSetContainer(Property property, Object value) throws IllegalArgumentException
    {
        Object checked = checkSingleValue(property, value);
        if (property.isContainment() && checked instanceof DataObjectImpl)
        {
            ((DataObjectImpl) checked).setContainer(this, property);
        }
        return checked;
    }

    /**
     * A value fits when it is null, when the property's value type names no instance class, when
     * it is an instance of that class (or a number that converts to that number class), or when
     * it is a data object of the value type or one of its sub types.
     * @throws IllegalArgumentException if the value does not fit and the object is not loosely
     *             typed.
     */
    private Object checkSingleValue(Property property, Object value)
    {
        if (value == null)
        {
            return null;
        }
        Type valueType = property.getValueType();
        if (valueType == null)
        {
            return value;
        }
        if (value instanceof DataObject)
        {
            Type actual = ((DataObject) value).getType();
            if (isLooselyTyped || actual == null || TypeSupport.isAssignableFrom(valueType, actual))
            {
                return value;
            }
            throw new IllegalArgumentException("A " + actual.getName() + " is not a valid value for property "
                    + property.getName() + " of type " + valueType.getName());
        }
        Class<?> instanceClass = valueType.getInstanceClass();
        if (instanceClass == null || instanceClass.isInstance(value) || isLooselyTyped)
        {
            return value;
        }
        if (value instanceof Number && Number.class.isAssignableFrom(instanceClass))
        {
            return ConversionUtils.convertValue(property, value);
        }
        throw new IllegalArgumentException("Value " + value + " (" + value.getClass().getName()
                + ") is not valid for property " + property.getName() + " of type " + valueType.getName());
    }

    /**
     * @return the value; the text of an enumerated value is localized.
     */
    public Object getLocalizedValue(Property property, Locale locale, SpecificTimeRange timeRange)
    {
        Object value = get(property, timeRange);
        Type valueType = property.getValueType();
        if (value instanceof String && valueType != null && valueType.isEnum())
        {
            return getLocalizedValue(locale, valueType.getQualifiedName() + "." + value, (String) value);
        }
        return value;
    }

    /**
     * Looks up a localized text; this implementation has no resources and returns the default.
     */
    protected String getLocalizedValue(Locale locale, String key, String defaultValue)
    {
        return defaultValue;
    }

    /**
     * Orders by type name, then by unique id (objects without one first).
     */
    public int compareTo(DataObject other)
    {
        String thisType = type == null ? "" : type.getName();
        String otherType = other.getType() == null ? "" : other.getType().getName();
        int result = thisType.compareTo(otherType);
        if (result != 0)
        {
            return result;
        }
        String thisId = getUniqueId();
        String otherId = other.getUniqueId();
        if (thisId == null)
        {
            return otherId == null ? 0 : -1;
        }
        return otherId == null ? 1 : thisId.compareTo(otherId);
    }

    public String toString()
    {
        return (type == null ? "?" : type.getName()) + propertyValues;
    }
}
