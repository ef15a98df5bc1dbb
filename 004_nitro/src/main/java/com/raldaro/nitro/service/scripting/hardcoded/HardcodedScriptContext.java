/*
 * Reference-counted per-thread entry that removes itself from its owning map when its last holder
 * releases it; it does no locking of its own, so callers must guard the map.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import java.util.Map;

public class HardcodedScriptContext
{
    private int mCount;
    private Object[] mContext;
    private Map<Thread, HardcodedScriptContext> mContainer;
    private Thread mCurThread;

    public HardcodedScriptContext(Object[] context, Thread curThread, Map<Thread, HardcodedScriptContext> container)
    {
        mContext = context;
        mCount = 1;
        mContainer = container;
        mCurThread = curThread;
        // The entry registers itself on creation, starting with one holder.
        mContainer.put(curThread, this);
    }

    public void obtain()
    {
        mCount++;
    }

    public void release()
    {
        mCount--;
        // Example: created (1), obtained (2), then released twice (0), which removes the entry.
        if (mCount < 1)
        {
            mContainer.remove(mCurThread);
        }
    }

    public Object[] getContext()
    {
        return mContext;
    }
}
