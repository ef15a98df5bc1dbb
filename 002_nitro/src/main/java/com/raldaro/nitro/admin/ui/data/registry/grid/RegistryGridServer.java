package com.raldaro.nitro.admin.ui.data.registry.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class RegistryGridServer extends GridServer {

	// to display data in different language
	private Locale locale = Locale.ENGLISH;

	private static final LogCategory CAT = LogCategory.getInstance(RegistryGridServer.class);
	
	/**
	 * Keys of mColumnFilters, which are client column filter indexes; they must match the indexes
	 * the page sends.
	 */
	private static final int FILTEROPTION_VARNAME = 0;
	private static final int FILTEROPTION_TOPOLOGY = 1;
	private static final int FILTEROPTION_STRICT = 2;
	private static final int FILTEROPTION_GLOBAL_DEFAULT = 3;
	private static final int FILTEROPTION_CARTRIDGE = 4;

	/**
	 * Sort column indexes; any other index leaves rows unordered, since the comparison returns 0.
	 */
	private static final int SORTCOLUMN_NAME = 0;
	private static final int SORTCOLUMN_TYPE = 1;
	
	private static final String[] buttonFlagNames = {"Delete"};
	private static final String[] rowDataNames = { "Id", "Name" };

	public RegistryGridServer(){
		super();
		// A missing "registry" owner leaves mGridDataOwner null, and regenerate then fails at the
		// watermark check.
		mGridDataOwner = getOwnerFromApplicationContext("registry");
		WebContext wContext = WebContextFactory.get();
		// Outside a DWR request there is no web context, so the locale stays English.
		if (wContext != null){
			try{
				locale = wContext.getHttpServletRequest().getLocale();
			}
			catch (Exception e){
				CAT.debug("error getting locale", e);
			}
		}
	}

	/**
	 * 
	 * If there are filters and mVisibleRows is dirty, only check visible rows against the filters.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected synchronized void regenerate() {
		//
		// if it isn't dirty, don't do anything.
		//
		if (!mDirty
				&& (mGridDataOwner.getWatermark() == mLastWatermark)) return;

		//
		// if there was no grid data owner to set as the source of row data.
		//
		if (mGridDataOwner != null) {
			//
			// if there is full column filtering to apply
			//
			if (mFilterExisting && mVisibleRows != null) {
				//
				// every row in the visible rows has to be checked to be sure
				// it still meets the fitering criteria
				//
				List<GridServerRow> newRows = new ArrayList<GridServerRow>(mVisibleRows.size());
				//
				// for each of the filtered rows
				//
				for (GridServerRow r : mVisibleRows) {
					//
					// if it passes the filtering criteria
					//
					if (filterPasses(r)) {
						//
						// add it to the new list
						//
						newRows.add(r);
					}
				}
				//
				// now that we know this is the new set of rows, set them and
				// done.
				//
				mVisibleRows = newRows;
			}
			else {
				//
				// if the filtered row list has not been created yet, then do it
				// now.
				//
				if (mVisibleRows == null) {
					mVisibleRows = new ArrayList<GridServerRow>(
							mGridDataOwner.getRows().size());
				}
				else {
					//
					// otherwise clear it so we can start with a fresh list.
					//
					mVisibleRows.clear();
				}
				//
				// for each row off the grid data owner.
				//
				for (GridDataRow r : mGridDataOwner.getRows()) {
					//
					// Get it in server row form for use by the UI.
					//
					GridServerRow sr = makeServerRow(r);
					//
					// if it passes the filtering criteria.
					//
					if (sr != null && filterPasses(sr)) {
						//
						//	add it to the visible rows.
						//
						mVisibleRows.add(sr);
					}
				}
			}
		} else {
			CAT.debug("Didn't receive a group list owner!");
		}
		//
		// now that we have the set of rows, sort them for presentation.
		//
		sortRows();
		//
		// update out status.
		//
		mLastWatermark = mGridDataOwner.getWatermark();
		mDirty = false;
		mFilterExisting = false;
	}
	
	
	/**
	 * This method filters a row on a grid data row reference.
	 */
	@Override
	protected boolean filterPasses(GridDataRow row) {
		return filterPasses(makeServerRow(row));
	}
	
	/**
	 * This method helps implement this class's implementation.
	 * @param row - to check for filtering criteria.
	 * @return - TRUE if row passes filtering criteria, FALSE otherwise.
	 */
	protected boolean filterPasses(GridServerRow row) {
		RegistryGridServerRow bean = (RegistryGridServerRow) row;
		RegistryGridBean gridBean = (RegistryGridBean) bean.getDataRow();
		boolean returnValue = true;
		boolean isTopologyOption = false;
		String topologyType = null;
		boolean isStrictOption = false;
		//
		// for each of the column filters
		//
		for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
			//
			// the column of this filter.
			//
			int entKey = entry.getKey();
			//
			// the filter value for this column.
			//
			String entValue = entry.getValue();
			// A null filter value is skipped, meaning no constraint on that column.
			if (entValue == null)
				continue;
			switch (entKey) {
				//
				// apply name filter against the current value of the name
				// column.
				//
				case FILTEROPTION_VARNAME:
					if (!stringContains(gridBean.getName(), entValue))
						returnValue =  false;
					break;
				case FILTEROPTION_TOPOLOGY:
					//	
					// the topology option depends on the strict option, so it is applied
					// after all filters have been read.
					//
					isTopologyOption = true;
					topologyType = entValue;
					break;
				case FILTEROPTION_STRICT:
					isStrictOption = Boolean.valueOf(entValue);
					break;
				case FILTEROPTION_GLOBAL_DEFAULT:
					// Global default filter: 1 keeps only rows with a default, 2 keeps only rows
					// without one, and any other number keeps both. Text that is not a number
					// throws NumberFormatException.
					if ((Integer.valueOf(entValue).intValue() == 1)){
						if (!gridBean.getHasGlobalDefault()){
							returnValue = false;
						}
					}
					else if (Integer.valueOf(entValue).intValue() == 2){
						if (gridBean.getHasGlobalDefault()){
							returnValue = false;
						}
					}
					break;
				case FILTEROPTION_CARTRIDGE:
					if (!stringContains(gridBean.getCartridgeName(), entValue)){
						returnValue = false;
					}
					break;
				default:
					break;
			}
		}
		// This step changes the server row as well as testing it, by setting the scoped default
		// that fillJSONFields later writes, so it runs only for rows that passed the other
		// filters.
		if (returnValue && isTopologyOption){
			if ((topologyType != null) && (!topologyType.trim().equals(""))){
				//
				// based on the stict value, apply a various scoped value to the GsBean's scoped default.
				//
				if (isStrictOption){
					bean.setStrictTypeDefault(topologyType);
				}
				else{
					bean.setScopedDefault(topologyType);
				}
				if (!bean.getHasScopedDefault()){
					bean.setIsScopedDefaultRemovedReference(false);
					returnValue = false;
				}
				else{
					//
					// check the scoped default against the registry grid data owner.
					//
					bean.setIsScopedDefaultRemovedReference(getOwner().isRemovedReference(bean.getScopedDefault()));
				}
			}
			else{
				//
				// unset the scoped default so that when we do look at the hasScopedDefault value, it is false. 
				//
				bean.unsetScopedDefault();

				//
				// ok, given that this check is enable and no value has been entered in the comparison value, really,
				// it shouldn't be flagged as an removed reference as this will show a warning box.
				//
				bean.setIsScopedDefaultRemovedReference(false);

				//
				// since there is no scope to select based, don't filter this rule.
				//
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * Compares two rows on the current sort column.
	 */
	@Override
	protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
		int mResult = 0;

		RegistryGridBean bean1 = (RegistryGridBean) rowA;
		RegistryGridBean bean2 = (RegistryGridBean) rowB;

		switch (getSortColumn()) {
			case SORTCOLUMN_NAME:
				mResult = Utility.stringCompare(bean1.getName(),
						bean2.getName());
				break;
			case SORTCOLUMN_TYPE:
				mResult = Utility.stringCompare(bean1.getValueClassName(),
						bean2.getValueClassName());
				break;
		}
		return mResult;
	}

	/**
	 * This method is responsible for creating a RegistryGridServerRow instance
	 * for the UI.
	 */
	@Override
	protected GridServerRow makeServerRow(GridDataRow gridDataRow) {
		if (gridDataRow == null) {
			CAT.log("makeServerRowNull");
			return null;
		}
		String iiId = null;
		boolean[] rwc = null;
		try {
			RegistryGridDataOwner registryGridDataOwner = getOwner();
			ISecurityService securityService = registryGridDataOwner.getSecurityService(); 
			// A new SecurityHelper is built for each row, so permissions are read fresh every time
			// the row is made.
			SecurityHelper securityHelper = new SecurityHelper(securityService,getLocale());
			//Let us extract the rwc permissions and pass that for row security/
			iiId = ((RegistryGridBean)gridDataRow).getId();
            rwc = securityHelper.canReadWriteControl(iiId);
			// Index order follows canReadWriteControl: 0 is read, 1 is write, 2 is control.
			RegistryGridServerRow registryGSRow = new RegistryGridServerRow(gridDataRow, getLocale(),rwc[0],rwc[1],rwc[2]);
			return registryGSRow;
		}
		catch(Exception e) {
            // Any failure gives a null row; regenerate leaves such a row out of the visible rows.
            CAT.log("makeServerRowError",new Object[] {iiId,rwc,String.valueOf(e)},e);			
		}
		return null;
    }
	
    @Override
    public String[] getButtonFlagNames() {
        // Returns copies so callers cannot change the shared static arrays.
        return buttonFlagNames.clone();
    }
    /**
     * @return value for the painter.
     */
    @Override
    public String[] getPerRowDataNames() {
        return rowDataNames.clone();
    } 
    @Override
    @SuppressWarnings("unchecked")
	public Class<? extends GridServerRow> getServerRowClass()
    {
        return RegistryGridServerRow.class;
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public Class<? extends GridDataRow> getRowClass()
    {
        return RegistryGridBean.class;
    }
    
	/**
	 * Only Registry Grid Data Owner needs to be present in the abstract 'GridServer', protected class. 
	 */
	public RegistryGridDataOwner getOwner() {
		return (RegistryGridDataOwner)mGridDataOwner;
	}
	
	// to get the locale
	public Locale getLocale() {
		return locale;
	}
}
