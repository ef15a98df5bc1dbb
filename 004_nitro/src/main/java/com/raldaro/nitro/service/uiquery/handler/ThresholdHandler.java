/*
 * Attaches threshold data to a batch of metric-value data objects using one query for the whole
 * batch. setValues must be called before evaluate asks for "thresholds", or an
 * IllegalStateException is thrown. On the first such request, the "endTime" of each value is
 * collected and passed with the threshold and unique id to getThresholds. Each returned list is
 * then set as "thresholds" on the value at the same index. After that a flag makes later requests
 * do nothing, even if new values are supplied.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThresholdHandler
{
    private UIQueryServiceMBean mQueryService;
    private Object mQueryContext;
    private Threshold mThreshold;
    private String mUniqueId;
    private List<DataObject> mMetricValues;
    private boolean mIsResolved;

    public ThresholdHandler(UIQueryServiceMBean queryService, Object queryContext, Threshold threshold, String uniqueId) {
        mQueryService = queryService;
        mQueryContext = queryContext;
        mThreshold = threshold;
        mUniqueId = uniqueId;
    }

    /**
     * Must be called before the first "thresholds" evaluation. Values supplied after resolution
     * are never processed.
     */
    public void setValues(List<DataObject> values) {
        mMetricValues = values;
    }

    /**
     * Every property other than "thresholds" is ignored, and the data object and time range are
     * not used.
     */
    public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
        if (property.getName().equals("thresholds")) {
            populateThresholds();
        }
    }

    /**
     * Synchronized together with the flag, so concurrent evaluations of the same batch issue only
     * one query.
     */
    private synchronized void populateThresholds() {
        if (mIsResolved) {
            return;
        }

        if (mMetricValues == null) {
            throw new IllegalStateException("No values have been specified.");
        }

        List<Date> timestamps = new ArrayList<Date>(mMetricValues.size());
        for(DataObject metricValue : mMetricValues) {
            timestamps.add(metricValue.getDate("endTime"));
        }

        List<List<DataObject>> thresholds = mQueryService.getThresholds(mQueryContext, mThreshold, mUniqueId, timestamps);
        // Relies on the outer result list lining up with the timestamps. The i-th list belongs to
        // the i-th value, and a shorter result makes get(i) throw.
        for(int i = 0; i < mMetricValues.size(); i++) {
            DataObject metricValue = mMetricValues.get(i);
            metricValue.set("thresholds", thresholds.get(i));
        }

        mIsResolved = true;
    }
}
