/*
 * Serves the threshold grid to the browser. It takes the owner registered as "threshold", filters
 * rows by topology type, sorts them by metric or topology type, and wraps each data row in a
 * ThresholdGridServerRow carrying the caller's read, write and control rights. The locale comes
 * from the DWR request when one exists, otherwise it stays English, and it is passed to the
 * security helper and each server row. Column names and button flags are fixed arrays handed out
 * as copies.
 */
package com.raldaro.nitro.admin.ui.data.threshold.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Locale;
import java.util.Map;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class ThresholdGridServer extends GridServer {
	/**
	 * Key 0 in mColumnFilters filters on topology type; the sort constants are the values
	 * getSortColumn returns for the metric and topology columns.
	 */
	private static final int FILTEROPTION_TOPOLOGY = 0;

	private static final int SORTCOLUMN_METRIC = 0;
	private static final int SORTCOLUMN_TOPOLOGY = 1;

	private Locale locale = Locale.ENGLISH;

	public ThresholdGridServer() {
		super();
		mGridDataOwner = getOwnerFromApplicationContext("threshold");
		WebContext wContext = WebContextFactory.get();
		if ( wContext != null){
			try {
				locale = wContext.getHttpServletRequest().getLocale();
			} catch (Exception e) {
				CAT.debug("error getting locale", e);
			}
		}
	}

	private final static LogCategory CAT = LogCategory
	.getInstance(ThresholdGridServer.class);

	private final static String[] buttonFlagNames = { "Delete" };

	private final static String[] rowDataNames = { "Id", "Metric",
			"TopologyType" };

	/**
	 * Filters with null values or with keys other than the topology key are ignored. A row fails
	 * when stringContains rejects its topology type against the topology filter text.
	 */
	@Override
	protected boolean filterPasses(GridDataRow gridDataRow) {
		ThresholdGridBean bean = (ThresholdGridBean) gridDataRow;
		boolean returnValue = true;
		for (Map.Entry<Integer, String> entry : mColumnFilters
				.entrySet()) {
			int entKey = entry.getKey();
			String entValue = entry.getValue();
			if (entValue == null) {
				continue;
			}
			switch (entKey) {
			case FILTEROPTION_TOPOLOGY:
				if (!stringContains(bean.getTopologyType(), entValue))
					returnValue = false;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Any sort column other than metric or topology returns 0, so every pair counts as equal.
	 */
	@Override
	protected int compareRows(GridDataRow gridDataRowA,
			GridDataRow gridDataRowB) {
		int mResult = 0;
		ThresholdGridBean bean1 = (ThresholdGridBean) gridDataRowA;
		ThresholdGridBean bean2 = (ThresholdGridBean) gridDataRowB;
		switch (getSortColumn()) {
		case SORTCOLUMN_METRIC:
			mResult = Utility.stringCompare(bean1.getMetric(), bean2.getMetric());
			break;
		case SORTCOLUMN_TOPOLOGY:
			mResult = Utility.stringCompare(bean1.getTopologyType(), bean2.getTopologyType());
			break;
		default:
			break;
		}
		return mResult;
	}

	/**
	 * Any failure, such as a missing security service or a rights lookup that throws, is logged
	 * with the id and rights seen so far, and yields null instead of a row.
	 */
	@Override
	protected GridServerRow makeServerRow(GridDataRow gridDataRow) {
		if (gridDataRow == null) {
			CAT.log("makeServerRowNull");
			return null;
		}
		String iiId = null;
		boolean rwc[] = null;
		try {
			ThresholdGridDataOwner thresholdGridDataOwner =
				(ThresholdGridDataOwner) mGridDataOwner;
			ISecurityService securityService = thresholdGridDataOwner
			.getSecurityService();

			SecurityHelper securityHelper = new SecurityHelper(securityService,
					 locale);
			iiId = ((ThresholdGridBean) gridDataRow).getId();

			// rwc holds the read, write and control permissions in that order
			rwc = securityHelper.canReadWriteControl(iiId);

			return new ThresholdGridServerRow(gridDataRow, locale,
					rwc[0], rwc[1], rwc[2]);
		} catch (Exception e) {
			CAT.log("makeServerRowError", new Object[] { iiId, rwc,
							String.valueOf(e) }, e);
			return null;
		}
	}

	/**
	 * Clones so callers cannot alter the shared static arrays.
	 */
	@Override
	public String[] getButtonFlagNames() {
		return buttonFlagNames.clone();
	}

	@Override
	public String[] getPerRowDataNames() {
		return rowDataNames.clone();
	}

	@Override
	public Class<? extends GridServerRow> getServerRowClass() {
		return ThresholdGridServerRow.class;
	}

	@Override
	public Class<? extends GridDataRow> getRowClass() {
		return ThresholdGridBean.class;
	}

	public ThresholdGridDataOwner getOwner() {
		return (ThresholdGridDataOwner) mGridDataOwner;
	}

	public Locale getLocale(){
		return locale;
	}
}
