/*
 * Wraps a single criterion so that it is negated; NitroRestrictions.not builds it, and the
 * constructor is also public.
 */
package com.raldaro.nitro.service.criterion;

public class NitroNotExpression implements NitroCriterion {
    
    private NitroCriterion criterion;
    
    public  NitroNotExpression(NitroCriterion criterion) 
    {
        this.criterion = criterion;
    }
    
    public NitroCriterion getCriterion() 
    {
        return criterion;
    }

}
