/*
 * Grid data row for one threshold, keyed by the threshold's id. It carries the level value-to-name
 * map for the threshold's enumeration type and the baseline service, so that server rows built
 * from it can render bound summaries. Only id, metric and topology type go into its own JSON.
 */
package com.raldaro.nitro.admin.ui.data.threshold.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

public class ThresholdGridBean extends GridDataRow {

	private Threshold threshold;
	private HashMap<String, String> levelValueToName = null;

	private BaselineService baselineService;
	public ThresholdGridBean(Threshold mThreshold,
			HashMap<String, String> lMap, BaselineService baselineService) {
		super(mThreshold.getId());
		this.threshold = mThreshold;
		levelValueToName = lMap;
		this.baselineService = baselineService;
	}

	/**
	 * Returns null for a state missing from the map; with no map at all the lookup throws, which
	 * ThresholdGridServerRow.interpretState catches.
	 */
	public String interpretState(String stateString) {
		return levelValueToName.get(stateString);
	}

	public String getTopologyType() {
		return threshold.getTopologyType();
	}

	public String getMetric() {
		return threshold.getObservationProperty();
	}

	@Override
	public void fillJSONFields(JSONObject jObject) {
		jObject.put("id", getId());
		jObject.put("metric", this.getMetric());
		jObject.put("topologyType", this.getTopologyType());
	}

	public List<ThresholdBound> getBounds() {
		return threshold.getBounds();
	}
	protected BaselineService getBaselineService() {
		return baselineService;
	}

}
