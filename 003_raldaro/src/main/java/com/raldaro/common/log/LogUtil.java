package com.raldaro.common.log;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the LogManager: replaying buffered messages and setting bean properties of log
 * targets and formatters from the log configuration (Target.NAME.Property = value).
 */
final class LogUtil {

    private LogUtil() {
    }

    /**
     * Hands every buffered message to the target, which filters them by its threshold.
     */
    static void dumpBufferToLogTarget(List buffer, LogTarget target) {
        for (Iterator iter = buffer.iterator(); iter.hasNext();) {
            target.log((LogMessage)iter.next());
        }
    }

    /**
     * Returns the type of a writable property, primitive types as their wrapper class, or null
     * if the object has no such property. The first letter of the name may be of either case.
     */
    static Class getObjectPropertyType(Object object, String propertyName)
        throws IntrospectionException {
        PropertyDescriptor pd = findWritableProperty(object, propertyName);
        if (pd == null) {
            return null;
        }
        return toWrapper(pd.getPropertyType());
    }

    /**
     * Sets a property through its setter, converting numbers to the setter's number type.
     * 
     * @return false if the object has no writable property of that name.
     */
    static boolean setObjectProperty(Object object, String propertyName, Object value)
        throws Exception {
        PropertyDescriptor pd = findWritableProperty(object, propertyName);
        if (pd == null) {
            return false;
        }
        Class type = toWrapper(pd.getPropertyType());
        Object arg = value;
        if (value instanceof Number && type != null && Number.class.isAssignableFrom(type)
            && !type.isInstance(value)) {
            arg = convertNumber((Number)value, type);
        } else if (value instanceof String && Boolean.class.equals(type)) {
            arg = Boolean.valueOf(((String)value).trim());
        }
        Method setter = pd.getWriteMethod();
        setter.invoke(object, new Object[] {arg});
        return true;
    }

    private static PropertyDescriptor findWritableProperty(Object object, String propertyName)
        throws IntrospectionException {
        BeanInfo info = Introspector.getBeanInfo(object.getClass());
        PropertyDescriptor[] pds = info.getPropertyDescriptors();
        String decapitalized = Introspector.decapitalize(propertyName);
        for (int i = 0; i < pds.length; i++) {
            PropertyDescriptor pd = pds[i];
            if (pd.getWriteMethod() == null) {
                continue;
            }
            if (pd.getName().equals(propertyName) || pd.getName().equals(decapitalized)) {
                return pd;
            }
        }
        return null;
    }

    private static Class toWrapper(Class type) {
        if (type == null || !type.isPrimitive()) {
            return type;
        }
        if (type == Integer.TYPE) {
            return Integer.class;
        } else if (type == Long.TYPE) {
            return Long.class;
        } else if (type == Boolean.TYPE) {
            return Boolean.class;
        } else if (type == Double.TYPE) {
            return Double.class;
        } else if (type == Float.TYPE) {
            return Float.class;
        } else if (type == Short.TYPE) {
            return Short.class;
        } else if (type == Byte.TYPE) {
            return Byte.class;
        } else if (type == Character.TYPE) {
            return Character.class;
        }
        return type;
    }

    private static Number convertNumber(Number n, Class type) {
        if (type == Integer.class) {
            return new Integer(n.intValue());
        } else if (type == Long.class) {
            return new Long(n.longValue());
        } else if (type == Double.class) {
            return new Double(n.doubleValue());
        } else if (type == Float.class) {
            return new Float(n.floatValue());
        } else if (type == Short.class) {
            return new Short(n.shortValue());
        } else if (type == Byte.class) {
            return new Byte(n.byteValue());
        }
        return n;
    }
}
