package com.raldaro.nitro.migration.report;

/**
 * The ReportViewInfo class is used to represent a view entry within a report.
 *
 */
public class ReportViewInfo {
    
    private int mId;
    /**
     * When there is no following view, this holds NO_VIEW_ID (-1). UserReportInfo walks the chain
     * until it reaches this value.
     */
    private int mNextViewId;
    private int mViewId;
    private String mName;
    private String mAgentName;
        
    /**
     * If no next view id is specified, this constant is used as the value.
     */
    public static final int NO_VIEW_ID = -1;

    
    /* --- Accessors --- */

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
    
    public String getName() {
        return mName;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public int getNextViewId() {
        return mNextViewId;
    }
    
    public void setNextViewId(int nextViewId) {
        mNextViewId = nextViewId;
    }
    
    public int getViewId() {
        return mViewId;
    }
    
    public void setViewId(int viewId) {
        mViewId = viewId;
    }
    
    public String getAgentName() {
        return mAgentName;
    }
    
    public void setAgentName(String name) {
        mAgentName = name;
    }

}
