package com.raldaro.nitro.service.criterion;

import java.util.List;

/**
 * Service Layer implementers are required to support some kind of search criteria pattern.
 */
public interface CriteriaSupport {
    
    /**
     * Return the <code>List&lt;T&gt;</code> T being defined by the <code>NitroCriteria</code> implementation.
     * 
     * @param criteria the search criteria
     * @return <code>List&lt;T&gt;</code>
     * @throws NitroCriteriaRuntimeException if there is a problem executing the criteria
     * @see NitroCriteria
     */
    public List list (NitroCriteria criteria)
        throws NitroCriteriaRuntimeException;
    
    /**
     * Return a unique result for the <code>NitroCriteria</code>.
     * 
     * @param criteria the search criteria
     * @return the unique result
     * @throws NitroCriteriaRuntimeException if there is a problem executing the criteria
     * @see NitroCriteria
     */
    public Object uniqueResult(NitroCriteria criteria) 
        throws NitroCriteriaRuntimeException;

}
