/*
 * Supplies BundleBean rows from the support bundle service, which must be set through
 * setSupportBundleService before any rows are read. addRows loads every listed bundle, and makeRow
 * scans the same full list for one basename. recordAdded puts a newly created bundle into the
 * cached rows without reloading them, then re-sorts them by id. Every row is built with Locale.US.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BundleGridDataOwner extends GridDataOwner
{
    protected SupportBundleService mBundleService;

    /**
     * Read and return the values with the passed ID. If the value doesn't exist,
     * return null.
     */
    @Override
    protected GridDataRow makeRow(String id)
    {
        // Each lookup fetches the whole list and scans it in order. The first bundle whose
        // basename equals the id wins, and a null list or no match gives null.
        List<SupportBundle> bundleList = mBundleService.listAllBundles();
        if (bundleList != null) {
            for (SupportBundle b: bundleList) {
                if (b.getBasename().equals(id)) {
                    return new BundleBean(b, Locale.US);
                }
            }
        }

        return null;
    }

    /**
     * Read a list of row data objects.
     */
    @Override
    protected void addRows()
    {
        List<SupportBundle> bundleList = mBundleService.listAllBundles();
        if (bundleList != null) {
            for (SupportBundle s: bundleList) {
                readRows().add(new BundleBean(s, Locale.US));
            }
        }
    }

    public void setSupportBundleService(SupportBundleService bundleService)
    {
        mBundleService = bundleService;
    }

    public void recordAdded(SupportBundle bundle)
    {
        recordAdded(new BundleBean(bundle, Locale.US));
    }
    
    /**
     * Synchronized so that two additions cannot interleave their add and sort steps on this owner.
     */
    private synchronized void recordAdded(GridDataRow row)
    {
        List<GridDataRow> mRows = readRows();
        // When readRows yields null, the bundle is not added and neither rowAdded nor
        // changeWatermark is called.
        if (mRows != null)
        {
            mRows.add(row);
            rowAdded(row);
            if (hasRows())
            {
                // Sorts by id with case-sensitive String order, so "Zeta" lands before "alpha"
                // because uppercase letters have lower code points.
                Collections.sort(
                        readRows()
                        ,new Comparator<GridDataRow>() {
                            public int compare(GridDataRow a, GridDataRow b)
                            {
                                return a.getId().compareTo(b.getId());
                            }
                        }
                );
            }
            changeWatermark();
        }
    }
    
}
