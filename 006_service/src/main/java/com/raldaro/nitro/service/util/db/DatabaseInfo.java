/*
 * Plain holder for the per-table and per-tablespace status arrays that
 * DatabaseInfoProvider.getDatabaseInfo returns; both fields stay null until their setters are
 * called.
 */
package com.raldaro.nitro.service.util.db;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

public class DatabaseInfo {

    private TableStatus[] mTableStatus;
    private TablespaceStatus[] mTablespacesStatus;

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes its elements
     * changes this object; the annotation marks that sharing as accepted.
     */
    @FindbugsSuppressWarnings(value = "EI_EXPOSE_REP", justification = "Only used internally.")
    public TableStatus[] getTableStatus() {
        return mTableStatus;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * here.
     */
    @FindbugsSuppressWarnings(value = "EI_EXPOSE_REP2", justification = "Only used internally.")
    public void setTableStatus(TableStatus[] tableStatus) {
        mTableStatus = tableStatus;
    }

    @FindbugsSuppressWarnings(value = "EI_EXPOSE_REP", justification = "Only used internally.")
    public TablespaceStatus[] getTablespacesStatus() {
        return mTablespacesStatus;
    }

    @FindbugsSuppressWarnings(value = "EI_EXPOSE_REP2", justification = "Only used internally.")
    public void setTablespacesStatus(TablespaceStatus[] tablespacesStatus) {
        mTablespacesStatus = tablespacesStatus;
    }
}
