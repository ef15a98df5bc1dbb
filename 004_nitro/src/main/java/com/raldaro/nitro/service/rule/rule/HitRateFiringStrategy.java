package com.raldaro.nitro.service.rule.rule;

import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Fires when the condition held at least the hit threshold times within the last window-size
 * evaluations, and clears when it held fewer times than that.
 */
public class HitRateFiringStrategy extends FiringStrategy
{
	private static final long serialVersionUID = 1L;

	private int mMonitoredHitThreshold;

	private int mMonitorWindowSize;

	/** Outcomes of the last evaluations, true for a hit; used as a ring of window size. */
	private transient boolean[] mWindow;

	private transient int mNext;

	private transient int mCount;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	HitRateFiringStrategy()
	{
	}

	/**
	 * @param hitThreshold number of hits needed within the window
	 * @param windowSize number of most recent evaluations looked at
	 */
	public HitRateFiringStrategy(int hitThreshold, int windowSize)
	{
		mMonitoredHitThreshold = hitThreshold;
		mMonitorWindowSize = windowSize;
	}

	public int getMonitoredHitThreshold()
	{
		return mMonitoredHitThreshold;
	}

	public int getMonitorWindowSize()
	{
		return mMonitorWindowSize;
	}

	@Override
	public FiringStrategy getEditableCopy()
	{
		return new HitRateFiringStrategy(mMonitoredHitThreshold, mMonitorWindowSize);
	}

	@Override
	public void clearState()
	{
		mWindow = null;
		mNext = 0;
		mCount = 0;
	}

	private void record(boolean hit)
	{
		if (mWindow == null || mWindow.length != Math.max(1, mMonitorWindowSize))
		{
			mWindow = new boolean[Math.max(1, mMonitorWindowSize)];
			mNext = 0;
			mCount = 0;
		}
		mWindow[mNext] = hit;
		mNext = (mNext + 1) % mWindow.length;
		if (mCount < mWindow.length)
		{
			mCount++;
		}
	}

	private int hitsInWindow()
	{
		int hits = 0;
		for (int i = 0; mWindow != null && i < mCount; i++)
		{
			if (mWindow[i])
			{
				hits++;
			}
		}
		return hits;
	}

	@Override
	public boolean registerHit()
	{
		record(true);
		return hitsInWindow() >= mMonitoredHitThreshold;
	}

	@Override
	public boolean registerMiss()
	{
		record(false);
		return hitsInWindow() < mMonitoredHitThreshold;
	}

	/**
	 * An evaluation error is no outcome: the window is left as it is.
	 */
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
		return "Fire on " + mMonitoredHitThreshold + " hits out of " + mMonitorWindowSize;
	}

	public static HitRateFiringStrategy JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		return new HitRateFiringStrategy();
	}

	public final HitRateFiringStrategy JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushObject(this);
		mMonitoredHitThreshold = ctx.parseElementInt(null, "monitored-hit-threshold");
		mMonitorWindowSize = ctx.parseElementInt(null, "monitor-window-size");
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.element(0, "monitored-hit-threshold", Utility.serializeInt(mMonitoredHitThreshold));
		ctx.element(0, "monitor-window-size", Utility.serializeInt(mMonitorWindowSize));
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(57).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(57, "com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 57;
	}
}
