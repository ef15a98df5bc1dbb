/*
 * Collects script arguments both by position and by name, with slot 0 of the positional list
 * reserved for a copy of the context array. Named adds go into both the map and the list, so the
 * array view holds every added value while the map view holds only the named ones. The
 * constructors run setContext first, so positional arguments start at index 1.
 */
package com.raldaro.nitro.service.scripting;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Args
{
    /**
     * Keyed values; each of them is also appended to mListing.
     */
    private Map<String, Object> mMapping = new HashMap< String, Object>(4);
    private List<Object> mListing = new LinkedList<Object>();
    /**
     * Kept as a copy, so later changes to the caller's array do not reach it.
     */
    private Object[] mContext;

    public Args()
    {
        setContext(null);
    }
    
    public Args(Object[] args)
    {
        // setContext(null) has already filled slot 0, so these arguments land at index 1 onward; a
        // null array throws NullPointerException in addAll.
        this();
        addAll(args);
    }

    public void setContext(Object[] context)
    {
        mContext = (null == context ? null : context.clone());
        // Writing through add(int, Object) pads an empty list with one null before setting slot 0,
        // and on later calls simply overwrites slot 0.
        add(0, mContext);
    }

    public Object add(Object item)
    {
        return mListing.add(item);
    }

    public Args addAll(Collection args)
    {
        for (Object arg : args)
        {
            add(arg);
        }

        return this;
    }

    public Args addAll(Object[] args)
    {
        for (Object arg : args)
        {
            add(arg);
        }

        return this;
    }

    /**
     * A null map is ignored; each entry goes through add(String, Object), so it is appended to the
     * list and keyed in the map.
     */
    public Args addAll(Map<String, Object> args)
    {
        if (args != null)
        {
            Iterator i = args.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) i.next();
                add(entry.getKey(), entry.getValue());
            }
        }

        return this;
    }

    public Object add(String name, Object item)
    {
        mListing.add(item);
        // Returns the value the name mapped to before, or null; the list keeps both the old and
        // the new value.
        return mMapping.put(name, item);
    }

    public Object add(int index, Object item)
    {
        // Pads with nulls until the list has index + 1 elements; e.g. size 1 and index 3 appends
        // three nulls, then sets slot 3.
        for (int i = mListing.size() - 1; i < index; ++i)
        {
            mListing.add(null);
        }

        return mListing.set(index, item);
    }

    public Map<String, Object> retrieveMapView()
    {
        return Collections.unmodifiableMap(mMapping);
    }

    public Object[] retrieveArrayView()
    {
        return mListing.toArray();
    }

    public Object remove(int index)
    {
        return mListing.remove(index);
    }

    /**
     * Removes only the name mapping; the value stays in the positional list.
     */
    public Object remove(String key)
    {
        return mMapping.remove(key);
    }

    public Object getAt(int index)
    {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= mListing.size())
        {
            return null;
        }

        return mListing.get(index);
    }

    public Object get(String key)
    {
        return mMapping.get(key);
    }

    /**
     * Also drops the context slot, though mContext itself is kept and still returned by
     * getContext.
     */
    public void clear()
    {
        mMapping.clear();
        mListing.clear();
    }

    public Object[] getContext()
    {
        return (null == mContext ? null : mContext.clone());
    }

    public int size()
    {
        // Leaves out the context slot from the positional count.
        int mapSize = mMapping.size();
        int listingSize = mListing.size() - 1;

        // Example: context plus two named values gives list 3 and map 2; 2 > 2 fails, so 3 is
        // returned. After clear, listingSize is -1, so the map size 0 is returned.
        return (mapSize > listingSize ? mapSize : mListing.size());
    }

    public int getLength()
    {
        return this.size();
    }

    public Iterator iterator()
    {
        return mListing.iterator();
    }
}
