package com.raldaro.nitro.service.performance;

/**
 * Names of the cost components whose work is measured per request through
 * {@link RequestContext#enter(CostComponentType)} / {@link RequestContext#exit(Frame)}.
 */
public final class CartridgeCostConstants
{
    private CartridgeCostConstants()
    {
    }

    /**
     * A kind of work whose cost is collected; the cost collector instrumentation config names
     * each type by its enum name.
     */
    public enum CostComponentType
    {
        SCRIPT
    }
}
