package com.raldaro.nitro.service.config;

import com.raldaro.common.log.LogCategory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class implements reporting for upgrades. It can be used to collect
 * all ASP upgrades in a deployment pass and log them all at the end (primary
 * and secondary.)
 */
public class UpgradeReporter {
    /**
     * Reports are kept in the order they were added, and publish logs them in that order.
     */
    private List<ASPReport> mReports = new LinkedList<ASPReport>();
    private static final LogCategory CAT = LogCategory.getInstance(UpgradeReporter.class);

    public PrimaryASPReport makeNewPrimaryASPReport(String adapter, String agentType) {
        return new PrimaryASPReport(adapter, agentType);
    }

    public SecondaryASPReport makeNewSecondaryASPReport(String adapter, String agentType,
                                                        String knownName, String sharingName, boolean isDefault) {
        return new SecondaryASPReport(adapter, agentType, knownName, sharingName, isDefault);
    }

    /**
     * add and publish share the instance lock, so a report cannot be added while publish is going
     * through the list.
     */
    public synchronized void add(ASPReport report) {
        mReports.add(report);
    }

    /**
     * The list is not cleared after publishing, so calling this twice logs every report twice.
     */
    public synchronized void publish() {
        for (ASPReport report : mReports)
            report.publish();
    }

    /**
     * This class represents a primary ASP upgrade report. It consists of errors
     * found in upgrading the primary ASP and, for a private primary ASP, the
     * agent instance it belongs to.
     */
    public class PrimaryASPReport extends ASPReport {
        /**
         * Stays null for a default primary ASP; a non-null value marks the report as Private and
         * adds an instance line to the log.
         */
        private String mAgentInstance = null;

        public PrimaryASPReport(String adapter, String agentType) {
            super(adapter, agentType);
        }

        /**
         * Returns this report so the call can be chained after makeNewPrimaryASPReport.
         */
        public PrimaryASPReport setAgentInstance(String agentInstance) {
            mAgentInstance = agentInstance;
            return this;
        }

        public void addError(String name, String value) {
            mErrors.add(new PrimaryError(name, value));
        }

        public void publishHeader() {
            publishHeader(mAgentInstance == null ? "Default" : "Private", "Primary");
            if (mAgentInstance != null)
                CAT.log("instance", new Object[]{mAgentInstance});
        }

        private class PrimaryError extends ASPError {
            public String mName;
            public String mValue;

            public PrimaryError(String name, String value) {
                mName = name;
                mValue = value;
            }

            public void publish() {
                CAT.log("primaryError", new Object[]{mName, mValue});
            }
        }
    }

    /**
     * This class represents a secondary ASP upgrade report. It consists of the
     * knownName, the sharing name, errors, added columns and removed columns for a secondary
     * ASP.
     */
    public class SecondaryASPReport extends ASPReport {
        private String mKnownName;
        private String mSharingName;
        private boolean mIsDefault;

        private List<String> mAddedColumnNames = new LinkedList<String>();
        private List<String> mRemovedColumnNames = new LinkedList<String>();
        /**
         * Maps a column name to its single error so that lost values from later calls are added to
         * the error that already exists.
         */
        private Map<String, SecondaryError> mColumn2Error = new HashMap<String, SecondaryError>(4);

        public SecondaryASPReport(String adapter, String agentType,
                                  String knownName, String sharingName, boolean isDefault) {
            super(adapter, agentType);
            mKnownName = knownName;
            mSharingName = sharingName;
            mIsDefault = isDefault;
        }

        public void reportAddedColumn(String columnName) {
            mAddedColumnNames.add(columnName);
        }

        public void reportRemovedColumn(String columnName) {
            mRemovedColumnNames.add(columnName);
        }

        /**
         * Add a value lost while upgrading the ASP. The column name is stored
         * for reference. Multiple errors for a column name aggregate lost values.
         *
         * @param columnName the column the value was lost from
         * @param value      the lost value
         */
        public void addLostValue(String columnName, String value) {
            SecondaryError error = mColumn2Error.get(columnName);
            // An error enters mErrors only when its column is first seen, so each column appears
            // once in the published errors, in first-seen order.
            if (error == null) {
                error = new SecondaryError(columnName);
                mErrors.add(error);
                mColumn2Error.put(columnName, error);
            }
            error.mLostValues.add(value);
        }

        public boolean hasColumnChanges() {
            return !mAddedColumnNames.isEmpty() || !mRemovedColumnNames.isEmpty();
        }

        /**
         * Removed columns are logged before added columns.
         */
        public void publishHeader() {
            publishHeader(mIsDefault ? "Default" : "Cloned", "Secondary");

            CAT.log("knownAndSharing", new Object[]{mKnownName, mSharingName});
            for (String columnName : mRemovedColumnNames)
                CAT.log("removeColumn", new Object[]{columnName});
            for (String columnName : mAddedColumnNames)
                CAT.log("addColumn", new Object[]{columnName});
        }

        private class SecondaryError extends ASPError {
            public String mColumnName;
            public List<String> mLostValues = new LinkedList<String>();

            public SecondaryError(String columnName) {
                mColumnName = columnName;
            }

            public void publish() {
                CAT.log("secondaryError", new Object[]{mColumnName});
                // An error with no recorded lost values still logs a line, so the column is
                // reported even though its values are unknown.
                if (mLostValues.isEmpty()) {
                    CAT.log("unknownSecondaryValuesLost");
                } else {
                    for (String lostValue : mLostValues) {
                        CAT.log("secondaryValueLost", new Object[]{lostValue});
                    }
                }
            }
        }
    }

    /**
     * Base class for an ASP upgrade report that logs a header followed by its errors.
     */
    public abstract class ASPReport {
        private String mAdapter;
        private String mAgentType;
        protected final List<ASPError> mErrors = new LinkedList<ASPError>();

        public ASPReport(String adapter, String agentType) {
            mAdapter = adapter;
            mAgentType = agentType;
        }

        /**
         * The header is always logged first, even when the report has no errors.
         */
        public void publish() {
            publishHeader();

            for (ASPError error : mErrors)
                error.publish();
        }

        public boolean hasErrors() {
            return !mErrors.isEmpty();
        }

        protected abstract void publishHeader();

        protected void publishHeader(String qualifier, String type) {
            CAT.log("declaration", new Object[]{qualifier, type, mAdapter, mAgentType});
        }

        public abstract class ASPError {
            public abstract void publish();
        }
    }
}
