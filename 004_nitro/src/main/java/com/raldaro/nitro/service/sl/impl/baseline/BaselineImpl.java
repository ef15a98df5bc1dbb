package com.raldaro.nitro.service.sl.impl.baseline;

import com.raldaro.nitro.extension.baseline.BaselineException;
import com.raldaro.nitro.service.baseline.BaselineControl;
import com.raldaro.nitro.service.sl.interfaces.baseline.Baseline;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineOperationException;

/**
 * BaselineImpl represents an instance of an active baseline in the runtime.
 */
public class BaselineImpl implements Baseline {
    /** The mapped internal "control" of this. */
    private final BaselineControl mBaselineControl;

    /**
     * Creates a new instance of this with the given {@link BaselineControl} to
     * control this.
     *
     * @param baselineControl
     *            the baseline control to use for all operations on this.
     */
    BaselineImpl(final BaselineControl baselineControl) {
        // Every method of this delegates to this control; no state is kept here.
        mBaselineControl = baselineControl;
    }

    /**
     * {@inheritDoc}
     */
    public String getEngineName() {
        return mBaselineControl.getEngineName();
    }

    /**
     * {@inheritDoc}
     */
    public void enableComputation(final boolean enable)
            throws BaselineOperationException {
        // The engine's checked BaselineException is translated into the service-layer
        // BaselineOperationException so callers only see the interface's own exception type.
        try {
            mBaselineControl.enableComputation(enable);
        } catch (BaselineException ex) {
            throw new BaselineOperationException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isComputing() {
        return mBaselineControl.isComputing();
    }

    /**
     * {@inheritDoc}
     */
    public boolean forceComputation() {
        return mBaselineControl.forceComputation();
    }

    /**
     * {@inheritDoc}
     */
    public long getMillisBeforeDataAvailable() {
        // Returned as-is from the control, with no conversion of units or sign.
        return mBaselineControl.getMillisBeforeDataAvailable();
    }
}
