package com.raldaro.nitro.extension.baseline.data;

/**
 * An extension of the {@link IntervalDataHolder} contract that allows direct setting of warning bounds.
 */
public interface PiecewiseThresholdDataHolder extends IntervalDataHolder {
    
    /**
     * Set the value of a specific type of bound.  Repeated attempts to set the value of the same type of bound will have the last specified value take precedence.  All warning (or system-defined alternate) bound types are valid.
     * Users may specify any nlsKey calculation type they wish though specific baseline engine instances may discard those they consider ineligible for calculations.  An invalid value may be passed in based on the current
     * calculation type to allow the calculator to know that this bound can't be set for this time range.
     * <p>This only sets the bound for all statistical metric observations (avg, min, max)
     *  
     * @param boundType The type of bound to set. May be null to ignore.
     * @param value The value of the bound to set
     */
    public void setBaselineBound(
            String boundType, double value);
    
}
