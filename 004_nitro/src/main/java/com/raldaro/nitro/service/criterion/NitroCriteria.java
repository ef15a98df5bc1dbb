/*
 * Collects a query description: the criteria and orders in the order they were added, a
 * projection, and first-result and max-results values. Every mutator returns this, so calls chain.
 * The object only stores these values; the service that receives it reads them back through the
 * getters.
 */
package com.raldaro.nitro.service.criterion;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow search criteria to be build up in a Hibernate-like fashion.<br>
 * <br>
 * 
 * The pattern used here is as follows:-
 * <code>
 *      [query].list(new NitroCriteria()                                <br>
 *                      .add(NitroRestrictions.lt(Years.h_isoYearEnd, year))         <br>
 *                      .add(NitroRestrictions.eq(Years.h_OID, oid))            <br>
 *                      .addOrder(NitroOrder.asc(Years.h_OID))      <br>
 *				);   <br>
 * </code>
 */
public class NitroCriteria {
    
    private             List<NitroCriterion> mCriterionEntries;
    private             List<NitroOrder>     mOrderEntries;
    /**
     * Both counts stay 0 until set, and nothing here rejects negative values.
     */
    private             int                  mFirstResult;
    private             int                  mMaxResults;
    /**
     * Null until setProjection is called.
     */
    private             NitroProjection      mProjection;
    
    public  NitroCriteria() {
        // Both lists start empty; adding the same entry twice keeps both copies, and null is
        // stored as given.
        mCriterionEntries   = new ArrayList<NitroCriterion>(4);
        mOrderEntries       = new ArrayList<NitroOrder>(4);
    }
    
    public NitroCriteria setProjection(NitroProjection projection)
    {
        mProjection  = projection;
        return this;
    }
    
    public NitroCriteria add(NitroCriterion criterion) {
        mCriterionEntries.add(criterion);
        return this;
    }
    
    public NitroCriteria addOrder(NitroOrder order) {
        mOrderEntries.add(order);
        return this;
    }
    
    public NitroCriteria setFirstResult(int firstResult) {
        mFirstResult = firstResult;
        return this;
    }
    
    public NitroCriteria setMaxResults(int maxResults) {
        mMaxResults = maxResults;
        return this;
    }
    
    /**
     * Returns the live list, so changes made through it alter this criteria.
     */
    public List<NitroCriterion> getCriterionEntries() {
        return mCriterionEntries;
    }    
    
    public List<NitroOrder> getOrderEntries() {
        return mOrderEntries;
    }
    
    public NitroProjection getProjection()
    {
        return mProjection;
    }

    public int getFirstResult() {
        return mFirstResult;
    }
    
    public int getMaxResults() {
        return mMaxResults;
    }            
}
