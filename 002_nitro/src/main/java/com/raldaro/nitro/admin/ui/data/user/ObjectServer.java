/*
 * Filters and sorts the rows of the security object grid held by the "object" owner from the
 * application context. Column indexes sent by the client are mapped by position onto the Column
 * enum, so 0 is Name, 1 Type, 2 RoleNames and 3 UserNames. The mapping is the same for filtering
 * and for sorting.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;

import java.util.Map;

public class ObjectServer extends GridServer {
    @SuppressWarnings("unused")
    private static final LogCategory CAT = LogCategory.getInstance(ObjectServer.class);

    public ObjectServer() {
        super();
        mGridDataOwner = getOwnerFromApplicationContext("object");
    }

    /**
     * The order of the constants defines the client's column indexes. Reordering them changes
     * which column an index means, and an index of 4 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    enum Column {Name, Type, RoleNames, UserNames};

    @Override
    protected boolean filterPasses(GridDataRow row) {
        SecObjectBean bean = (SecObjectBean) row;
        // A row must pass every active filter; each one is a text match on its column.
        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
            switch (Column.values()[entry.getKey()]) {
            case Name:
                if (!stringContains(bean.getName(), entry.getValue()))
                    return false;
                break;
            case Type:
                if (!stringContains(bean.getType(), entry.getValue()))
                    return false;
                break;
            case RoleNames:
                if (!stringContains(bean.getRoleNames(), entry.getValue()))
                    return false;
                break;
            case UserNames:
                if (!stringContains(bean.getUserNames(), entry.getValue()))
                    return false;
                break;
            }
        }
        return true;
    }

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
        SecObjectBean objectA = (SecObjectBean) rowA;
        SecObjectBean objectB = (SecObjectBean) rowB;
        switch (Column.values()[getSortColumn().intValue()]) {
        case Name:
            return objectA.getName().compareToIgnoreCase(objectB.getName());
        case Type:
            // Ties on type are broken by name. Example: two "Report" objects named "b" and "A"
            // sort as "A" before "b".
            int result = objectA.getType().compareToIgnoreCase(objectB.getType());
            if (0 == result) {
                result = objectA.getName().compareToIgnoreCase(objectB.getName());
            }
            return result;
        case RoleNames:
            return objectA.getRoleNames().compareToIgnoreCase(objectB.getRoleNames());
        case UserNames:
            return objectA.getUserNames().compareToIgnoreCase(objectB.getUserNames());
        }
        // Reached only if the switch matches no constant. The compiler still needs a return here
        // because an enum switch is not treated as exhaustive.
        return 0;
    }
}
