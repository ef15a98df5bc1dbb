/*
 * Drives the session-status grid over the owner registered as "status". It applies no filtering
 * and sorts by client IP, login time, request URL or request time, numbered 0 to 3.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;

public class ConnectionStatusServer extends GridServer
{
    private static final LogCategory CAT = LogCategory.getInstance(ConnectionStatusServer.class);

    public ConnectionStatusServer()
    {
        mGridDataOwner = getOwnerFromApplicationContext("status");
    }

    @Override
    protected boolean filterPasses(GridDataRow row)
    {
        // No column filters are applied; every row passes
        return true;
    }

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB)
    {
        ConnectionStatusBean statusA = (ConnectionStatusBean) rowA;
        ConnectionStatusBean statusB = (ConnectionStatusBean) rowB;
        // The IP and URL getters replace null with "null", so these case-insensitive comparisons
        // get a string. Any other column index logs a message and compares as equal.
        switch (getSortColumn())
        {
            case 0:
                // By client IP
                return statusA.getClientIP().compareToIgnoreCase(statusB.getClientIP());
            case 1:
                // By login time
                return statusA.getLoginTime().compareTo(statusB.getLoginTime());
            case 2:
                // By request URL
                return statusA.getRequestURL().compareToIgnoreCase(statusB.getRequestURL());
            case 3:
                // By request time
                return statusA.getRequestTime().compareTo(statusB.getRequestTime());
            default:
                CAT.debug("Could not sort by the column " + getSortColumn());
                return 0;
        }
    }
}
