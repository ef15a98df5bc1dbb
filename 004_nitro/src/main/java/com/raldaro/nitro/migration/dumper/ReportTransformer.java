/*
 * Writes a template-reports and a user-reports section under the dump's root element, both read
 * from Fgl4SysInfo. Each section is built in its own try block and appended once filled, so if
 * loading user reports fails, the template reports already appended stay in the document before
 * the exception is raised. An empty collection still yields an empty container element.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.report.ReportViewInfo;
import com.raldaro.nitro.migration.report.TemplateReportInfo;
import com.raldaro.nitro.migration.report.UserReportInfo;

import java.sql.SQLException;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportTransformer implements GlobalTransformer {
    private Fgl4SysInfo mF4SysInfo;

    public ReportTransformer(Fgl4SysInfo f4SysInfo) {
        mF4SysInfo = f4SysInfo;
    }

    /**
     * Numeric and boolean report fields are turned into attribute text with String.valueOf, and
     * the other fields are set as they are returned.
     */
    public Element transformRoot(Element rootElement) throws TransformationException {
        // dump template reports
        try {
            Collection<TemplateReportInfo> reports = mF4SysInfo.getTemplateReports();

            Document doc = rootElement.getOwnerDocument();
            Element reportsElement = doc.createElement("template-reports");
            for (TemplateReportInfo report : reports) {
                Element reportElement = doc.createElement("template-report");
                reportElement.setAttribute("group", report.getGroupName());
                reportElement.setAttribute("id", String.valueOf(report.getReportId()));
                reportElement.setAttribute("name", report.getReportName());
                reportElement.setAttribute("template", report.getTemplate());
                reportElement.setAttribute("type", report.getType());
                reportElement.setAttribute("time-range", report.getTimeRange());
                reportElement.setAttribute("enabled", String.valueOf(report.isEnabled()));
                
                reportsElement.appendChild(reportElement);
            }

            // The container is attached only after all report elements are built, so a failed load
            // leaves no partial template-reports element.
            rootElement.appendChild(reportsElement);
        } catch (SQLException e) {
            throw new TransformationException(e);
        }

        // dump user reports
        try {
            Collection<UserReportInfo> reports = mF4SysInfo.getUserReports();

            Document doc = rootElement.getOwnerDocument();
            Element reportsElement = doc.createElement("user-reports");
            for (UserReportInfo report : reports) {
                Element reportElement = doc.createElement("user-report");
                reportElement.setAttribute("name", report.getName());
                reportElement.setAttribute("id", String.valueOf(report.getId()));
                reportElement.setAttribute("description", report.getDescription());
                reportElement.setAttribute("type", String.valueOf(report.getType()));
                reportElement.setAttribute("create-owner", report.getCreateOwner());
                reportElement.setAttribute("modification-owner", report.getModificationOwner());

                // Each user report carries one report-view child per view, with the view name, id
                // and agent name.
                for (ReportViewInfo view : report.getViews()) {
                    Element viewElement = doc.createElement("report-view");
                    viewElement.setAttribute("name", view.getName());
                    viewElement.setAttribute("view-id", String.valueOf(view.getViewId()));
                    viewElement.setAttribute("agent-name", view.getAgentName());

                    reportElement.appendChild(viewElement);
                }

                reportsElement.appendChild(reportElement);
            }

            rootElement.appendChild(reportsElement);
        } catch (SQLException e) {
            // SQLException from the user report lookup is wrapped as TransformationException, as
            // for template reports.
            throw new TransformationException(e);
        }

        return rootElement;
    }
}
