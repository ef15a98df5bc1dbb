package com.raldaro.nitro.service.rule.rule;

import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Holds back firing until the delay period has passed since the rule instance was created (its
 * strategy copy was cleared), so a new instance does not fire on its first evaluations.
 */
public class InstantiationDelayFiringStrategy extends FiringStrategy
{
	private static final long serialVersionUID = 1L;

	private long mDelayPeriod;

	private transient long mInstantiationTime = System.currentTimeMillis();

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	InstantiationDelayFiringStrategy()
	{
	}

	/**
	 * @param delayPeriod milliseconds after the instantiation before firing is allowed
	 */
	public InstantiationDelayFiringStrategy(long delayPeriod)
	{
		mDelayPeriod = delayPeriod;
	}

	public long getDelayPeriod()
	{
		return mDelayPeriod;
	}

	@Override
	public FiringStrategy getEditableCopy()
	{
		return new InstantiationDelayFiringStrategy(mDelayPeriod);
	}

	@Override
	public void clearState()
	{
		mInstantiationTime = System.currentTimeMillis();
	}

	@Override
	public boolean registerHit()
	{
		return System.currentTimeMillis() - mInstantiationTime >= mDelayPeriod;
	}

	@Override
	public boolean registerMiss()
	{
		return true;
	}

	@Override
	public boolean registerError()
	{
		return true;
	}

	@Override
	public void registerFire()
	{
	}

	@Override
	public void registerClear()
	{
	}

	@Override
	public String toString()
	{
		return "Fire after an instantiation delay of " + mDelayPeriod + " ms";
	}

	public static InstantiationDelayFiringStrategy JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		return new InstantiationDelayFiringStrategy();
	}

	public final InstantiationDelayFiringStrategy JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushObject(this);
		mDelayPeriod = Utility.parseLong(ctx.parseElementText(null, "delay-period"));
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.element(0, "delay-period", Utility.serializeLong(mDelayPeriod));
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(56).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(56, "com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 56;
	}
}
