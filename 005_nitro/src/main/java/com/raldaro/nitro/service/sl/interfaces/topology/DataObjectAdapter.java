/*
 * Reads, writes and renders DataObject property values, each call scoped to a SpecificTimeRange.
 * TopologyServiceInterface.createTransientDataObject takes one of these to supply values for a
 * DataObject that is never persisted.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Locale;

public interface DataObjectAdapter {

	public Object getPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange timeRange);

	public void setPropertyValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange timeRange, Object propertyValue);

	public String getLocalizedValue(DataObject dataObject, TopologyProperty property, SpecificTimeRange timeRange, Locale locale, String value);

}
