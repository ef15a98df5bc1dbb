package com.raldaro.nitro.service.sl.interfaces.threshold;

/**
 * A threshold bound represents the range of acceptable values for a particular
 * threshold. A bound always has a state, a comparison operator, and a value
 * associated with it. The bound can be either inclusive or exclusive in its
 * scope. When evaluating the validity of a value v for a given bound, the
 * operation (v (operator) value) is performed.
 */
public interface ThresholdBound {

    /**
     * Gets the threshold state label. This label describes the health
     * associated with violating this bound, i.e. how bad all values x, such
     * that false == (x (operator) bound.value) are.
     *
     * @return the threshold state label
     */
    String getState();

    /**
     * Sets the state label for this threshold bound.
     *
     * @param state state label
     */
    void setState(String state);

    /**
     * Gets whether this bound's value is included in the acceptable range.
     *
     * @return inclusive
     */
    boolean isInclusive();

    /**
     * Sets whether the threshold bound should be considered inclusive.
     *
     * @param inclusive whether the bound is inclusive
     */
    void setInclusive(boolean inclusive);

    /**
     * Gets whether this bound is used by registered discoverer for a topology object or if a manually
     * configured bound is used.
     *
     * @return whether this bound overrides a default bound.
     */
    public boolean isOverride();

    /**
     * Sets <code>override</code> field.
     */
    public void setOverride(boolean override);
}
