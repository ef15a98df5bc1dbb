package com.raldaro.nitro.service.criterion;

/**
 * Base Projection interface, implemented by NitroRowCountProjection,
 * NitroAggregateProjection and NitroProjectionList.
 */
public interface NitroProjection {

}
