package com.raldaro.nitro.service.sl.interfaces.credentials.mapping;

import java.util.Collection;

/**
 * This interface represents a condition for a resource mapping, which defines which credentials can be given
 * to which requesting servers, and for which credential. The conditions are grouped into records, which are
 * potentially grouped in a mapping set on the lockbox.
 * 
 */
public interface ResourceMappingCondition {

    /**
     * The type decides how the model values are compared, e.g. as exact strings, regular
     * expressions, CIDR blocks or IP ranges.
     */
    ResourceMappingConditionType getType();

    /**
     * Get the field ID on which this condition is based.
     * 
     * @return the field on which this condition is based.
     */
    ResourceMappingField getField();

    /**
     * Get the model condition value to match against the requester's resource attributes, as defined in the
     * resource mapping fields. If a field has multiple values, all conditions are considered as OR clauses
     * and at least one must match.
     * 
     * @return the model condition value.
     */
    Collection<? extends String> getModelValue();

    /**
     * Set the model condition value to match against the requester's resource attibutes, as defined in the
     * resource mapping fields. If a field has multiple values, all conditions are considered as OR clauses
     * and at least one must match.
     * 
     * @param modelValue the model condition value.
     */
    void setModelValue(Collection<? extends String> modelValue);

    /**
     * Get whether the condition is negated.
     * 
     * @return true if condition is negated.
     */
    boolean isNegated();

    /**
     * Set whether the condition is negated.
     * 
     * @param negate true if condition is negated.
     */
    void setNegated(boolean negate);

    /**
     * Get whether the IP address condition strict or not. A non-strict IP address may specify a more specific
     * network block than required by the actual target. So 0.0.0.0 would be a non-strict network block.
     * 
     * @return true if IP address condition is strict.
     */
    boolean isStrict();

    /**
     * Set whether the IP address condition strict or not. A non-strict IP address may specify a more specific
     * network block than required by the actual target. So 0.0.0.0 would be a non-strict network block.
     * 
     * @param strict true if IP address condition is strict.
     */
    void setStrict(boolean strict);
}
