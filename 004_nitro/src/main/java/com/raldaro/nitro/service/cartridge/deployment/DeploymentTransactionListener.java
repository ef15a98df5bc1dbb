package com.raldaro.nitro.service.cartridge.deployment;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Tracks a set of blocking objects during cartridge deployment. Each object
 * reported through {@link #update} is recorded; {@link #commit} is invoked
 * once the transaction has been completed and no blocking objects remain.
 */
public abstract class DeploymentTransactionListener
{

	// FIELDS
	// ============================================================================
	private Set<Object> mBlockingSet;

	private Object mBlockingObject;

	private List<Object> mWorkList;

	private boolean mTransactionComplete;

	public DeploymentTransactionListener(Object anObject)
	{
		mBlockingObject = anObject;
		mBlockingSet = new HashSet<Object>(4);
		// The listener starts blocked on its own object. The transaction cannot commit until that
		// object has been passed to update.
		mBlockingSet.add(mBlockingObject);
		mWorkList = new LinkedList<Object>();
		mTransactionComplete = false;
	}

	public List<Object> getCommitedObjects()
	{
		return Collections.unmodifiableList(mWorkList);
	}

	public Object getRegistrant()
	{
		return this.getClass();
	}

	public Class getType()
	{
		return mBlockingObject.getClass();
	}

	public void merge(DeploymentTransactionListener anOther)
	{
		if (anOther != null)
		{
			// Only the other listener's own blocking object is added. Any extra objects that
			// listener was waiting for are not merged in.
			mBlockingSet.add(anOther.mBlockingObject);
		}
	}

	/**
	 * Commit happens here only if every blocker has already arrived. Otherwise the update that
	 * removes the last blocker commits.
	 */
	public boolean completeTransaction()
	{
		mTransactionComplete = true;
		if (mBlockingSet.isEmpty())
		{
			commit();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean update(Object anObject)
	{
		// Objects not in the blocking set are ignored and are not recorded as committed.
		if (!mBlockingSet.remove(anObject))
		{
			return false;
		}

		mWorkList.add(anObject);

		if (mTransactionComplete && mBlockingSet.isEmpty())
		{
			commit();
			return true;
		}
		else
		{
			return false;
		}
	}

	public abstract void commit();

}
