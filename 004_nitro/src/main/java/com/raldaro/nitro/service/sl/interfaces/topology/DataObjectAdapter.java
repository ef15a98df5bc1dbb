/*
 * Reads and writes one property of a DataObject over a given time range. The topology service's
 * createTransientDataObject takes one of these adapters.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

public interface DataObjectAdapter
{
    Object getPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange range);

    void setPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange range, Object value);
}
