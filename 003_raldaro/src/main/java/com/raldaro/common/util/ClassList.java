package com.raldaro.common.util;

import java.util.List;

/**
 * List patterns for matching class names.
 * <p>
 * Defined to intercept pattern list methods which accept class names,
 * for runtime tidying of class names before passing them into the
 * more generic {@link PatternList}.
 */
public class ClassList
    extends PatternList
{
    public ClassList (
        boolean defaultIncluded,
        String systemPropertyKey,
        ClassList inheritList,
        List defaultList )
    {
        super( defaultIncluded, systemPropertyKey, inheritList, defaultList );
    }
    /**
     * Constructor
     *
     * @param defaultList a list of included terms
     */
    public ClassList (
        boolean defaultIncluded, // For consistency with PatternList
        List defaultList )
    {
        super( defaultIncluded, null, null, defaultList );
    }

    public ClassList ( String configString, RegexpElementBuilder feb )
    {
        super( configString, feb );
    }

    /**
     * Checks whether a given class is included in the list
     *
     * @param className fully qualified dotted class name
     * @return true if and only if the element is in the list
     * @see com.raldaro.common.util.PatternList#isPatternInList(String)
     */
    public boolean isClassInList ( String className )
    {
        return isPatternInList( className );
    }

    /**
     * Simple convenience method: checks whether this class is in the
     * list.
     *
     * @param clazz a class object
     * @return true if class is listed
     */
    public boolean isClassInList ( Class clazz )
    {
        return isPatternInList( clazz.getName() );
    }

    /**
     * Checks whether the class is in this list, with the class
     * concerned given in slashed style.
     *
     * @param slashedClassName class name with slashes as package separators
     * @return true if class is listed
     */
    public boolean isSlashedClassInList ( String slashedClassName )
    {
        return isPatternInList( SignatureUtils.getFullyQualifiedClassName( slashedClassName ) );
    }

    /**
     * Checks whether this class or any ancester (superclass or
     * interface) is in the list.
     *
     * @param clazz class to check
     * @return true if any of the class or its ancestors match
     */
    public boolean isClassHierarchyInList ( Class clazz )
    {
        if ( isClassInList( clazz ) )
        {
            return true;
        }

        // Check superClass - note also reject classes which have no
        // superclass (interfaces) and don't check Object, since all
        // classes inherit from that.
        if ( clazz != ( objectClass == null ? ( objectClass = classForName( "java.lang.Object" ) ) : objectClass ) )
        {
            Class superClass = clazz.getSuperclass();
            // Interfaces have a null superclass and go straight to the interface check.
            if ( superClass != null  && isClassHierarchyInList( superClass ) )
            {
                return true;
            }
        }

        // Check interfaces
        Class [] interfaces = clazz.getInterfaces();
        // Superinterfaces are walked recursively, so an interface inherited at any depth is found.
        for ( int i = 0; i < interfaces.length; ++i )
        {
            if ( isClassHierarchyInList( interfaces[ i ] ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the constructor to create an {@link RegexpElementBuilder} for use with
     * this type of list.
     *
     * @return an <code>RegexpElementBuilder</code> appropriate for this type of list
     */
    protected RegexpElementBuilder createBuilder () {
        return new Builder();
    }

    public static class Builder extends RegexpElementBuilder {
        /**
         * Stores a prefix pattern both as given and, if not already
         * dotted, with a trailing dot appended.
         *
         * @param pattern the prefix pattern
         * @param map the map containing prefix->value mappings
         * @param element the value associated with the prefix pattern
         */
        protected void appendPrefixPattern (
            String pattern,
            TokenizedPrefixMap map,
            Object element)
        {
            // Storing both "com.foo" and "com.foo." lets the bare prefix match the package itself
            // while the dotted form matches classes under it.
            if ( ! pattern.endsWith( "." ) )
            {
                map.put( pattern, element );
                map.put( new StringBuffer().append( pattern ).append( "." ).toString(), element );
            }
            else
            {
                // Already dotted
                map.put( pattern, element );
            }
        }
    }

    /** Looks up a class by name, for initialising the cached class constants. */
    static Class classForName ( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    static Class objectClass;
}
