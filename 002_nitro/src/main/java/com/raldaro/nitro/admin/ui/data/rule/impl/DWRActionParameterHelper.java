package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;

import java.sql.Timestamp;
import java.util.Date;

public class DWRActionParameterHelper {
    /**
     * These codes are internal match results from isOneOfThem. They are distinct from the static
     * *Class codes returned to JavaScript, which are offset by one (BOOLEAN 1 maps to booleanClass
     * 0). NOTHING must stay 0, as the superclass walk tests for it.
     */
    private int NOTHING = 0;
    private int BOOLEAN = 1;
    private int STRING = 2;
    private int LONG = 3;
    private int INTEGER = 4;
    private int DOUBLE = 5;
    private int TIMESTAMP = 6;
    private int OBJECT = 7;
    private int DATE = 8;
    private int NUMBER = 9;

    private static final LogCategory CAT = LogCategory.getInstance(DWRActionParameterHelper.class);

    /**
     * These are the codes the JavaScript side receives. Changing any value changes which registry
     * variable list the page loads.
     */
    private static int booleanClass = 0;

    private static int stringClass = 1;

    private static int longClass = 2;

    private static int integerClass = 3;

    private static int doubleClass = 4;

    private static int timestampClass = 5;

    private static int objectClass = 6;

    private static int dateClass = 7;
    private static int numberClass = 8;

    /**
     * Given the code for a class type in Java, this returns the private static number that corresponds to that type. That
     * static number can be used in javascript to display, or rather, to load up the appropriate registry variables. It will
     * walk up the class hierarchy if necessary.
     *
     * @param currentClassType a fully qualified Java canonical class type
     *
     * @return one of the private static class type numbers. This is not guaranteed to return the appropriate 'type' when it
     *         cannot find a good match. It attempts to degrade gracefully.
     */
    public int getRegistryVarList(String currentClassType) {
        Class myClass = null;
        try {
            // An unloadable or unknown class name falls back to the String list rather than
            // failing the request.
            myClass = Class.forName(currentClassType);
        }
        catch (Exception e) {
            CAT.debug("Encountered unknown type: " + currentClassType + " " + ": " + e, e);
            return stringClass; // safe
        }

        // This walks up superclasses until a known type matches or the hierarchy ends. For
        // example, a subclass of java.util.Date matches DATE, and an Integer stops at itself. Any
        // class reaches Object, so OBJECT is the usual fallback; the NOTHING branch is left for
        // cases where no superclass matches. Interfaces are never consulted.
        int isOneOfThemIndex = isOneOfThem(currentClassType);
        while (isOneOfThemIndex == NOTHING) {
            Class mySuper = myClass.getSuperclass();
            if (mySuper == null) {
                break;
            }
            isOneOfThemIndex = isOneOfThem(mySuper.getCanonicalName());
            if (isOneOfThemIndex == NOTHING) {
                myClass = mySuper;
            }
        }

        if (isOneOfThemIndex == NOTHING) {
            return stringClass;
        }
        if (isOneOfThemIndex == BOOLEAN) {
            return booleanClass;
        }
        if (isOneOfThemIndex == LONG) {
            return longClass;
        }
        if (isOneOfThemIndex == DOUBLE) {
            return doubleClass;
        }
        if (isOneOfThemIndex == STRING) {
            return stringClass;
        }
        if (isOneOfThemIndex == INTEGER) {
            return integerClass;
        }
        if (isOneOfThemIndex == TIMESTAMP) {
            return timestampClass;
        }
        if (isOneOfThemIndex == OBJECT) {
            return objectClass;
        }
        if (isOneOfThemIndex == DATE) {
            return dateClass;
        }
       if (isOneOfThemIndex == NUMBER) {
           return numberClass;
       }
        return -1; // This code should never be reached
    }

    /**
     * Compare a class name against the types we know about.
     * @param className
     * @return one of the private static numeric class types if it's a match or NOTHING (which is 0) if it's a match for none of them.
     */
    private int isOneOfThem(String className) {
        // Canonical names are null for anonymous and local classes. Such classes are treated as no
        // match so the walk continues upward.
        if (className == null) {
            return NOTHING;
        }
        if (className.equals(Boolean.class.getCanonicalName())) {
            return BOOLEAN;
        }
        if (className.equals(String.class.getCanonicalName())) {
            return STRING;
        }
        if (className.equals(Long.class.getCanonicalName())) {
            return LONG;
        }
        if (className.equals(Integer.class.getCanonicalName())) {
            return INTEGER;
        }
        if (className.equals(Double.class.getCanonicalName())) {
            return DOUBLE;
        }
        if (className.equals(Timestamp.class.getCanonicalName())) {
            return TIMESTAMP;
        }
        if (className.equals(Object.class.getCanonicalName())) {
            return OBJECT;
        }
        if (className.equals(Date.class.getCanonicalName())) {
            return DATE;
        }
        if (className.equals(Number.class.getCanonicalName())) {
            return NUMBER;
        }
        return NOTHING;
    }
}
