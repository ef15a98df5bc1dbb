package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapter;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.util.List;

/**
 * This class knows about the application context and is used by
 * the AgentAdapterServer to populate its GridServerRows.
 */
public class AgentAdapterGridDataOwner extends GridDataOwner {
	// --- Fields
	private static final LogCategory CAT = LogCategory
			.getInstance(AgentAdapterGridDataOwner.class);

	// --- Fields that can be autowired in or set using the setter methods
	protected AgentAdapterService mAgentAdapterService;
	protected Licensing mLicensing;

	// --- API
	/**
	 * Use this method to generate individual new row objects to replace current
	 * ones in cases where the user has done an operation that may have changed
	 * the data for just that one row.
	 */
	protected GridDataRow makeRow(String id) {
		GridDataRow result = null;
		try {
			// Any exception or an unknown id yields null rather than a row; the failure is only
			// logged at debug level.
			AgentAdapter actual = mAgentAdapterService.findById(id);
			if (actual != null) {
				result = new AgentAdapterBean(actual, mLicensing);
			}
		} catch (Exception e) {
			CAT.debug("Exception in AgentAdapterGridDataOwner.makeRow for id "
					+ id, e);
		}
		return result;
	}

	/**
	 * Create the rows that will go into this grid data owner.
	 */
	protected void addRows() {
		// Rows are filled only when both the service is set and the row list exists; otherwise
		// nothing is added and each missing piece is logged.
		if (mAgentAdapterService != null && hasRows()) {
			List<AgentAdapter> agentAdapters = null;
			try {
				agentAdapters = mAgentAdapterService.findAll();
			} catch (Exception e) {
				CAT.debug("Exception trying to get all agent adapters", e);
				// A failed lookup leaves the grid with no new rows instead of a partial list.
				return;
			}
			for (AgentAdapter adapter : agentAdapters) {
				// Each adapter is wrapped separately so one bad adapter is skipped without losing
				// the rest of the grid.
				try {
					readRows().add(new AgentAdapterBean(adapter, mLicensing));
				} catch (Exception e) {
					CAT.debug(
							"Exception trying to add a row for an agentAdapter:"
									+ adapter, e);
				}
			}
		} else {
			if (mAgentAdapterService == null) {
				CAT.debug("AgentAdapterGridDataOwner has no Agent Service!");
			}
			if (!hasRows()) {
				CAT.debug("AgentAdapterGridDataOwner has no row array!");
			}
		}

	}

	/**
	 * Setter for the agent adapter service, as it is injected at runtime.
	 */
	public void setAgentAdapterService(AgentAdapterService agentService) {
		mAgentAdapterService = agentService;
	}

	/**
	 * Setter for the licensing service, as it is injected at runtime.
	 */
	public void setLicensingService(Licensing licensing) {
		mLicensing = licensing;
	}

}
