/*
 * Reads every row of the reports table, resolved through Fgl4SysInfo under "TemplateReports", and
 * turns each into a TemplateReportInfo. getAllReports runs one query and hands each row to
 * loadReport, which copies columns by name into the setters and maps the integer enabled column to
 * a boolean. Instances are plain holders filled only through setters.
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

/**
 * The <code>TemplateReportInfo</code> class is used to store information about Template Reports
 * from the Report Management Interface.
 */
public class TemplateReportInfo {

    private static final LogCategory CAT = LogCategory.getInstance(TemplateReportInfo.class);
    
    /* === Methods === */
    
    public static Collection<TemplateReportInfo> getAllReports(Connection conn) throws SQLException {
        Collection<TemplateReportInfo> reports = new ArrayList<TemplateReportInfo>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Resolved before the try, so if it fails no statement has been created and there is
        // nothing to release.
        String reportTable = Fgl4SysInfo.getPhysicalTableName(conn, "TemplateReports", "reports");
        String query;
        TemplateReportInfo report;
        try {
            // No where or order by: every row is returned, in whatever order the database yields.
            query = "select name, report_id, enabled, report_name, report_type, template_name, time_range from " + reportTable;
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
        
        // Never null; an empty table gives an empty list.
        return reports;
    }
    
    private static TemplateReportInfo loadReport(ResultSet rs) throws SQLException {
        // Reads only the current row, so the caller must already have advanced the result set with
        // next(). Any nonzero enabled value, such as 2, becomes true.
        TemplateReportInfo report = new TemplateReportInfo();
        report.setReportName(rs.getString("report_name"));
        // getInt reads a NULL report_id as 0, while the string columns stay null.
        report.setReportId(rs.getInt("report_id"));
        report.setGroupName(rs.getString("name"));
        report.setTemplate(rs.getString("template_name"));
        report.setType(rs.getString("report_type"));
        report.setTimeRange(rs.getString("time_range"));
        // comes back as integer. 0 false, 1 true
        report.setEnabled(rs.getInt("enabled") != 0);
        
        return report;
    }
    
    
    /* === Fields === */
    
    private String mGroupName;
    private String mReportName;
    private int mReportId;
    private String mTemplate;
    private String mType;
    private String mTimeRange;
    /**
     * False until setEnabled is called, so an instance not built by loadReport reports disabled.
     */
    private boolean mEnabled;
    
    /* === Getter/setters === */
    
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String mGroup) {
        this.mGroupName = mGroup;
    }

    public int getReportId() {
        return mReportId;
    }

    public void setReportId(int mId) {
        this.mReportId = mId;
    }

    public String getReportName() {
        return mReportName;
    }

    public void setReportName(String mName) {
        this.mReportName = mName;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public void setTemplate(String mTemplate) {
        this.mTemplate = mTemplate;
    }

    public String getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(String mTimeRange) {
        this.mTimeRange = mTimeRange;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

}
