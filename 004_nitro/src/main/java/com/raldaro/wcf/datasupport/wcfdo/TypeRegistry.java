package com.raldaro.wcf.datasupport.wcfdo;

import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The types known by namespace and name. The namespace "wcf" holds the simple types, one for each
 * basic Java value class, named after the class (wcf:String, wcf:Long, ...).
 */
public final class TypeRegistry
{
    public static final String WCF_NAMESPACE = "wcf";

    private static final Map<String, Type> sTypes = new ConcurrentHashMap<String, Type>();

    private static final Map<Class<?>, Type> sSimpleTypes = new HashMap<Class<?>, Type>();

    static
    {
        Class<?>[] classes = { String.class, Long.class, Integer.class, Double.class, Float.class, Short.class,
                Byte.class, Boolean.class, Character.class, Date.class, java.math.BigDecimal.class,
                java.math.BigInteger.class, byte[].class };
        for (Class<?> c : classes)
        {
            String name = c == byte[].class ? "Bytes" : c.getSimpleName();
            TypeImpl type = new TypeImpl(WCF_NAMESPACE, name, c);
            sSimpleTypes.put(c, type);
            register(type);
        }
    }

    private TypeRegistry()
    {
    }

    public static void register(Type type)
    {
        sTypes.put(type.getNamespace() + ":" + type.getName(), type);
    }

    /**
     * @return the type of that name in that namespace, or null.
     */
    public static Type getType(String namespace, String name)
    {
        return sTypes.get(namespace + ":" + name);
    }

    /**
     * @return the simple type whose values are of the given class, or null if there is none.
     */
    public static Type getWCFTypeForClass(Class<?> c)
    {
        return sSimpleTypes.get(c);
    }
}
