package com.raldaro.common.support;

/**
 * The interface for all collector modules.
 */
public interface Collector
{
    /**
     * Get the suggested location for this
     * collector in the bundle directory
     * heirachy.
     * </p>
     * @return The directory (relative the the bundle root
     *     dir) where this collector outputs.
     */
    public String getSuggestedLocation();
    
    /**
     * Get the human readable name of this collector
     * </p>
     * @return The human readable name for this collector.
     */
    public String getCollectorName();
    
    /**
     * Return a boolean of this collector is usable in the
     * current environment.
     * </p>
     * @return true if this collector is usable, or false
     *     if it should not be.
     */
    public boolean enabled();
}
