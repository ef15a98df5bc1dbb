package com.raldaro.nitro.wcf.data;

import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.PropertyImpl;

/**
 * A property of an admin data type, with the value objects have while it is not set.
 */
public class AdminDataProperty extends PropertyImpl
{
    public AdminDataProperty(String name, Object defaultValue, Type type)
    {
        super(name, type, false);
        setDefault(defaultValue);
    }
}
