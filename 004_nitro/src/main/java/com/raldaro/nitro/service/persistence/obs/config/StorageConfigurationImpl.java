/*
 * Holds the whole persistent storage configuration: numbered generations, every destination ever
 * added, the effective destinations sorted by number, a destination for the configuration itself,
 * a partition count per destination and the storage types. It reads and writes itself as XML
 * through JiBX. Each add, insert and remove keeps generation numbers equal to their list indexes.
 * Destinations are never dropped from the full set; removal and replacement only clear their
 * effective flag, and each change rebuilds the current list from the full set. Marshalling writes
 * only the current destinations, and unmarshalling loads them back into both collections.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration
 */
public class StorageConfigurationImpl implements StorageConfiguration,Serializable, IUnmarshallable, IMarshallable
{
	/**
	 * Defaults to 1 for the single configuration instance.
	 */
	private int mId = 1;
	private int mVersion;
	private List<StorageGeneration> mGenerations;
	private Set<StorageDestination> mDestinations;
	/**
	 * Null until setDestinations, addDestination or unmarshalling has run; removeDestination and
	 * replaceDestination read it first, so one of those must come before them.
	 */
	private List<StorageDestination> mCurrentDestinations;
	private StorageDestination mConfigDestination;
	private int mNumPartitionsPerDestination;
	private Set<ObservationStorage> mStorageTypes;

	/**
	 * Construct a default storage configuration instance. This is used by
	 * JiBX unmarshalling.
	 */
	public StorageConfigurationImpl()
	{
		mGenerations = new ArrayList<StorageGeneration>();
		mDestinations = new HashSet<StorageDestination>(4);
		mStorageTypes = new HashSet<ObservationStorage>(4);
	}

	/**
	 * Returns the single-instance ID associated with the current storage
	 * configuration.
	 * 
	 * @return
	 */
	public int getId()
	{
		return mId;
	}

	/**
	 * Sets the single-instance ID associated with the current storage
	 * configuration.
	 * 
	 * @param id
	 */
	public void setId(int id)
	{
		mId = id;
	}

	@Override
	public int getVersion()
	{
		return mVersion;
	}

	/**
	 * Sets the version associated with the current storage configuration.
	 * 
	 * @param version
	 */
	public void setVersion(int version)
	{
		mVersion = version;
	}

	@Override
	public List<StorageGeneration> getGenerations()
	{
		return mGenerations;
	}

	/**
	 * Sets the list of storage generations associated with the current
	 * storage configuration.
	 * 
	 * @param generations
	 */
	public void setGenerations(List<StorageGeneration> generations)
	{
		// properly number the generations ...
		for (int i = 0; i < generations.size(); i++)
		{
			// Only entries still numbered 0 take their index, and others keep their number, so
			// numbers 0, 0, 5 become 0, 1, 5.
			if (generations.get(i).getNumber() == 0)
			{
				generations.get(i).setNumber(i);
			}
		}

		mGenerations = generations;
	}

	@Override
	public void addGeneration(StorageGeneration generation)
	{
		mGenerations.add(generation);
		generation.setConfiguration(this);
		// Numbered after the add, so the first generation gets 0.
		generation.setNumber(mGenerations.size() - 1);
	}

	@Override
	public void insertGeneration(int number, StorageGeneration generation)
	{
		mGenerations.add(number, generation);
		generation.setConfiguration(this);
		generation.setNumber(number);
		// Inserting at 1 into generations 0, 1, 2 gives the new one 1 and renumbers the old 1 and
		// 2 as 2 and 3; earlier entries keep their numbers.
		for (int i = number + 1; i < mGenerations.size(); i++)
		{
			mGenerations.get(i).setNumber(i);
		}
	}

	@Override
	public void removeGeneration(int number)
	{
		mGenerations.remove(number);
		// Only entries from the removed index on shift down, so removing 1 of 0, 1, 2, 3 renumbers
		// the old 2 and 3 as 1 and 2.
		for (int i = number; i < mGenerations.size(); i++)
		{
			mGenerations.get(i).setNumber(i);
		}
	}

	@Override
	public Set<StorageDestination> getDestinations()
	{
		return mDestinations;
	}

	@Override
	public List<StorageDestination> getCurrentDestinations()
	{
		return mCurrentDestinations;
	}

	/**
	 * Sets the set of destination configuration instances associated with the
	 * storage configuration.
	 * 
	 * @param destinations
	 */
	public void setDestinations(Set<StorageDestination> destinations)
	{
		mDestinations = destinations;
		refreshCurrentDestinations();
	}

	@Override
	public void addDestination(StorageDestination destination)
	{
		mDestinations.add(destination);
		destination.setConfiguration(this);
		// The number comes from the size of the full set, which still counts non-effective
		// destinations. After one of two destinations is replaced the set holds three, so the next
		// one added gets 3. If the set already holds an equal destination, the size does not grow
		// and the number repeats the last one.
		destination.setNumber(mDestinations.size() - 1);
		refreshCurrentDestinations();
	}

	@Override
	public void removeDestination(int number)
	{
		// The argument is a position in the current list, not a destination number. With numbers
		// 0, 1, 2 and number 1 already removed, the current list is 0, 2, so removeDestination(1)
		// disables destination number 2. The destination stays in the full set.
		StorageDestination destination = mCurrentDestinations.get(number);
		destination.setEffective(false);
		refreshCurrentDestinations();
	}

	@Override
	public void replaceDestination(int number, StorageDestination destination)
	{
		StorageDestination curDest = mCurrentDestinations.get(number);
		assert (curDest != null);
		curDest.setEffective(false);

		mDestinations.add(destination);
		destination.setConfiguration(this);
		// Taking the old number puts the new destination at the same position in the rebuilt
		// current list.
		destination.setNumber(curDest.getNumber());
		refreshCurrentDestinations();
	}

	private void refreshCurrentDestinations()
	{
		List<StorageDestination> destinations = new ArrayList<StorageDestination>();

		for (StorageDestination dest : mDestinations)
		{
			if (dest.isEffective())
			{
				destinations.add(dest);
			}
		}

		// Sorts in ascending order of number, the order getCurrentDestinations promises.
		Collections.sort(destinations, new Comparator<StorageDestination>()
		{
			public int compare(StorageDestination o1, StorageDestination o2)
			{
				return o1.getNumber() - o2.getNumber();
			}
		});

		// A new list replaces the old one, so a list obtained earlier from getCurrentDestinations
		// does not see the change.
		mCurrentDestinations = destinations;
	}

	@Override
	public StorageDestination getConfigurationDestination()
	{
		return mConfigDestination;
	}

	@Override
	public void setConfigurationDestination(StorageDestination destination)
	{
		mConfigDestination = destination;
	}

	@Override
	public int getNumPartitionsPerDestination()
	{
		return mNumPartitionsPerDestination;
	}

	@Override
	public void setNumPartitionsPerDestination(int numPartitionsPerDestination)
	{
		mNumPartitionsPerDestination = numPartitionsPerDestination;
	}

	@Override
	public Set<ObservationStorage> getStorageTypes()
	{
		return mStorageTypes;
	}

	/**
	 * Sets the set of storage types associated with the storage configuration.
	 * 
	 * @param storageTypes
	 */
	public void setStorageTypes(Set<ObservationStorage> storageTypes)
	{
		mStorageTypes = storageTypes;
	}

	@Override
	public void addStorageType(ObservationStorage storageType)
	{
		mStorageTypes.add(storageType);
		storageType.setConfiguration(this);
	}

	@Override
	public void removeStorageType(ObservationStorage storageType)
	{
		mStorageTypes.remove(storageType);
	}

	@Override
	public String toString()
	{
		return "StorageConfiguration: id=" + mId + "; version=" + mVersion + "; partitions-per-destination="
				+ mNumPartitionsPerDestination;
	}
	
	@SuppressWarnings("unchecked")
    public static StorageConfigurationImpl JiBX_storage_config_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        // Factory JiBX calls to create the instance before unmarshalling into it.
        return new StorageConfigurationImpl();
    }
  
    @SuppressWarnings("unchecked")
    public final StorageConfigurationImpl JiBX_storage_config_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        // The attribute and element methods here each push this object on the context's object
        // stack and pop it before returning.
        ctx.pushTrackedObject(this);
        // A missing attribute leaves the count at 0.
        this.mNumPartitionsPerDestination = ctx.attributeInt(null, "partitions-per-destination", 0);
        ctx.popObject();
        return this;
    }
  
    @SuppressWarnings("unchecked")
    public final StorageConfigurationImpl JiBX_storage_config_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
        // Nested elements are read in the fixed order generations, destinations, then an optional
        // configuration-destination, the same order JiBX_storage_config_marshal_1_0 writes them.
        ctx.pushObject(this);
  
        // unmarshal nested objects 
        ctx.parsePastStartTag(null, "generations");
        // Reuses the existing generation list and asks the adapter for a new one only when it is
        // null; setGenerations then numbers any entries still at 0.
        List generationList = mGenerations;
        if (generationList==null) generationList = JiBX_MungeAdapter.JiBX_storage_config_newinstance_1_0(ctx);
        List generations = JiBX_MungeAdapter.JiBX_storage_config_unmarshal_1_0(generationList, ctx);
        setGenerations(generations);
        ctx.parsePastCurrentEndTag(null, "generations");
        ctx.parsePastStartTag(null, "destinations");
        List destinationList = mCurrentDestinations;
        // For a new instance mCurrentDestinations is still null, so the adapter supplies the list.
        if (destinationList==null) destinationList = JiBX_MungeAdapter.JiBX_storage_config_newinstance_1_0(ctx);
        // Only the current destinations are read back. mDestinations is filled from them, so a
        // later refresh rebuilds the current list from the loaded destinations.
        this.mCurrentDestinations = JiBX_MungeAdapter.JiBX_storage_config_unmarshal_1_1(destinationList, ctx);
        mDestinations.addAll(this.mCurrentDestinations);
        ctx.parsePastCurrentEndTag(null, "destinations");
        // The configuration destination is optional, so a missing element leaves it unchanged.
        if (ctx.isAt(null, "configuration-destination")) {
            ctx.parsePastStartTag(null, "configuration-destination");
            StorageDestination configDestination = mConfigDestination;
            this.mConfigDestination = (StorageDestination) ctx.getUnmarshaller(4).unmarshal(configDestination, ctx);
            ctx.parsePastCurrentEndTag(null, "configuration-destination");
        }
        ctx.popObject();
        return this;
    }
  
    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
          // trivial passthrough to generated code 
        ictx.getUnmarshaller(0).unmarshal(this, ictx);
    }
  
    public final void JiBX_storage_config_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        int numPartitions = this.mNumPartitionsPerDestination;
        // Zero is left out, which matches the default of 0 used when reading, so a count of 0
        // survives a write and read.
        if (numPartitions!=0) {
            ctx.attribute(0, "partitions-per-destination", Utility.serializeInt(numPartitions));
        }
        ctx.popObject();
    }
  
    public final void JiBX_storage_config_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
  
        // start tag for nested 'generations' element 
        ctx.startTag(0, "generations");
        JiBX_MungeAdapter.JiBX_storage_config_marshal_1_1(mGenerations, ctx);
        ctx.endTag(0, "generations");
  
        // start tag for nested 'destinations' element 
        ctx.startTag(0, "destinations");
        // Only effective destinations are written, so ones in the full set marked not effective
        // are not saved.
        JiBX_MungeAdapter.JiBX_storage_config_marshal_1_2(mCurrentDestinations, ctx);
        ctx.endTag(0, "destinations");
        // Written only when set, which matches the optional read.
        if (this.mConfigDestination != null) {
  
            // start tag for nested 'configuration-destination' element 
            StorageDestination unusedDestination = mConfigDestination;
            ctx.startTag(0, "configuration-destination");
            StorageDestination configDestination = mConfigDestination;
            ((IAbstractMarshaller) ctx.getMarshaller(4, "com.raldaro.nitro.service.persistence.obs.config.StorageDestination")).baseMarshal(configDestination, ctx);
            ctx.endTag(0, "configuration-destination");
        }
        ctx.popObject();
    }
  
    public void marshal(IMarshallingContext ictx) throws JiBXException {
            // trivial passthrough to generated code 
        ictx.getMarshaller(0, "com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl").marshal(this, ictx);
    }
  
    /**
     * Returns 0, the same index that unmarshal and marshal pass to the context.
     */
    public int JiBX_getIndex() {
        return 0;
    }
    
    /**
     * Names the JiBX binding factory class for this type.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";
}
