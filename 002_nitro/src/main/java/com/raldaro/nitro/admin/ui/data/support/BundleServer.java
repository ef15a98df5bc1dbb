/*
 * Drives the bundle grid over the owner registered as "bundle": it filters rows by column filters,
 * sorts them by column and deletes selected bundles. Column indexes 0 to 3 mean name, description,
 * creation and creator in both filterPasses and compareRows. deleteRows wraps the superclass
 * result together with the ids of the selected rows in JSON for the client. deleteRow asks the
 * bundle service to delete each bundle and then tells the owner to drop its row.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class BundleServer extends GridServer
{
    private static final LogCategory CAT = LogCategory.getInstance(BundleServer.class);
    private static final String[] rowDataNames = {"Name"};


    public BundleServer() 
    {
        super();
        // getOwner casts this field, so the "bundle" entry must be a BundleGridDataOwner.
        mGridDataOwner = getOwnerFromApplicationContext("bundle");
    }
       

    @Override
    protected boolean filterPasses(GridDataRow row)
    {
        // A row must pass every filter. An empty filter map lets every row through, and a filter
        // on any column other than 0 to 3 hides every row.
        BundleBean bean = (BundleBean)row;
        // Apply all filters
        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet())
        {
            switch (entry.getKey()) 
            {
                case 0:
                    // By name
                    if (!stringContains(bean.getName(), entry.getValue()))
                        return false;
                    break;
                case 1:
                    // By description
                    if (!stringContains(bean.getDescription(), entry.getValue()))
                        return false;
                    break;
                case 2:
                    // By creation date
                    if (!stringContains(bean.getCreated(), entry.getValue()))
                        return false;
                    break;
                case 3:
                    // By createdBy
                    if (!stringContains(bean.getCreatedBy(), entry.getValue()))
                        return false;
                    break;
                default:
                    CAT.debug("Could not filter bundles by the column " + entry.getKey());
                    return false;
            }
        }

        // By default, assume all filters pass
        return true;
    }

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB)
    {
        BundleBean bundleA = (BundleBean)rowA;
        BundleBean bundleB = (BundleBean)rowB;
        switch (getSortColumn())
        {
            case 0:
                // By name
                return bundleA.getId().compareToIgnoreCase(bundleB.getId());
            case 1:
                // By description
                return bundleA.getDescription().compareToIgnoreCase(bundleB.getDescription());
            case 2:
                // By creation time
                return bundleA.getCreatedDate().compareTo(bundleB.getCreatedDate());
            case 3:
                // By createdBy
                return bundleA.getCreatedBy().compareToIgnoreCase(bundleB.getCreatedBy());
            default:
                CAT.debug("Could not sort by the column " + getSortColumn());
                // An unknown column makes all rows compare equal.
                return 0;
        }
    }

    @Override
    public Class<? extends GridDataRow> getRowClass()
    {
        return BundleBean.class;
    }

    @Override
    public String[] getButtonFlagNames()
    {
        return new String[] {"Delete"};
    }
    
   @Override
    public String[] getPerRowDataNames()
    {
        // Returns a copy so callers cannot change the shared static array.
        return rowDataNames.clone();
    }
            
            
    /**
     * Deletes the selected rows and returns the result together with
     * the IDs of the selected rows.
     */
    @Override
    public String deleteRows()
    {
        JSONObject returnObject = new JSONObject();
        JSONArray selectedIDs;

        // The superclass result goes under "result" and the selected ids under "selection", giving
        // a shape like {"result":...,"selection":["a","b"]}.
        returnObject.put("result", super.deleteRows());
        // Send the server response + the selected IDs back to the JavaScript
        selectedIDs = new JSONArray();
        for (GridServerRow r : getSelectedRows())
        {
            selectedIDs.add(r.getDataRow().getId());
        }

        returnObject.put("selection", selectedIDs);
        return returnObject.toString();
    }
    
    
    @Override
    protected void deleteRow(GridDataRow gridDataRow)
    {
        BundleBean bundle = (BundleBean)gridDataRow;
        BundleGridDataOwner bundleGridDataOwner = getOwner();
        // Reads the owner's protected field directly, which works because both classes share a
        // package.
        SupportBundleService bundleService = bundleGridDataOwner.mBundleService;
        // The delete request carries only the basename and the creator's username.
        SupportBundle bundleSpec = new SupportBundle();
        bundleSpec.setBasename(bundle.getName());
        bundleSpec.setUsername(bundle.getCreatedBy());

        bundleService.deleteBundle(bundleSpec);
        // Runs only after deleteBundle returns, so if the service throws, the row stays in the
        // grid.
        bundleGridDataOwner.recordDeleted(gridDataRow.getId());
    }

    public BundleGridDataOwner getOwner()
    {
        return ((BundleGridDataOwner)mGridDataOwner);
    }
}
