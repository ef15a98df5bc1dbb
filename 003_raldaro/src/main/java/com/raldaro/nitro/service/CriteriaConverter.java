/*
 * Translates a service-layer SLCriteria into a Hibernate Criteria for a given session and entity
 * class. Paging values are copied, each SLOrder becomes an Order, each SLCriterion tree is rebuilt
 * recursively as Restrictions, and an optional SLProjection tree becomes Projections. Conversion
 * dispatches on the concrete Nitro criterion and projection classes, and a node of any other class
 * converts to null.
 */
package com.raldaro.nitro.service;

import com.raldaro.nitro.service.criterion.NitroAggregateProjection;
import com.raldaro.nitro.service.criterion.NitroBetweenExpression;
import com.raldaro.nitro.service.criterion.NitroInExpression;
import com.raldaro.nitro.service.criterion.NitroLogicalExpression;
import com.raldaro.nitro.service.criterion.NitroNotExpression;
import com.raldaro.nitro.service.criterion.NitroProjectionList;
import com.raldaro.nitro.service.criterion.NitroSimpleExpression;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLCriteria;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLCriterion;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLOrder;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLProjection;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The CriteriaConverter class takes as input an SLCriteria and converts
 * it to a Hibernate Criteria that can be used to generate db queries.
 *
 */
public class CriteriaConverter
{
    public static Criteria getHibernateCriteria(SLCriteria criteria, Session session, Class clazz)
    {
        Criteria hibCriteria = session.createCriteria(clazz);
        // A max of 0 or less skips setMaxResults and leaves the query unlimited: maxResults 25
        // limits the query to 25 rows, while maxResults 0 returns all rows. firstResult is always
        // copied.
        if (criteria.getMaxResults() > 0)
        {
            hibCriteria.setMaxResults(criteria.getMaxResults());
        }
        hibCriteria.setFirstResult(criteria.getFirstResult());
        
        // Orders are added in list order, so the first entry is the primary sort key.
        for (SLOrder order : criteria.getOrderEntries())
        {
            hibCriteria.addOrder(convertOrder(order));
        }
      
        // Each top-level criterion is added separately; Hibernate conjoins criteria added this
        // way, so the list acts as an AND.
        for (SLCriterion criterion : criteria.getCriterionEntries())
        {
            hibCriteria.add(convertCriterion(criterion));
        }
        
        if (criteria.getProjection() != null)
        {
            Projection hibProjection = convertProjection(criteria.getProjection());
            hibCriteria.setProjection(hibProjection);
        }
        
        return hibCriteria;
    }
    
    private static Projection convertProjection(SLProjection projection)
    {
        // Lists recurse, so nested lists convert depth-first and keep their element order.
        if (projection instanceof NitroProjectionList)
        {
            NitroProjectionList nitroProjectionsList = (NitroProjectionList)projection;
            ProjectionList hibProjections = Projections.projectionList();
            
            for (SLProjection nitroProjection : nitroProjectionsList.getElements() )
            {
                hibProjections.add(convertProjection(nitroProjection));
            }
            
            return hibProjections;
        }
        
        if (projection instanceof NitroAggregateProjection)
        {
            NitroAggregateProjection aggrProjection = (NitroAggregateProjection)projection;
            
            switch(aggrProjection.getAggregate())
            {
            case sum:   return Projections.sum(aggrProjection.getPropertyName());
            case max:   return Projections.max(aggrProjection.getPropertyName());
            case min:   return Projections.min(aggrProjection.getPropertyName());
            case avg:   return Projections.avg(aggrProjection.getPropertyName());
            // count ignores the property name and counts rows.
            case count: return Projections.rowCount();
            }
        }
        
        // Reached for any other projection class, or for an aggregate value that has no case
        // above.
        return null;
    }
    
    private static org.hibernate.criterion.Criterion convertCriterion(SLCriterion criterion)
    {
        Object result = null;
        
        // The type checks are separate ifs, not else-ifs, and a criterion matching none of them
        // returns null. Logical, not and between nodes convert their children first, so (a = 1 AND
        // NOT b > 2) builds Restrictions.and(eq(a,1), not(gt(b,2))).
        if (criterion instanceof NitroLogicalExpression)
        {
            NitroLogicalExpression nle = (NitroLogicalExpression)criterion;
            // Any operator other than AND is treated as OR.
            if (nle.getOp() == NitroLogicalExpression.Expression.AND)
            {
                result = Restrictions.and(convertCriterion(nle.getLhs()), convertCriterion(nle.getRhs()));
            }
            else
            {
                result = Restrictions.or(convertCriterion(nle.getLhs()), convertCriterion(nle.getRhs()));
            }
        }
        
        if (criterion instanceof NitroNotExpression)
        {
            NitroNotExpression ne = (NitroNotExpression)criterion;
            result = Restrictions.not(convertCriterion(ne.getCriterion()));
        }
        
        if (criterion instanceof NitroInExpression)
        {
            NitroInExpression ne = (NitroInExpression)criterion;
            result = Restrictions.in(ne.getPropertyName(), ne.getValues());
            
        }
        
        if (criterion instanceof NitroBetweenExpression)
        {
            NitroBetweenExpression nbe = (NitroBetweenExpression)criterion;
            result = Restrictions.between(nbe.getPropertyName(), nbe.getLo(), nbe.getHi());
        }
        
        if (criterion instanceof NitroSimpleExpression)
        {
            NitroSimpleExpression nse = (NitroSimpleExpression)criterion;
            
            // Simple comparisons map one-to-one by enum value; an enum value without a case leaves
            // result unchanged.
            switch(nse.getExpression())
            {
            case EQ: 
                result = Restrictions.eq(nse.getPropertyName(), nse.getValue());
                break;
            case GE: 
                result = Restrictions.ge(nse.getPropertyName(), nse.getValue());
                break;
            case GT: 
                result = Restrictions.gt(nse.getPropertyName(), nse.getValue());
                break;
            case LE: 
                result = Restrictions.le(nse.getPropertyName(), nse.getValue());
                break;
            case LIKE: 
                // LIKE passes the value through as given, so any wildcards must already be part of
                // it.
                result = Restrictions.like(nse.getPropertyName(), nse.getValue());
                break;
            case LT: 
                result = Restrictions.lt(nse.getPropertyName(), nse.getValue());
                break;
            case NE: 
                result = Restrictions.ne(nse.getPropertyName(), nse.getValue());
                break;
            }
        }
        
        return (org.hibernate.criterion.Criterion)result;
    }
    
    private static org.hibernate.criterion.Order convertOrder(SLOrder order)
    {
        Order hibOrder = null;
        
        if (order.isAscending())
        {
            hibOrder = org.hibernate.criterion.Order.asc(order.getPropertyName());
        }
        else
        {
            hibOrder = org.hibernate.criterion.Order.desc(order.getPropertyName());
        }
        
        // ignoreCase changes the Order object itself, so its return value need not be kept.
        if (order.isIgnoreCase())
        {
            hibOrder.ignoreCase();
        }
        
        return hibOrder;
    }
}
