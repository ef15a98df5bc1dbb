package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** A retention policy determines how an observation property is retained. */
public class RetentionPolicyImpl extends PersistencePolicyImpl implements RetentionPolicy, IUnmarshallable,IMarshallable {
	
	/*****************************************************************************************/
	//	Persistence fields
	/*****************************************************************************************/

	protected String mTopologyType;
	protected String mPropertyName;
	protected String mTopologyObject;
	protected long mCacheDuration;
	protected boolean mIsTransientPolicy;

	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	protected RetentionPolicyImpl()
	{		
	}
	
	/**
	 * Passes a null name up the chain; setName can supply it later.
	 */
	protected RetentionPolicyImpl(String id)
	{
		super(id);
	}
	
	/*****************************************************************************************/
	//	Public methods
	/*****************************************************************************************/

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Get the topology type name
	 * @return the name of the topology type being used for this policy
	 */
	public String getTopologyType()
	{
		return mTopologyType;
	}
	
	/**
	 * Set the topology type name to use with this persistence policy
	 * @param type the topology type name
	 */
	public void setTopologyType(String type)
	{
		mTopologyType = type;
	}

	/**
	 * Get the topology object name
	 * @return the name of the topology object name being used for this policy
	 */
	public String getTopologyObject()
	{
		return mTopologyObject;
	}
	
	/**
	 * Set the topology object name to use with this persistence policy
	 * @param topologyObject name of the topology object
	 */
	public void setTopologyObject(String topologyObject)
	{
		mTopologyObject = topologyObject;
	}
	
	/**
	 * Get the name of the observation property this policy represents
	 * @return the observation property name
	 */
	public String getObservationProperty()
	{
		return mPropertyName;
	}
	/**
	 * Set the name of the observation property this policy represents
	 * @param property the observation property name
	 */
	public void setObservationProperty(String property)
	{
		mPropertyName = property;
	}
	
	/**
	 * Get the cache duration for the policy
	 * @return the length of time the observation is retained in cache
	 */
	public long getCacheDuration()
	{
		return mCacheDuration;
	}
	
	/**
	 * Sets the cache duration for this persistence policy
	 * @param cacheDuration the length of time the observation is retained in cache
	 */
	public void setCacheDuration(long cacheDuration)
	{
		mCacheDuration = cacheDuration;
	}
	/**
	 * Check if the policy is transient
	 * @return true if the policy is transient
	 * 	transient policies will only persist to cache
	 */
	public boolean isTransientPolicy()
	{
		return mIsTransientPolicy;
	}
	
	/**
	 * Set the policy transient flag
	 * 	transient policies will only persist to cache
	 * @param isTransientPolicy true if the policy is transient
	 */
	public void setTransientPolicy(boolean isTransientPolicy)
	{
		mIsTransientPolicy = isTransientPolicy;
	}
	
	/** Bind RetentionPolicy to XML. */
	public static final String JiBX_bindingList =
    	"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory" +
    	"|";
	public static RetentionPolicyImpl JiBX_MonitoringPolicies_newinstance_5_0
	   (UnmarshallingContext ctx) throws JiBXException {
	  // The static factory lives in this class because the constructors are protected.
	  return new RetentionPolicyImpl();
	}
	
	public final RetentionPolicyImpl JiBX_MonitoringPolicies_unmarshalAttr_5_0
	   (UnmarshallingContext ctx) throws JiBXException {
	  // The pushes from here on must be balanced: this object is pushed once here and popped at
	  // the end. The superclass 4_0 reader does not push on its own, so it must run between this
	  // push and the pop.
	  ctx.pushTrackedObject(this);
	 
	  // all attribute unmarshalling calls for this class and superclasses
	  super.JiBX_MonitoringPolicies_unmarshalAttr_4_0(ctx);
	  ((ViewImpl) this).JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
	  
	  mTopologyType = ctx.attributeText(null, "topology-type", null);
	  mPropertyName = ctx.attributeText(null, "property-name", null);
	  mTopologyObject = ctx.attributeText(null, "topology-object", null);
	  // A missing cache-duration reads as 0 and a missing is-transient-policy reads as false.
	  // These match what the writer leaves out.
	  mCacheDuration = ctx.attributeLong(null, "cache-duration", 0L);
	  mIsTransientPolicy = ctx.attributeBoolean(null, "is-transient-policy", false);
	
	  ctx.popObject();
	  return this; // all object reading inlined
	 }
	
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	 {
	  // 96 must match the index in marshal and JiBX_getIndex.
	  ctx.getUnmarshaller(96).unmarshal(this, ctx);
	 }
	 public final void JiBX_MonitoringPolicies_marshalAttr_5_0
	   (MarshallingContext ctx) throws JiBXException {
	  ctx.pushObject(this);
	  // all attribute marshalling calls for this class and superclasses
	  super.JiBX_MonitoringPolicies_marshalAttr_4_0(ctx);
	  ((ViewImpl) this).JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
	  
	  if (mTopologyType != null) ctx.attribute(0, "topology-type", mTopologyType);
	  if (mPropertyName != null) ctx.attribute(0, "property-name", mPropertyName);
	  if (mTopologyObject != null) ctx.attribute(0, "topology-object", mTopologyObject);
	  // Zero durations and a false flag are not written; the reader's defaults restore them.
	  if (mCacheDuration != 0L) ctx.attribute(0, "cache-duration", Utility.serializeLong(mCacheDuration));
	  if (mIsTransientPolicy == true) ctx.attribute(0, "is-transient-policy", Utility.serializeBoolean(mIsTransientPolicy));
	 
	  ctx.popObject();
	 }
	 
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(96, "com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl").marshal(this, ctx);
	}
	 
	public int JiBX_getIndex() {
		return 96;
	}
	 	
}
