/*
 * Maps int keys to float values in a hash table of singly linked chains, one chain per slot. Each
 * key's slot is its sign-cleared value modulo the table length. put, get, containsKey and remove
 * all walk the key's chain comparing keys. Entries unlinked by remove or clear go onto a spare
 * list that later puts take nodes from before allocating new ones. When a new key arrives and the
 * count has reached capacity times load factor, rehash relinks every node into a table of twice
 * the length plus one. Lookups that miss, and puts that add a key, return the configurable null
 * value.
 */
package com.raldaro.common.util;

import java.util.Collection;

/**
 * HashMap<Integer,Float>
 * @see
 * HashMap
 *
 */
public final class IntegerFloatHashMap {
	  private static final float DEFAULT_LOAD_FACTOR = 0.7f;
	  private static final int DEFAULT_CAPACITY = 11;
	  
	  private final float mLoadFactor;
	  private int mNumEntries;
	  /**
	   * Slot heads; capacity must be positive, since a zero-length table makes every index
	   * calculation divide by zero.
	   */
	  private Entry[] mEntries;
	  /**
	   * Head of the free list of recycled nodes, chained through mNext; it holds no live mappings.
	   */
	  private Entry mSpares;
	  private static class Entry
	  {
	    public Entry(final Entry next)
	    {
	      mNext = next;
	    }
	    public Entry()
	    {
	      this(null);
	    }
	    public int mKey = 0;
	    public float mValue = 0.0f;
	    public Entry mNext;
	  }
	  
	  private int mModCount = 0;
	  /**
	   * Because put returns this for a newly added key, a caller cannot tell a new key from an
	   * existing one whose old value equals it.
	   */
	  private float mNullValue = 0.0f;
	  
	  public IntegerFloatHashMap()
	  {
	    this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
	  }
	  
	  public IntegerFloatHashMap(final int capacity)
	  {
	    this(capacity, DEFAULT_LOAD_FACTOR);
	  }
	  
	  public IntegerFloatHashMap(final int capacity, final float loadFactor)
	  {
	    mLoadFactor = loadFactor;
	    mNumEntries = 0;
	    mEntries = new Entry[capacity];
	  }
	  
	  /**
	   * Set the null value.  This is what is returned from the {@link #get(int)}
	   * and {@link #remove(int)} methods when the key is not present, and from
	   * {@link #put(int, float)} when a new entry is added.
	   * @param nullValue  The new null value.
	   */
	  public void setNullValue(final float nullValue)
	  {
	    mNullValue = nullValue;
	  }
	  
	  /**
	   * Get the null value - the entry that is returned in the event of a {@link #get(int)}
	   * which return no record.
	   * @return The current null value.
	   */
	  public float getNullValue()
	  {
	    return mNullValue;
	  }
	  
	  public int size()
	  {
	    return mNumEntries;
	  }
	  
	  public boolean isEmpty()
	  {
	    return mNumEntries == 0;
	  }
	  
	  public boolean containsValue(final float value)
	  {
	    // Full scan of every chain; float == means NaN never matches and 0.0f matches -0.0f.
	    for(int entriesCount = mEntries.length, counter = 0; counter < entriesCount; ++counter)
	    {
	      for(Entry entry = mEntries[counter]; entry != null; entry = entry.mNext)
	      {
	        if(value == entry.mValue)
	        {
	          return true;
	        }
	      }
	    }
	    return false;
	  }
	  
	  public boolean containsKey(final int key)
	  {
	    // Masking the sign bit keeps the index non-negative: key -1 becomes 2147483647, which is
	    // slot 1 in an 11-slot table.
	    final int hashIndex = (key & 0x7FFFFFFF) % mEntries.length;
	    for(Entry target = mEntries[hashIndex]; target != null; target = target.mNext)
	    {
	      if(target.mKey == key)
	      {
	        return true;
	      }
	    }
	    return false;
	  }

	  public float get(final int key)
	  {
	    final int hashIndex = (key & 0x7FFFFFFF) % mEntries.length;
	    for(Entry target = mEntries[hashIndex]; target != null; target = target.mNext)
	    {
	      if(target.mKey == key)
	      {
	        return target.mValue;
	      }
	    }
	    return mNullValue;
	  }
	  
	  public float put(final int key, final float value)
	  {
	    int hashIndex = (key & 0x7FFFFFFF) % mEntries.length;
	    for(Entry target = mEntries[hashIndex]; target != null; target = target.mNext)
	    {
	      if(target.mKey == key)
	      {
	      
	        final float oldValue = target.mValue;
	        target.mValue = value;
	        return oldValue;
	      }
	    }
	    
	    // With the defaults, 11 * 0.7 is about 7.7, so adding a ninth new key (count 8) grows the
	    // table to 23 slots first.
	    if(mNumEntries >= mEntries.length * mLoadFactor)
	    {
	   
	      rehash();
	      
	      // The slot must be recomputed because the table length has just changed.
	      hashIndex = (key & 0x7FFFFFFF) % mEntries.length;
	    }
	    
	    Entry newEntry;
	    if(mSpares != null)
	    {
	      newEntry = mSpares;
	      mSpares = newEntry.mNext;
	    }
	    else
	    {
	      newEntry = new Entry();
	    }

	    newEntry.mKey= key;
	    newEntry.mValue = value;
	    // New nodes are pushed on the front of the chain, so insertion is constant time.
	    newEntry.mNext = mEntries[hashIndex];
	    mEntries[hashIndex] = newEntry;
	    ++mNumEntries;
	    ++mModCount;
	    return mNullValue;
	  }
	  
	  public float remove(final int key)
	  {
	    final int hashIndex = (key & 0x7FFFFFFF) % mEntries.length;
	    Entry target = mEntries[hashIndex];
	    Entry prev = null;
	    while(target != null)
	    {
	      if(target.mKey == key)
	      {
	        final float value = target.mValue;
	        ++mModCount;
	        if(prev != null)
	        {
	          prev.mNext = target.mNext;
	        }
	        else
	        {
	          mEntries[hashIndex] = target.mNext;
	        }
	        // The unlinked node is recycled onto the spare list rather than dropped.
	        target.mNext = mSpares;
	        mSpares = target;
	        --mNumEntries;
	        return value;
	      }
	      prev = target;
	      target = target.mNext;
	    }
	    return mNullValue;
	  }
	  
	  public void clear()
	  {
	    // Every node goes to the spare list; the table keeps its current length, so clearing never
	    // shrinks it.
	    for(int entriesCount = mEntries.length, i = 0; i < entriesCount; ++i)
	    {
	      while(mEntries[i] != null)
	      {
	        final Entry entry = mEntries[i];
	        mEntries[i] = entry.mNext;
	        entry.mNext = mSpares;
	        mSpares = entry;
	      }
	    }
	    mNumEntries = 0;
	    ++mModCount;
	  }
	  
	  /* 
	   * Values are not available as a Collection.
	   */
	  public Collection values()
	  {
	  	throw(new IllegalStateException("Primitive types not available as a Collection."));
	  }
	    
	  private void rehash()
	  {
	    ++mModCount;
	    // Doubling plus one keeps an odd length: 11 becomes 23, then 47.
	    final int newCapacity = mEntries.length * 2 + 1;
	    final Entry[] newTable = new Entry[newCapacity];
	    for(int entriesCount = mEntries.length, tableCounter = 0; tableCounter < entriesCount; ++tableCounter)
	    {
	      Entry entry = mEntries[tableCounter];
	      while(entry != null)
	      {
	        final int hashIndex = (entry.mKey & 0x7FFFFFFF) % newTable.length;
	        final Entry temp = entry;
	        entry = entry.mNext;
	        // Nodes are relinked in place, with no copying, so spare and live nodes stay the same
	        // objects.
	        temp.mNext = newTable[hashIndex];
	        newTable[hashIndex] = temp;
	      }
	    }
	    
	    mEntries= newTable;
	  }
	}
