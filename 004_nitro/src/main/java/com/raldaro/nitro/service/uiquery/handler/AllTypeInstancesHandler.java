/*
 * Fills the instances and subTypes properties of a topology type's DataObject by asking the query
 * service, using the data object's name as the type name. Results are passed to the
 * TopologyGraph's include before being set on the property; any other property name is ignored.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;

import java.util.List;

/**
 * Custom query handler used to set the instances and subTypes properties of a
 * topology type.
 * 
 */
public class AllTypeInstancesHandler extends AbstractHandler<DataObject, TopologyProperty> implements
	TopologyGraph.Client
{
	protected Object mContext;
	protected UIQueryServiceMBean mUIQueryService;
	protected TopologyGraph mGraph;

	public AllTypeInstancesHandler(Object ctx, UIQueryServiceMBean uiQueryService, TopologyGraph graph)
	{
		mContext = ctx;
		mUIQueryService = uiQueryService;
		mGraph = graph;
	}

	public TopologyGraph getGraph()
	{
		return mGraph;
	}

	public void setGraph(TopologyGraph graph)
	{
		mGraph = graph;
	}

	@Override
	protected void performEvaluation(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
	{
		if ("instances".equals(property.getName()))
		{
			List<DataObject> results = mUIQueryService.getTopologyTypeInstances(mContext, dataObject.getName(),
				specificTimeRange);
			// A null or empty result unsets instances. For a single-valued property, only the
			// first instance is kept.
			if (results != null && !results.isEmpty())
			{
				mGraph.include(results);
				dataObject.set(property, property.isMany() ? results : results.get(0));
			}
			else
			{
				dataObject.unset(property);
			}
		}
		else if ("subTypes".equals(property.getName()))
		{
			List<DataObject> subTypes = mUIQueryService.getSubTypes(mContext, dataObject.getName());
			// Unlike instances, an empty or null subTypes result leaves the property as it was
			// instead of unsetting it.
			if ((subTypes != null) && (!subTypes.isEmpty()))
			{
				mGraph.include(subTypes);
				dataObject.set(property, subTypes);
			}
		}
	}
}
