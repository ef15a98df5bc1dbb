/*
 * Supplies the threshold grid with its rows: addRows loads every threshold from the threshold
 * service, and makeRow(String) reloads one by id, each becoming a ThresholdGridBean. Each bean
 * gets the value-to-name map for its threshold's enumeration type, taken from a cache built on
 * first use by querying each concrete Enumeration subtype. Services are injected through setters
 * and must be set before rows are built. The security service is only held here for
 * ThresholdGridServer to read.
 */
package com.raldaro.nitro.admin.ui.data.threshold.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.HashMap;

public class ThresholdGridDataOwner extends GridDataOwner {
	private final static LogCategory CAT = LogCategory
	.getInstance(ThresholdGridDataOwner.class);

	private ISecurityService securityService;
	private IQueryService queryService;
	private TopologyServiceInterface topologyService;
	protected IThresholdService thresholdService;
	private BaselineService baselineService;
	
	/**
	 * Maps each concrete enumeration type name to its value-to-name map; it stays null until first
	 * requested.
	 */
	private HashMap<String, HashMap<String, String>> enumLevelValueNameMap = null;

	/**
	 * Built on first call, so the topology and query services must already be set by then.
	 */
	public HashMap<String, HashMap<String, String>> getEnumLevelValueNameMap() {
		if (enumLevelValueNameMap == null) {
			generateEnumLevelValueNameMap();
		}
		return this.enumLevelValueNameMap;
	}

	/**
	 * For every concrete descendant of the topology type "Enumeration", runs a query selecting
	 * objects of that type and maps each object's "value" to its "name". A failed query is logged
	 * and leaves an empty map for that type, so its states later display their raw values.
	 */
	private void generateEnumLevelValueNameMap() {
		enumLevelValueNameMap = new HashMap<String, HashMap<String, String>>(4);
		
		for (TopologyType t : topologyService
				.getConcreteDescendentTypes(topologyService.getType("Enumeration"))) {
			String enumerableConcreteType = t.getName();
			HashMap<String, String> mMap = new HashMap<String, String>(4);
			try {
				IQueryStatement stmt = queryService.createStatement(enumerableConcreteType +
						": topologyTypeName = '" + enumerableConcreteType + "'");
				stmt.setQueryTopologyObjects(true);
				IQueryResult result = queryService.executeStatement(stmt);
				for (TopologyObject tObject : result.getTopologyObjects()){
					mMap.put(tObject.getString("value"), tObject.getString("name"));
				}
			} catch (Exception e) {
				CAT.debug("exception in generateEnumLevelValueNameMap", e);
			}
			enumLevelValueNameMap.put(enumerableConcreteType, mMap);
		}
	}
	
	/**
	 * Returns null when the service gives no threshold for the id or throws; the exception is only
	 * logged at debug level.
	 */
	@Override
	protected GridDataRow makeRow(
			String id) {
		Threshold th = null;
		try {
			th = thresholdService.getThreshold(id);
			return makeRow(th);
		} catch (Exception e) {
			CAT.debug(
					"exception in makeRow", e);
		}
		return null;
	}
	private GridDataRow makeRow(Threshold threshold){
		if (threshold == null)
			return null;
		// A threshold whose enum type has no cached map gets a null map here, and its state
		// lookups then fall back in ThresholdGridServerRow.interpretState.
		HashMap<String, String> levelMap = getEnumLevelValueNameMap().get(threshold.getEnumType());
		return new ThresholdGridBean(threshold,
				levelMap, baselineService);
	}

	/**
	 * Synchronized so invalidations run one at a time. If the base class throws
	 * NullPointerException, the row is treated as gone and recorded as deleted instead.
	 */
	@Override
	public synchronized void invalidate(String id) {
		try {
			super.invalidate(id);
		} catch (NullPointerException e) {
			CAT.debug("Should not happen unless some concurrent modification problem", e);
			recordDeleted(id);
		}
	}

	@Override
	protected void addRows() {
		// With no threshold service set, the grid stays empty. A threshold that fails to convert
		// is logged and skipped so the rest still load.
		if (thresholdService != null) {
			for (Threshold t : thresholdService.getAllThresholds()) {
				try {
					GridDataRow gRow = makeRow(t);
					if (gRow != null) {
						readRows().add(gRow);
					}
				} catch (Exception e) {
					CAT.debug("exception trying to create threshold bean id=" + t.getId(), e);
				}
			}
		}
	}

	public void setSecurityService(ISecurityService bean) {
		securityService = bean;
	}
	public void setThresholdService(IThresholdService thresholdService) {
		this.thresholdService = thresholdService;
	}

	public void setQueryService(IQueryService qService) {
		this.queryService = qService;
	}

	public void setTopologyService2(TopologyServiceInterface tService) {
		this.topologyService = tService;
	}
	public ISecurityService getSecurityService() {
		return securityService;
	}
	
	public void setBaselineService(BaselineService baselineService) {
		this.baselineService = baselineService;
	}
	

}
