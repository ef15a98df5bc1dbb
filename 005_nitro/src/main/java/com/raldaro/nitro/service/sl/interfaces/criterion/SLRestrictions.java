package com.raldaro.nitro.service.sl.interfaces.criterion;

import java.util.Collection;

/**
 * This interface defines restrictions for the Service Layer, much like a Hibernate Restrictions
 * object. for simplicity and to reduce the dependency on Hibernate, it does not implement or
 * extend the a Hibernate Restrictions object directly.
 * 
 */
public interface SLRestrictions {

    /**
     * Apply an "equal" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion eq(String propertyName, Object value);

    /**
     * Apply a "not equal" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion ne(String propertyName, Object value);

    /**
     * Apply a "like" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion like(String propertyName, Object value);

    /**
     * Apply a "greater than" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion gt(String propertyName, Object value);

    /**
     * Apply a "less than" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion lt(String propertyName, Object value);

    /**
     * Apply a "less than or equal" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion le(String propertyName, Object value);

    /**
     * Apply a "greater than or equal" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param value attribute value
     * @return criterion
     */
    SLCriterion ge(String propertyName, Object value);

    /**
     * Apply an "in" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param values attribute values collection
     * @return criterion
     */
    SLCriterion in(String propertyName, Collection<Object> values);

    /**
     * Apply an "in" constraint to the named property.
     * 
     * @param propertyName name of attribute
     * @param values attribute values array
     * @return criterion
     */
    SLCriterion in(String propertyName, Object[] values);

    /**
     * Return the negation of an criterion.
     * 
     * @param criterion the criterion
     * @return logical not criterion
     */
    SLCriterion not(SLCriterion criterion);

    /**
     * Return the conjunction of two criterions.
     * 
     * @param criterion one criterion
     * @param otherCriterion another criterion
     * @return logical and criterion
     */
    SLCriterion and(SLCriterion criterion, SLCriterion otherCriterion);

    /**
     * Return the disjunction of two criterions.
     * 
     * @param criterion one criterion
     * @param otherCriterion another criterion
     * @return logical or criterion
     */
    SLCriterion or(SLCriterion criterion, SLCriterion otherCriterion);

    /**
     * Apply a "between" constraint.
     * 
     * @param propertyName attribute name
     * @param lo lower limit of range
     * @param hi upper limit of range
     * @return criterion
     */
    SLCriterion between(String propertyName, Object lo, Object hi);
}
