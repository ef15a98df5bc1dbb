/*
 * Static factories that turn a property name and value into NitroCriterion objects. The seven
 * comparison helpers share NitroSimpleExpression with different operators, and in and between
 * build their own expression types. not, and and or wrap criteria that are already built. Every
 * call makes a new object and checks nothing.
 */
package com.raldaro.nitro.service.criterion;

import java.util.Collection;

/**
 * Pattern based on the Hibernate <code>Restrictions</code> utility class to allow a similar fluent 
 * query interface on the service layer.
 */
public class NitroRestrictions {    
    
    public static NitroCriterion eq(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.EQ);
    }
    
    public static NitroCriterion ne(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.NE);
    }
    
    public static NitroCriterion like(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.LIKE);   
    }
    
    public static NitroCriterion gt(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.GT);       
    }
    
    public static NitroCriterion lt(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.LT);       
    }

    public static NitroCriterion le(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.LE);       
    }      

    public static NitroCriterion ge(String propertyName, Object value) {
        return new NitroSimpleExpression(propertyName, value, NitroSimpleExpression.Expression.GE);       
    }  

    /**
     * Java generics make this overload accept only a Collection<Object>; a List<String>, for
     * example, does not match, so such values go through the Object[] form, e.g. list.toArray().
     */
    public static NitroCriterion in(String propertyName, Collection<Object> values) {  
        return new NitroInExpression(propertyName, values);
    }
    
    public static NitroCriterion in(String propertyName, Object[] values) {  
        return new NitroInExpression(propertyName, values);
    }    
     
    public static NitroCriterion not(NitroCriterion criterion) {
        return new NitroNotExpression(criterion);
    }        
    
    /**
     * Takes exactly two criteria; three or more need nesting, such as and(a, and(b, c)).
     */
    public static NitroCriterion and(NitroCriterion lhs, NitroCriterion rhs) {  
        return new NitroLogicalExpression(lhs, rhs, NitroLogicalExpression.Expression.AND);
    }   
    
    public static NitroCriterion or(NitroCriterion lhs, NitroCriterion rhs) {  
        return new NitroLogicalExpression(lhs, rhs, NitroLogicalExpression.Expression.OR);
    }   
    
    /**
     * lo and hi are passed on in that order, and nothing here checks that lo is not above hi.
     */
    public static NitroCriterion between(String propertyName, Object lo, Object hi) {  
        return new NitroBetweenExpression(propertyName, lo, hi);
    }    
}
