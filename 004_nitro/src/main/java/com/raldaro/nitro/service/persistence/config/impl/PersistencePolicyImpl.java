package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** Base class for persistence policies such as RetentionPolicy. */
public class PersistencePolicyImpl extends PersistencePolicyViewImpl implements PersistencePolicy {
	/*****************************************************************************************/
	//	Persistence fields
	/*****************************************************************************************/

	protected String mLifecycleID;

	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	protected PersistencePolicyImpl()
	{
		// This no-argument path is the one RetentionPolicyImpl uses through its own no-argument
		// constructor.
		super();
	}
	
	protected PersistencePolicyImpl(String id)
	{
		super(id, null);
	}
	
	/*****************************************************************************************/
	//	Object methods
	/*****************************************************************************************/

	public void setName(String name)
	{
		checkNotManaged();
		mName = name;
	}
	
	/**
	 * Get the lifecycle policy ID
	 * @return the associated lifecycle policy ID
	 */
	public String getLifecycleID()
	{
		return mLifecycleID;
	}
	
	/**
	 * Set the lifecycle policy id for this persistence policy
	 * @param id the policy id
	 */
	public void setLifecycleID(String id)
	{
		mLifecycleID = id;
	}

	/** Bind PersistencePolicy to XML. */
	public static final String JiBX_bindingList =
   		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory" +
   		"|";
	/**
	 * This variant neither pushes nor pops, so it is only for callers that already have this
	 * object on the context stack, as RetentionPolicyImpl's reader does. Use the 4_1 variant when
	 * nothing has been pushed yet.
	 */
	public final PersistencePolicyImpl JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
		// all attribute unmarshalling calls for this class and superclasses
		mLifecycleID = ctx.attributeText(null, "lifecycle", null);
		return this; // all object reading inlined
	}
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException {
		// all attribute marshalling calls for this class and superclasses
		if (mLifecycleID != null) ctx.attribute(0, "lifecycle", mLifecycleID);
	}
	public final PersistencePolicyImpl JiBX_MonitoringPolicies_unmarshalAttr_4_1(UnmarshallingContext ctx) throws JiBXException {
		// Pushes and pops itself, unlike 4_0; the two calls must stay paired.
		ctx.pushTrackedObject(this);
		// all attribute unmarshalling calls for this class and superclasses
		mLifecycleID = ctx.attributeText(null, "lifecycle", null);
		ctx.popObject();
		return this; // all object reading inlined
	}
	public final void JiBX_MonitoringPolicies_marshalAttr_4_1(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		// all attribute marshalling calls for this class and superclasses
		if (mLifecycleID != null) ctx.attribute(0, "lifecycle", mLifecycleID);
		ctx.popObject();
	}
}
