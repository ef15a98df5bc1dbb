package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A LifecyclePeriod and its associated LifecycleImpl represent a period of a data lifecycle.
 * The age field gives the age of the data for the period, and the granularity field gives
 * the bin size used in the rollup.
 */
@Hibernated
public class LifecyclePeriodImpl implements LifecyclePeriod, Serializable, IUnmarshallable,IMarshallable {
	
	private static final long serialVersionUID = 5754088481188573215L;
	
	/*****************************************************************************************/
	//	Persistence fields
	/*****************************************************************************************/
	
	protected String mID;
	protected long mAge;
	protected long mGranularity;
	protected LifecycleImpl mLifecycle;
	/**
	 * Transient, so Java serialization skips it and a deserialized copy always starts unmanaged
	 * (false), with its setters usable again.
	 */
	protected transient boolean mIsManaged;

	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	
	protected LifecyclePeriodImpl()
	{
		mID = null;
	}
	
	protected LifecyclePeriodImpl(String id)
	{
		mID = id;
	}
	
	/*****************************************************************************************/
	//	Public methods
	/*****************************************************************************************/
	
	/**
	 * Get the period id
	 * @return the id
	 */
	public String getID()
	{
		return mID;
	}
	
	/**
	 * Set the period id
	 * @param id the id
	 */
	public void setID(String id)
	{
		mID = id;
	}
	
	/**
	 * Get the age for the lifecycle period
	 * @return age of the period
	 */
	public long getAge()
	{
		return mAge;
	}
	
	/**
	 * Set the age for the lifecycle period
	 * @param age the age being set
	 */
	public void setAge(long age)
	{
		// Throws IllegalStateException while the period is managed, leaving the field unchanged;
		// setAge, setGranularity and setLifecycle all share this guard.
		checkNotManaged();
		mAge = age;
	}
	
	/**
	 * Get the granularity for the lifecycle period
	 * @return the granularity of the period
	 */
	public long getGranularity()
	{
		return mGranularity;
	}

	/**
	 * Set the granularity for the lifecycle period
	 * @param granularity the granularity being set
	 */
	public void setGranularity(long granularity)
	{
		checkNotManaged();
		mGranularity = granularity;
	}

	/**
	 * Get the lifecycle for the period
	 * @return the lifecycle object linked to this period
	 */
	public Lifecycle getLifecycle()
	{
		return mLifecycle;
	}
	
	/**
	 * Set the lifecycle
	 * @param lifecycle the lifecycle this period belongs to
	 */
	public void setLifecycle(Lifecycle lifecycle)
	{
		checkNotManaged();
		// Only a LifecycleImpl or null may be passed; any other Lifecycle implementation throws
		// ClassCastException here.
		mLifecycle = (LifecycleImpl)lifecycle;
	}
	
	boolean isManaged()
	{
		return mIsManaged;
	}
	
	/**
	 * Package-private, so only classes in this package can freeze or unfreeze a period; passing
	 * false makes the guarded setters usable again.
	 */
	void setManaged(boolean isManaged)
	{
		mIsManaged = isManaged;
	}
	
	private void checkNotManaged()
	{
		if (mIsManaged) throw new IllegalStateException("Attempting to edit a managed object.");
	}
	
	/*****************************************************************************************/
	//	Object methods
	/*****************************************************************************************/
	@Override
	public String toString()
	{
		return "LifecyclePeriod: age=" + mAge + "; granularity=" + mGranularity;
	}
	
	/** Bind LifecyclePeriod to XML. */
	public static final String JiBX_bindingList =
	      "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory" +
	      "|";
	public static LifecyclePeriodImpl JiBX_MonitoringPolicies_newinstance_1_0
	   (UnmarshallingContext ctx) throws JiBXException {
	  // The static factory sits in this class because both constructors are protected; the new
	  // period has a null ID and zero age and granularity.
	  return new LifecyclePeriodImpl();
	}
	
	public final LifecyclePeriodImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0
	   (UnmarshallingContext ctx) throws JiBXException {
	  // The reader writes fields directly, so it bypasses checkNotManaged. The push and the pop
	  // must stay paired to keep the context's object stack balanced.
	  ctx.pushTrackedObject(this);
	  // all attribute unmarshalling calls for this class and superclasses
	  mID = ctx.attributeText(null, "id", null);
	  // A missing attribute yields 0L. The marshaller omits zero values, so an age or granularity
	  // of 0 is written as absent and read back as 0.
	  mAge = ctx.attributeLong(null, "age", 0L);
	  mGranularity = ctx.attributeLong(null, "granularity", 0L);
	  ctx.popObject();
	  return this; // all object reading inlined
	 }
	
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	 {
	  // 103 must match the index used in marshal and returned by JiBX_getIndex.
	  ctx.getUnmarshaller(103).unmarshal(this, ctx);
	 }
	 public final void JiBX_MonitoringPolicies_marshalAttr_1_0
	   (MarshallingContext ctx) throws JiBXException {
	  ctx.pushObject(this);
	  // all attribute marshalling calls for this class and superclasses
	  if (mID != null) ctx.attribute(0, "id", mID);
	  // Null and zero values are not written; the defaults in the reader restore them on the way
	  // back in.
	  if (mAge != 0L) ctx.attribute(0, "age", Utility.serializeLong(mAge));
	  if (mGranularity != 0L) ctx.attribute(0, "granularity", Utility.serializeLong(mGranularity));
	  ctx.popObject();
	 }
	
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(103, "com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl").marshal(this, ctx);
	}
	
	public int JiBX_getIndex() {
		return 103;
	}
}
