package com.raldaro.nitro.service.criterion;

/**
 * Nitro Criterion. Marker interface for search criteria expressions.
 */
public interface NitroCriterion
{

}
