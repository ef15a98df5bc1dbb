package com.raldaro.nitro.service.sl.impl.query;

import com.raldaro.nitro.service.sl.interfaces.query.IQueryDefinition;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * A query and the context it runs in, as QueryServiceBean.createStatement builds it and
 * QueryServiceBean.executeStatement runs it. Unset values take the defaults of the internal query
 * service: the current time, a freshness factor of 2.0 and coherent results.
 *
 * The internal query service takes no query parameters, occurrence range or case setting, so
 * setting any of them makes the statement fail at execution rather than run a different query.
 */
class QueryStatementImpl implements IQueryStatement {

    static final double DEFAULT_FRESHNESS_FACTOR = 2.0;

    private final String mQueryString;

    private final IQueryDefinition mDefinition;

    private String mScopingTopologyObjectId;

    private Long mTransactionTimestampMillis;

    private double mFreshnessFactor = DEFAULT_FRESHNESS_FACTOR;

    private boolean mRequiresCoherentResults = true;

    private boolean mQueryTopologyObjects = false;

    private String mUnsupportedSetting;

    QueryStatementImpl(String queryString) {
        mQueryString = queryString;
        mDefinition = null;
    }

    QueryStatementImpl(IQueryDefinition definition) {
        mQueryString = definition.getQueryString();
        mDefinition = definition;
    }

    public IQueryStatement setScopingTopologyObjectId(String topologyObjectId) {
        mScopingTopologyObjectId = topologyObjectId;
        return this;
    }

    public IQueryStatement setTransactionTimestampMillis(long timestampMillis) {
        mTransactionTimestampMillis = timestampMillis;
        return this;
    }

    public IQueryStatement setFreshnessFactor(double freshnessFactor) {
        mFreshnessFactor = freshnessFactor;
        return this;
    }

    public IQueryStatement setRequiresCoherentResults(boolean requiresCoherentResults) {
        mRequiresCoherentResults = requiresCoherentResults;
        return this;
    }

    public IQueryStatement setQueryTopologyObjects(boolean queryTopologyObject) {
        mQueryTopologyObjects = queryTopologyObject;
        return this;
    }

    public IQueryStatement setParam(String name, Object value) {
        mUnsupportedSetting = "query parameter " + name;
        return this;
    }

    public IQueryStatement setSpecificTimeRange(SpecificTimeRange occurrenceRange) {
        mUnsupportedSetting = "occurrence time range";
        return this;
    }

    public IQueryStatement setCaseSensitive(boolean sensitive) {
        mUnsupportedSetting = "case sensitivity";
        return this;
    }

    String getQueryString() {
        return mQueryString;
    }

    IQueryDefinition getDefinition() {
        return mDefinition;
    }

    String getScopingTopologyObjectId() {
        return mScopingTopologyObjectId;
    }

    Long getTransactionTimestampMillis() {
        return mTransactionTimestampMillis;
    }

    double getFreshnessFactor() {
        return mFreshnessFactor;
    }

    boolean isRequiresCoherentResults() {
        return mRequiresCoherentResults;
    }

    boolean isQueryTopologyObjects() {
        return mQueryTopologyObjects;
    }

    /**
     * @return the last setting the internal query service cannot apply, or null if there is none
     */
    String getUnsupportedSetting() {
        return mUnsupportedSetting;
    }
}
