package com.raldaro.nitro.service.performance;

import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;

/**
 * One entered cost component on a thread: returned by {@link RequestContext#enter} and handed
 * back to {@link RequestContext#exit}, which charges the time since entry to its type.
 */
public final class Frame
{
    private final CostComponentType mType;

    private final Frame mParent;

    private final long mStartNanos;

    Frame(CostComponentType type, Frame parent)
    {
        mType = type;
        mParent = parent;
        mStartNanos = System.nanoTime();
    }

    public CostComponentType getType()
    {
        return mType;
    }

    Frame getParent()
    {
        return mParent;
    }

    long getStartNanos()
    {
        return mStartNanos;
    }
}
