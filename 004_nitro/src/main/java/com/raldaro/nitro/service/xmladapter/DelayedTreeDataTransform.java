package com.raldaro.nitro.service.xmladapter;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * A TreeDataTransform that records the node tree pushed into it and replays it later into
 * another transform. Nodes and values are recorded until close(); runCdt(target) then sends the
 * recorded calls, in their order, to the target and returns the target's results.
 */
public class DelayedTreeDataTransform implements TreeDataTransform
{
    private static final int PUSH = 0;
    private static final int VALUE = 1;
    private static final int POP = 2;

    private static final class Step
    {
        final int mKind;
        final String mName;
        final Unit mUnit;
        final long mHwm;
        final long mRaw;
        final double mValue;
        final Object mErrorReason;

        Step(int kind, String name, Unit unit, long hwm, long raw, double value, Object errorReason)
        {
            mKind = kind;
            mName = name;
            mUnit = unit;
            mHwm = hwm;
            mRaw = raw;
            mValue = value;
            mErrorReason = errorReason;
        }
    }

    private final List<Step> mSteps = new ArrayList<Step>();
    private int mDepth = 0;
    private boolean mClosed = false;

    public void pushNode(String pName)
    {
        checkOpen();
        mSteps.add(new Step(PUSH, pName, null, 0, 0, 0, null));
        mDepth++;
    }

    public void processValue(Unit pMeasureFactory, long pHwm, long pRaw, double pValue, Object pErrorReason)
    {
        checkOpen();
        mSteps.add(new Step(VALUE, null, pMeasureFactory, pHwm, pRaw, pValue, pErrorReason));
    }

    public void popNode()
    {
        checkOpen();
        if (mDepth == 0)
            throw new IllegalStateException("popNode without a matching pushNode");
        mSteps.add(new Step(POP, null, null, 0, 0, 0, null));
        mDepth--;
    }

    /**
     * Ends the recording; every pushed node must have been popped.
     */
    public void close()
    {
        if (mDepth != 0)
            throw new IllegalStateException(mDepth + " node(s) still open at close");
        mClosed = true;
    }

    /**
     * Nothing is computed here: the results come from the transform the tree is replayed into.
     */
    public DataHolder getResults()
    {
        return null;
    }

    /**
     * Replays the recorded tree into the target transform and returns its results.
     */
    public DataHolder runCdt(TreeDataTransform target)
    {
        if (!mClosed)
            throw new IllegalStateException("runCdt before close");
        for (Step step : mSteps)
        {
            switch (step.mKind)
            {
            case PUSH:
                target.pushNode(step.mName);
                break;
            case VALUE:
                target.processValue(step.mUnit, step.mHwm, step.mRaw, step.mValue, step.mErrorReason);
                break;
            default:
                target.popNode();
                break;
            }
        }
        return target.getResults();
    }

    private void checkOpen()
    {
        if (mClosed)
            throw new IllegalStateException("the tree is closed");
    }
}
