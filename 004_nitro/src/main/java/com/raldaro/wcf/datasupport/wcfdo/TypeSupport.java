package com.raldaro.wcf.datasupport.wcfdo;

import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Questions about types. Answers of {@link #isAssignableFrom} are cached by qualified names until
 * {@link #clearCachedMatches()} is called (after types have changed).
 */
public final class TypeSupport
{
    private static final Map<String, Boolean> sMatches = new ConcurrentHashMap<String, Boolean>();

    private TypeSupport()
    {
    }

    /**
     * @return whether type is superType or one of its sub types (a type matches another by
     *         identity or by namespace and name).
     */
    public static boolean isAssignableFrom(SimpleType superType, SimpleType type)
    {
        if (superType == null || type == null)
        {
            return false;
        }
        if (superType == type)
        {
            return true;
        }
        String key = key(superType) + "<-" + key(type);
        Boolean match = sMatches.get(key);
        if (match == null)
        {
            match = Boolean.FALSE;
            for (SimpleType t = type; t != null; t = t.getSuperType())
            {
                if (t == superType || key(t).equals(key(superType)))
                {
                    match = Boolean.TRUE;
                    break;
                }
            }
            sMatches.put(key, match);
        }
        return match.booleanValue();
    }

    private static String key(SimpleType type)
    {
        return type.getNamespace() + ":" + type.getName();
    }

    public static void clearCachedMatches()
    {
        sMatches.clear();
    }

    /**
     * @return whether the type has (or inherits) a property of that name.
     */
    public static boolean hasProperty(Type type, String propertyName)
    {
        return type != null && type.findProperty(propertyName) != null;
    }
}
