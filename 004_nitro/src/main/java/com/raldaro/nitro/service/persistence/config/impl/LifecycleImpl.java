package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Editable life cycle made up of a set of life cycle periods, with JiBX
 * binding support.  Setters call 'checkNotManaged()' before changing state.
 */

public class LifecycleImpl
	extends LifecycleViewImpl
	implements Lifecycle, IUnmarshallable, IMarshallable
{

	protected LifecycleImpl()
	{
	}

	protected LifecycleImpl(String id)
	{
		super(id);
	}

	public void setName(String name)
	{
		checkNotManaged();
		mName = name;
	}

	public Set<LifecyclePeriod> getPeriods()
	{
		// Returns the live set; changes made through it do not pass through checkNotManaged.
		return mPeriods;
	}

	public void setPeriods(Set<LifecyclePeriod> periods)
	{
		checkNotManaged();
		// Stores the set as given; unlike addPeriod, the periods are not linked back to this life
		// cycle.
		mPeriods = periods;
	}

	public void addPeriod(LifecyclePeriod lp)
	{
		checkNotManaged();
		mPeriods.add(lp);
		// Linking back keeps each period's owner consistent with the set it sits in.
		lp.setLifecycle(this);
	}

	@Override
	public void setManaged(boolean isManaged)
	{
		// Periods follow the life cycle's managed state; each must be a LifecyclePeriodImpl or the
		// cast throws ClassCastException.
		super.setManaged(isManaged);
		for (LifecyclePeriod period : getPeriods())
		{
			((LifecyclePeriodImpl) period).setManaged(isManaged);
		}
	}

	@Override
	public void clearVersioningInfo()
	{
		super.clearVersioningInfo();
		// Period IDs are cleared along with this object's versioning info.
		for (LifecyclePeriod period : mPeriods)
		{
			((LifecyclePeriodImpl) period).setID(null);
		}
	}

	public Timestamp getLastChanged()
	{
		return getCreatedTimestamp();
	}

	protected Set<LifecyclePeriod> mPeriods = new HashSet<LifecyclePeriod>(4); 

	// Start of JiBX code for LifecycleImpl
	
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	// returns a copy of the periods as a plain set for the binding code
	protected HashSet getPeriodsSet() {
		// Returns a copy, so the binding code can fill it without touching mPeriods.
		HashSet circa = new HashSet(4);
		circa.addAll(mPeriods);
		return circa;
	}
	
	// replaces the periods and links each one back to this life cycle
	protected void setPeriodsSet(HashSet newSet) {
		mPeriods = new HashSet<LifecyclePeriod>(4);
		Iterator idx = newSet.iterator();
		while (idx.hasNext()) {
			LifecyclePeriod obj = (LifecyclePeriod)idx.next();
			mPeriods.add(obj);
			obj.setLifecycle(this);
		}
	}
	
	// JiBX method to create class instance
	public static LifecycleImpl JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx)
		throws JiBXException {
		return new LifecycleImpl();
	}
	
	// JiBX unmarshalling method for attributes
	public final LifecycleImpl JiBX_MonitoringPolicies_unmarshalAttr_4_0
		(UnmarshallingContext ctx) throws JiBXException {
		
		// This must be the current object while the ViewImpl attribute method runs, and is popped
		// right after.
		ctx.pushTrackedObject(this);
		((ViewImpl) this).JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
		ctx.popObject();
		return this;
	}
	
	// JiBX unmarshalling method for child elements
	public final LifecycleImpl JiBX_MonitoringPolicies_unmarshal_4_0
		(UnmarshallingContext ctx) throws JiBXException {
		
		ctx.pushObject(this);
		ctx.parsePastStartTag(null, "periods");
		// Starts from a copy of the current periods; mPeriods is only replaced when setPeriodsSet
		// runs.
		HashSet circa = getPeriodsSet();
		if (circa == null) { circa =
			JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx); }
		setPeriodsSet(JiBX_MungeAdapter.
			JiBX_MonitoringPolicies_unmarshal_1_18(circa, ctx));
		ctx.parsePastCurrentEndTag(null, "periods");
		ctx.popObject();
		return this;
	}
	
	// JiBX unmarshalling interface method
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// 101 must agree with JiBX_getIndex and with isExtension in the LifecycleImpl access
		// class.
		ctx.getUnmarshaller(101)
			.unmarshal(this, ctx);
	}
	
	// JiBX marshalling method for attributes
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx)
		throws JiBXException {
		
		ctx.pushObject(this);
		((ViewImpl) this).JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
		ctx.popObject();
	}
	
	// JiBX marshalling method for child elements
	public final void JiBX_MonitoringPolicies_marshal_4_0
		(MarshallingContext ctx) throws JiBXException {
		
		ctx.pushObject(this);
		ctx.startTag(0, "periods");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_22
				(getPeriodsSet(), ctx);
		ctx.endTag(0, "periods");
		ctx.popObject();
	}
	
	// JiBX marshalling interface method
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(101,
			"com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl")
			.marshal(this, ctx);
	}
	
	public int JiBX_getIndex() {
		return 101;
	}
}
// end of JiBX code for LifecycleImpl
