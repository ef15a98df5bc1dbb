/*
 * Holds the settings for one observation storage type: its ordered generations, the tables it
 * owns, a counter for the next table number and a link to the parent configuration. Adding a
 * generation or a table sets that item's back-reference to this storage. Every add or remove on
 * the generation list renumbers the generations so each number equals its list index.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @see com.raldaro.nitro.service.persistence.obs.config.ObservationStorage
 */
public class ObservationStorageImpl implements ObservationStorage,Serializable
{
	private String mId;
	private StorageConfiguration mConfiguration;
	private String mStorageType;
	private List<ObservationGeneration> mGenerations;
	private int mNextTableNumber;
	private Set<ObservationTable> mTables;

	/**
	 * Construct an empty observation storage configuration.
	 */
	private ObservationStorageImpl()
	{
		// Both constructors run this, so the generation list and table set start out non-null.
		mGenerations = new ArrayList<ObservationGeneration>();
		// Table numbering starts at 1, and this class changes it only through setNextTableNumber.
		mNextTableNumber = 1;
		mTables = new HashSet<ObservationTable>(4);
	}

	/**
	 * Construct an observation storage configuration with the specified type.
	 * 
	 * @param storageType
	 */
	public ObservationStorageImpl(String storageType)
	{
		this();

		mStorageType = storageType;
	}

	@Override
	public StorageConfiguration getConfiguration()
	{
		return mConfiguration;
	}

	@Override
	public void setConfiguration(StorageConfiguration configuration)
	{
		mConfiguration = configuration;
	}

	@Override
	public String getStorageType()
	{
		return mStorageType;
	}

	protected void setStorageType(String storageType)
	{
		mStorageType = storageType;
	}

	@Override
	public List<ObservationGeneration> getGenerations()
	{
		return mGenerations;
	}

	/**
	 * Replacing the list does not renumber it.
	 */
	protected void setGenerations(List<ObservationGeneration> generations)
	{
		mGenerations = generations;
	}

	@Override
	public void addGeneration(ObservationGeneration generation)
	{
		mGenerations.add(generation);
		generation.setStorage(this);
		renumberGenerations();
	}

	@Override
	public void addGeneration(int number, ObservationGeneration generation)
	{
		// Inserts at index number and shifts later generations up; e.g. with generations 0, 1 and
		// 2, inserting at 1 renumbers the old 1 and 2 as 2 and 3.
		mGenerations.add(number, generation);
		generation.setStorage(this);
		renumberGenerations();
	}

	@Override
	public void removeGeneration(int number)
	{
		// Removing index 1 of four generations renumbers the old 2 and 3 as 1 and 2.
		mGenerations.remove(number);
		renumberGenerations();
	}

	private void renumberGenerations()
	{
		// Guards against a null list stored through setGenerations.
		if (mGenerations != null)
		{
			for (int i = 0; i < mGenerations.size(); i++)
			{
				mGenerations.get(i).setGenerationNumber(i);
			}
		}
	}

	@Override
	public int getNextTableNumber()
	{
		return mNextTableNumber;
	}

	@Override
	public void setNextTableNumber(int nextTableNumber)
	{
		mNextTableNumber = nextTableNumber;
	}

	@Override
	public Set<ObservationTable> getTables()
	{
		return mTables;
	}

	public void setTables(Set<ObservationTable> tables)
	{
		mTables = tables;
	}

	@Override
	public void addTable(ObservationTable table)
	{
		mTables.add(table);
		table.setStorage(this);
	}

	@Override
	public void removeTable(ObservationTable table)
	{
		mTables.remove(table);
	}

	@Override
	public String toString()
	{
		return "ObservationStorage id=" + mId + "; type=" + mStorageType + "; next-table-number=" + mNextTableNumber;
	}
}
