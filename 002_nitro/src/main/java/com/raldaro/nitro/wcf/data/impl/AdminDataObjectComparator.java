package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for the AdminDataObject to help sort
 */
public class AdminDataObjectComparator implements Serializable, Comparator<AdminDataObjectImpl>
{

    private static final LogCategory CAT = LogCategory.getInstance(AdminDataObjectComparator.class);
    private static final long serialVersionUID = -2497509110682330397L;
    /**
     * The key to look for to sort values.
     */
    private String mMainKey;

    /**
     * Invokes the default constructor. It uses the "name" key.
     */
    public AdminDataObjectComparator()
    {
        mMainKey = "name";
    }

    /**
     * Invokes the constructor which uses the given key.
     *
     * @param key The key to look for comparison.
     */
    public AdminDataObjectComparator(String key)
    {
        mMainKey = key;
    }

    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second. The main key values are compared first, then
     * the uniqueId values.
     *
     * @param o1   The first object to be compared.
     * @param o2   The second object to be compared.
     * @return     A negative value, 0 or a positive value if o1 is respectively smaller than, equal to or greater
     *             than o2. Null is considered greater.
     */
    public int compare(AdminDataObjectImpl o1, AdminDataObjectImpl o2)
    {
        if (o1 == null)
        {
            if (o2 == null)
            {
                return 0;
            }

            // A null object sorts after any non-null one, so nulls gather at the end of a sorted
            // list.
            return 1;
        }

        if (o2 == null)
        {
            return -1;
        }

        int result = 0;
        String o1Key = null;
        String o2Key = null;

        try
        {
            // A failed property lookup is only logged; the key stays null and is then treated as a
            // missing key.
            Object o1KeyObject = o1.getBasicProperty(mMainKey);

            if (o1KeyObject != null)
            {
                // Keys are compared as strings, so numeric values sort lexically: "10" comes
                // before "9".
                o1Key = String.valueOf(o1KeyObject);
            }
        }
        catch (Exception e)
        {
            CAT.debug("Couldn't find the value for " + mMainKey + " and got an exception: " +
                String.valueOf(e), e);
        }

        try
        {
            Object o2KeyObject = o2.getBasicProperty(mMainKey);

            if (o2KeyObject != null)
            {
                o2Key = String.valueOf(o2KeyObject);
            }
        }
        catch (Exception e)
        {
            CAT.debug("Couldn't find the value for " + mMainKey + " and got an exception: " +
                String.valueOf(e), e);
        }

        // Compare the main key values when both are present
        if (result == 0)
        {
            // If only one main key is missing, that object sorts last; if both are missing, the
            // uniqueId decides the order.
            if ((o1Key != null) && (o2Key != null))
            {
                result = o1Key.compareTo(o2Key);
            }
            else if (o1Key != null)
            {
                result = -1;
            }
            else if (o2Key != null)
            {
                result = 1;
            }
        }

        if (result == 0)
        {
            // Fall back and compare the uniqueId...
            try
            {
                // The key is reset so that a failed uniqueId lookup yields null rather than the
                // main key read earlier.
                o1Key = null;

                Object o1KeyObject = o1.getBasicProperty("uniqueId");

                if (o1KeyObject != null)
                {
                    o1Key = String.valueOf(o1KeyObject);
                }
            }
            catch (Exception e)
            {
                CAT.debug("Couldn't find the value for " + mMainKey + " and got an exception: " +
                    String.valueOf(e), e);
            }

            try
            {
                o2Key = null;

                Object o2KeyObject = o2.getBasicProperty("uniqueId");

                if (o2KeyObject != null)
                {
                    o2Key = String.valueOf(o2KeyObject);
                }
            }
            catch (Exception e)
            {
                CAT.debug("Couldn't find the value for " + mMainKey + " and got an exception: " +
                    String.valueOf(e), e);
            }

            // A missing uniqueId also sorts last; two missing uniqueIds count as equal even when
            // the objects differ.
            if (o1Key == null)
            {
                if (o2Key == null)
                {
                    return 0;
                }
                // Put the null key at the end of the list
                return 1;
            }
            else if (o2Key == null)
            {
                // Put the null key at the end of the list
                return -1;
            }

            result = o1Key.compareTo(o2Key);
        }

        return result;
    }
}
