/*
 * Adds a time-range getter to the generic topology visitor contract.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

public interface DynamicPropertyTopologyVisitor<T> extends TopologyVisitor<T>
{
    SpecificTimeRange getTimeRange();
}
