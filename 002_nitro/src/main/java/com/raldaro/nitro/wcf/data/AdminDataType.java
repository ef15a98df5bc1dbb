package com.raldaro.nitro.wcf.data;

import com.raldaro.nitro.wcf.data.impl.AdminDataTypeInfo;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceHelper;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.List;

/**
 * A type of the admin data source. Its properties are declared by example: each set call adds
 * (or replaces) a property whose value type is given, or taken from the example value (a type, a
 * data object, a list holding one element, or a simple value, which then also becomes the
 * property's default).
 */
public class AdminDataType extends TypeImpl
{
    public static final String NAMESPACE = "foglight-5-admin";

    private final boolean mReadOnly;

    private int mTypeId;

    /**
     * @param hidden whether the type is left out of the type lists of the console
     * @param readOnly whether objects of the type cannot be edited
     */
    public AdminDataType(String name, Class<?> instanceClass, boolean hidden, boolean readOnly)
    {
        super(NAMESPACE, name, instanceClass);
        hiddenInContextTypeList = hidden;
        hiddenInQueryTypeList = hidden;
        mReadOnly = readOnly;
    }

    public boolean isReadOnly()
    {
        return mReadOnly;
    }

    public int getTypeId()
    {
        return mTypeId;
    }

    public void setTypeId(int typeId)
    {
        mTypeId = typeId;
    }

    /**
     * @return the class of the admin instances behind objects of this type, as recorded in the
     *         type info of the admin data source, or null when none is recorded.
     */
    public Class getRealInstanceClass()
    {
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getName());
        AdminDataTypeInfo info = holder == null ? null : holder.getTypeInfo();
        return info == null ? null : info.getRealInstanceClass();
    }

    /**
     * Declares a property of the given type with the given default value.
     */
    public void set(String name, Object defaultValue, Type type, boolean isContainment)
    {
        addProperty(name, defaultValue, type, false, isContainment);
    }

    /**
     * Declares a property by an example value (see the class comment).
     */
    public void set(String name, Object example, SpecificTimeRange timeRange, boolean isContainment)
    {
        set(name, example, isContainment);
    }

    /**
     * Declares a property by an example value (see the class comment).
     * @throws IllegalArgumentException if no type can be found for the example.
     */
    public void set(String name, Object example, boolean isContainment)
    {
        if (example instanceof Type)
        {
            addProperty(name, null, (Type) example, false, isContainment);
        }
        else if (example instanceof DataObject)
        {
            addProperty(name, null, ((DataObject) example).getType(), false, isContainment);
        }
        else if (example instanceof List<?>)
        {
            List<?> list = (List<?>) example;
            Object element = list.isEmpty() ? null : list.get(0);
            Type elementType = element == null ? null : typeOf(element);
            addProperty(name, null, elementType, true, isContainment);
        }
        else
        {
            addProperty(name, example, example == null ? null : typeOf(example), false, isContainment);
        }
    }

    private static Type typeOf(Object value)
    {
        if (value instanceof DataObject)
        {
            return ((DataObject) value).getType();
        }
        Type type = TypeRegistry.getWCFTypeForClass(value.getClass());
        if (type == null)
        {
            type = AdminDataSourceHelper.getBasicType(value.getClass().getSimpleName());
        }
        if (type == null)
        {
            throw new IllegalArgumentException("No type for values of " + value.getClass().getName());
        }
        return type;
    }

    private void addProperty(String name, Object defaultValue, Type type, boolean isMany, boolean isContainment)
    {
        AdminDataProperty property = new AdminDataProperty(name, defaultValue, type);
        property.setMany(isMany);
        property.setContainment(isContainment);
        property.setContainingType(this);
        addProperty(property);
    }
}
