package com.raldaro.nitro.wcf.datasource.admin.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.handler.ResolveUniqueIdHandler;
import com.raldaro.nitro.wcf.data.handler.ValueMethodWrapper;
import com.raldaro.nitro.wcf.data.impl.AdminDataTypeInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds necessary instances used in the {@see AdminDataSource}.
 * This class is in full control of handling the different data source maps,
 * getting the type resolver, instance information, and the like.
 *
 */
public class AdminDataSourceMapHolder
{

    private static final LogCategory CAT = 
        LogCategory.getInstance(AdminDataSourceMapHolder.class);
    
    
    /**
     * Maps the property names against its type handler 
     * (the methods where the root property data types get loaded into the data source)
     */
    private Map<String, ValueMethodWrapper> mRootHandlerMapping;
    
    
    /**
     * Maps the data types against its unique id resolver
     */
    private Map<String, ResolveUniqueIdHandler> mTypeResolver;
    
    
    /**
     * Maps the data types against its type info holder
     */
    private Map<String, TypeInstanceInfoHolder> mTypeInstanceInfo;
    
    
    /**
     * Constructor method
     */
    public AdminDataSourceMapHolder(Map<String, AdminDataTypeInfo> basicTypeMap)
    {
        // Each map starts with room for four entries and grows on demand; the value only sizes the
        // first allocation and does not cap how many types or properties can be registered.
        int size = 4;
        mRootHandlerMapping = new HashMap<String, ValueMethodWrapper>(size);
        mTypeResolver = new HashMap<String, ResolveUniqueIdHandler>(size);
        mTypeInstanceInfo = new HashMap<String, TypeInstanceInfoHolder>(size);
        
        /* Inject the basic types info into the data source maps */
        for (Map.Entry<String, AdminDataTypeInfo> ent : basicTypeMap.entrySet())
        {
            TypeInstanceInfoHolder thold = new TypeInstanceInfoHolder();
            thold.setTypeInfo(ent.getValue());
            this.putTypeInstanceInfo(ent.getKey(), thold);
        }
    }
    
    /**
     * Register an instance information for a specific data type
     * 
     * @param type
     * @param inHolder
     */
    public void putTypeInstanceInfo(String type, TypeInstanceInfoHolder inHolder)
    {
        // A later put for the same type replaces the holder, including the one created for a basic
        // type in the constructor, so the replacement must carry its own type info if
        // getAllTypeInfo should still report it.
        this.mTypeInstanceInfo.put(type, inHolder);
    }
    
    
    /**
     * Get the type instance information for the specified type. 
     * Could be a singleton or non-singleton instance.
     * Or, the type information.  Could be null if non-existent
     * @param type
     * @return {@link TypeInstanceInfoHolder}
     */
    public TypeInstanceInfoHolder getTypeInstanceInfo(String type)
    {
        TypeInstanceInfoHolder ret = 
            this.mTypeInstanceInfo.get(type);
        
        // A missing type is only logged at debug level and null is handed back; callers must check
        // for null themselves.
        if (ret == null)
        {
            CAT.debug("Type " + type + " does not have the instanceinfo");
        }
        return ret;
    }
    
    
    /**
     * Returns a collection of all the loaded {@link AdminDataTypeInfo} in the data source.
     * @return {@link Collection} with {@link AdminDataTypeInfo}
     */
    public Collection<AdminDataTypeInfo> getAllTypeInfo()
    {
        // Collecting into a set means two types sharing one AdminDataTypeInfo instance appear
        // once, and a holder whose type info was never set contributes a null element.
        Set<AdminDataTypeInfo> returnCollection = CollectionFactory.getSet();
        
        for (Map.Entry<String, TypeInstanceInfoHolder> ent : this.mTypeInstanceInfo.entrySet())
        {
            // This reads only holders in mTypeInstanceInfo; types that have just a resolver or a
            // root handler registered are not included.
            returnCollection.add(ent.getValue().getTypeInfo());
        }
        return returnCollection;
    }
    
    
    /**
     * Register a type resolver for the type.
     * @param type
     * @param handler
     */
    public void putTypeResolver(String type, ResolveUniqueIdHandler handler)
    {
        this.mTypeResolver.put(type, handler);
    }
    
    
    /**
     * Removes the unique id resolver registered for the type.
     * @param type
     * @return The removed {@link ResolveUniqueIdHandler}, or null if none was registered
     */
    public ResolveUniqueIdHandler removeTypeResolver(String type)
    {
        return this.mTypeResolver.remove(type);
    }
    
    
    /**
     * Gets the {@link ResolveUniqueIdHandler} responsible for resolving the unique id for the specified type.
     * @param type
     * @return The {@link ResolveUniqueIdHandler} for the type. It could return null if not existent
     */
    public ResolveUniqueIdHandler getTypeResolver(String type)
    {
        // No fallback lookup happens here; an unregistered type yields null.
        return this.mTypeResolver.get(type);
    }
    
    
    
    /**
     * Register a root property to the data source map
     * @param propertyName
     * @param vm
     */
    public void putRootHandler(String propertyName, ValueMethodWrapper vm)
    {
        this.mRootHandlerMapping.put(propertyName, vm);
    }
    
    
    /**
     * Get the set of root handlers mapped
     * @return {@link Set}&lt;{@link Map.Entry}&lt;{@link String}, {@link ValueMethodWrapper}&gt;&gt;
     */
    public Set<Map.Entry<String, ValueMethodWrapper>> getRootHandler()
    {
        // This is the live entry set of the backing map, not a copy, so removals through it change
        // the registered handlers and adding a root handler while iterating over it can throw
        // ConcurrentModificationException.
        return this.mRootHandlerMapping.entrySet();
    }
}
