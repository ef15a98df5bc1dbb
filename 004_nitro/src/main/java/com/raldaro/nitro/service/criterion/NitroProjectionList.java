/*
 * Ordered group of projections; because it is itself a projection, it can hold other lists. Built
 * through NitroProjections.projectionList(), and add returns this so calls chain.
 */
package com.raldaro.nitro.service.criterion;

import java.util.ArrayList;
import java.util.List;

public class NitroProjectionList
    implements NitroProjection
{
    private List<NitroProjection> mElements;
    
    protected NitroProjectionList()
    {
        mElements   = new ArrayList<NitroProjection>(4);       
    }
    
    public NitroProjectionList add(NitroProjection proj)
    {
        mElements.add(proj);
        return this;
    }

    public List<NitroProjection> getElements()
    {
        return mElements;
    }
    
}
