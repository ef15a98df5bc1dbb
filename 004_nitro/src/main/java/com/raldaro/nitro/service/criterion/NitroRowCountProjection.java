package com.raldaro.nitro.service.criterion;

/**
 * Nitro equivalent of hibernate's Projections.rowCount()
 */
public class NitroRowCountProjection
    implements NitroProjection
{

    /**
     * Holds no state; each rowCount() call returns a new instance.
     */
    protected NitroRowCountProjection()
    {
        super();
    }

}
