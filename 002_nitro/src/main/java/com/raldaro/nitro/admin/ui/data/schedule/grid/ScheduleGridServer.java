/*
 * Serves the schedule grid. It takes its data owner from the application context under "schedule",
 * turns each ScheduleGridBean into a ScheduleGridServerRow with per-row read, write and control
 * rights, and sorts those rows by name or next included time. Rows are never filtered out. The
 * locale from the current DWR request, when there is one, is passed into every row for date
 * formatting and labels.
 */
package com.raldaro.nitro.admin.ui.data.schedule.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Locale;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class ScheduleGridServer extends GridServer {

	/**
	 * Sort column indexes as returned by getSortColumn(): 0 sorts by name and 1 by next included
	 * time; any other value leaves rows unordered (result 0).
	 */
	private static final int SORTCOLUMN_NAME = 0;
	private static final int SORTCOLUMN_NEXTINCLUDED = 1;
	/**
	 * Stays English when there is no WebContext, as outside a DWR call, or when reading the
	 * request locale fails.
	 */
	private Locale locale = Locale.ENGLISH;

	private static final LogCategory CAT = LogCategory.getInstance(ScheduleGridServer.class);

	private static final String[] buttonFlagNames = { "Delete" };
    private static final String[] rowDataNames = { "Id", "Name" };

    public ScheduleGridServer() {
		mGridDataOwner = getOwnerFromApplicationContext("schedule");

		WebContext wContext = WebContextFactory.get();

		if( wContext != null) {
			try {
				locale = wContext.getHttpServletRequest().getLocale();
			} catch (Exception e) {
				CAT.debug("error getting locale", e);
			}
		}
	}

	@Override
	protected boolean filterPasses(GridDataRow row) {
		return true;
	}

	/**
	 * Data rows are treated as equal; ordering is done on server rows by the overload below.
	 */
	@Override
	protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
		return 0;
	}

	@Override
	protected int compareRows(GridServerRow rowA, GridServerRow rowB) {
		int mResult = 0;
		ScheduleGridServerRow bean1 = (ScheduleGridServerRow) rowA;
		ScheduleGridServerRow bean2 = (ScheduleGridServerRow) rowB;
		
		switch (getSortColumn()) {
		
			case SORTCOLUMN_NAME:
	            mResult = Utility.stringCompare(bean1.getName(),bean2.getName());
				break;
			
			// Only the sign of the difference is kept, so a next time of 1000 against 400 gives
			// 600 and then 1; the raw long difference would not fit the int return type.
			case SORTCOLUMN_NEXTINCLUDED:
			{
				long difference = bean1.getNextSchedule() - bean2.getNextSchedule();
				if (difference > 0) {
					mResult = 1;
				} else if (difference == 0) {
					mResult = 0;
				} else {
					mResult = -1;
				}
				
			}
			default:
				break;
		}
		return mResult;
	}

	@Override
	protected GridServerRow makeServerRow(GridDataRow gridDataRow) {
		if( gridDataRow == null) {
			CAT.log("makeServerRowNull");
			return null;
		}
		
		String iiId = null;
		boolean[] rwc = null;
		try {
			ScheduleGridDataOwner scheduleGridDataOwner = getOwner();

			ISecurityService securityService = scheduleGridDataOwner.getSecurityService();
			SecurityHelper securityHelper = new SecurityHelper(securityService, getLocale());
			iiId = ((ScheduleGridBean)gridDataRow).getId();
			rwc = securityHelper.canReadWriteControl(iiId);
			return new ScheduleGridServerRow(gridDataRow, getLocale(), null, rwc[0], rwc[1], rwc[2]);
		} catch (Exception e) {
			CAT.log("makeServerRowError", new Object[] {iiId, rwc, String.valueOf(e)}, e);
		}
		return null;
	}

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
		return ScheduleGridServerRow.class;
	}

	@Override
	public Class<? extends GridDataRow> getRowClass() {
		return ScheduleGridBean.class;
	}
	
	/**
	 * Casts the owner found in the constructor; if the context holds a different owner type under
	 * "schedule", this throws ClassCastException.
	 */
	public ScheduleGridDataOwner getOwner() {
		return (ScheduleGridDataOwner)mGridDataOwner;
	}

	public Locale getLocale() {
		return locale;
	}
}
