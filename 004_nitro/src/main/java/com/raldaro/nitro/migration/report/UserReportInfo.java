/*
 * Loads user reports from the RptMaster table and rebuilds each report's ordered chain of views
 * from the RptViews table, both resolved through Fgl4SysInfo under "Reports". getAllReports first
 * reads every master row through loadReport and releases that statement, then calls
 * loadReportViews once per report. Each report names its first view id and each view names the
 * next, so loadReportViews follows these links through a map of views until it meets NO_VIEW_ID or
 * an id with no row. Found views are appended to the report's mutable view list.
 */
package com.raldaro.nitro.migration.report;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>UserReportInfo</code> class contains information about a report from the Report Management Interface.
 */
public class UserReportInfo {

    private static final LogCategory CAT = LogCategory.getInstance(UserReportInfo.class);

    /* === Methods === */
    
    public static Collection<UserReportInfo> getAllReports(Connection conn) throws SQLException {
        Collection<UserReportInfo> reports = new ArrayList<UserReportInfo>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String reportMasterTable = Fgl4SysInfo.getPhysicalTableName(conn, "Reports", "RptMaster");
        String reportViewTable = Fgl4SysInfo.getPhysicalTableName(conn, "Reports", "RptViews");
        String query;
        UserReportInfo report;
        try {
            // No filter or ordering; every master row becomes one UserReportInfo.
            query = "select report_id, report_name, report_type, report_description, create_owner, modification_owner, report_view_id from " + reportMasterTable;
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                report = loadReport(rs);
                reports.add(report);
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        
        // now load the views that are associated with the reports
        for (UserReportInfo urip : reports) {
            // Each call re-reads the whole view table, so n reports run n + 1 queries in total,
            // all after the master result set is closed.
            loadReportViews(conn, urip, reportViewTable);
        }
        return reports;
    }
    
    private static UserReportInfo loadReport(ResultSet rs) throws SQLException {
        UserReportInfo report = new UserReportInfo();
        report.setName(rs.getString("report_name"));
        report.setId(rs.getInt("report_id"));
        report.setType(rs.getInt("report_type"));
        report.setDescription(rs.getString("report_description"));
        report.setCreateOwner(rs.getString("create_owner"));
        report.setModificationOwner(rs.getString("modification_owner"));
        // Head of the view chain; a NULL column reads as 0 through getInt, which is then looked up
        // as a view id rather than treated as the end.
        report.setFirstViewId(rs.getInt("report_view_id"));
        return report;
    }
    
    /**
     * Returns the same report it was given; getAllReports ignores the return value and relies on
     * the views being added in place.
     */
    private static UserReportInfo loadReportViews(Connection conn, UserReportInfo report, String reportViewTable) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, ReportViewInfo> views = new HashMap<Integer, ReportViewInfo>(4);
        
        try {
            // Unfiltered, so every report's call loads all views into the map; unlike the master
            // query, this one is not passed to logStatement.
            String query = "select report_view_id, view_name, agent_name, view_id, next_report_view_id from " + reportViewTable;
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ReportViewInfo view = new ReportViewInfo();
                view.setId(rs.getInt("report_view_id"));
                // NO_VIEW_ID marks the last view in a chain; a NULL next id reads as 0, not as
                // NO_VIEW_ID.
                view.setNextViewId(rs.getInt("next_report_view_id"));
                view.setViewId(rs.getInt("view_id"));
                view.setName(rs.getString("view_name"));
                view.setAgentName(rs.getString("agent_name"));
                // Keyed by report_view_id; a repeated id replaces the earlier view.
                views.put(Integer.valueOf(view.getId()), view);
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        
        // create the ordered list of views
        int id = report.getFirstViewId();
        // Example: first view 5, view 5 has next 9, view 9 has next -1; the loop adds views 5 and
        // 9 in that order and stops.
        while (id != ReportViewInfo.NO_VIEW_ID) {
            ReportViewInfo view = views.get(Integer.valueOf(id));
            // A missing id ends the chain early, and the views already added are kept.
            if (view != null) {
                report.getViews().add(view);
                id = view.getNextViewId();
            } else {
                // if we have invalid data, just break out of the loop
                id = ReportViewInfo.NO_VIEW_ID;
            }
        }
        
        return report;
    }
    
    /* === Fields === */
    
    private int mId;
    
    private String mName;
    
    private String mDescription;
    
    private String mCreateOwner;
    
    private String mModificationOwner;
    
    private int mType;
    
    private int mFirstViewId;
    
    /**
     * Mutable and returned directly by getViews, which is how loadReportViews appends to it.
     */
    private List<ReportViewInfo> mViews = new ArrayList<ReportViewInfo>();
    
    /* === Getters/setters === */

    public String getCreateOwner() {
        return mCreateOwner;
    }

    public void setCreateOwner(String mCreateOwner) {
        this.mCreateOwner = mCreateOwner;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getModificationOwner() {
        return mModificationOwner;
    }

    public void setModificationOwner(String mModificationOwner) {
        this.mModificationOwner = mModificationOwner;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public List<ReportViewInfo> getViews() {
        return mViews;
    }

    public int getFirstViewId() {
        return mFirstViewId;
    }

    public void setFirstViewId(int mFirstViewId) {
        this.mFirstViewId = mFirstViewId;
    }

}
