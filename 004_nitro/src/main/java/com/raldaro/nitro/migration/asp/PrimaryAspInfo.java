package com.raldaro.nitro.migration.asp;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stores information about a primary asp, which is always an ASP for a single item.
 */
public class PrimaryAspInfo extends AspInfo
{
    private static final LogCategory CAT = LogCategory.getInstance(PrimaryAspInfo.class);
    protected AgentInstance mAgent;
    private String mDcm;

    public PrimaryAspInfo (AgentInstance agent)
    {
        mAgent = agent;
        setName("primary");
    }

    public PrimaryAspInfo (String dcm)
    {
        mDcm = dcm;
        setName("primary");

    }

    /**
     * Return an instance of the primary ASP info for the given target.
     * @return The primary ASP info, or null if no ASP found for the given DCM
     */
    public static PrimaryAspInfo getPrimaryAsp (Connection conn, String dcm, boolean maskPwd) throws SQLException
    {
        PrimaryAspInfo asp = new PrimaryAspInfo(dcm);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int groupId = 0;
        int morphId = 0;
        try {
            // The group name is the DCM name with "_asp" appended; for example, DCM "foo" looks up
            // group "foo_asp".
            String query = "select groupId, morphId from fglgroup where name=?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            String dcmAsp = dcm + "_asp";
            stmt.setString (1, dcmAsp);
            MigUtils.logStatement (CAT, query, dcmAsp);
            rs = stmt.executeQuery();
            // No matching group means this DCM has no primary ASP, and null is returned instead of
            // an empty ASP.
            if (!rs.next()) {
                return null;
            }
            groupId = rs.getInt ("groupId");
            morphId = rs.getInt ("morphId");
        } finally {
            JDBCHelper.cleanUp (stmt, rs);
        }
        // The lookup statement is closed before the field query runs, so only one statement is
        // open at a time.
        return getPrimaryAsp (conn, groupId, morphId, asp, maskPwd);
    }

    public static PrimaryAspInfo getPrimaryAsp (Connection conn, AgentInstance agent, boolean maskPwd) throws SQLException
    {
        PrimaryAspInfo asp = new PrimaryAspInfo(agent);
        int groupId = agent.getAspGroupId();
        int morphId = Fgl4SysInfo.getMorphId (conn, groupId);
        return getPrimaryAsp (conn, groupId, morphId, asp, maskPwd);
    }

    /**
     * Populate the given primary asp.
     * @param conn
     * @param groupId FglGroup for asp
     * @param morphId FglMorph for asp
     * @param asp AspInfo instance to populate.
     * @param maskPwd just mask the password fields
     * @return Primary Asp
     * @throws SQLException
     */
    private static PrimaryAspInfo getPrimaryAsp (Connection conn, int groupId, int morphId, PrimaryAspInfo asp, boolean maskPwd) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String aspTable = Fgl4SysInfo.getPhysicalTableName(conn, morphId, "asp");
            // The table name comes from the morph and cannot be bound as a parameter. Rows are
            // read in Id_ order, which fixes both field order and page rows.
            String query = "select Attribs, ParamData, ParamName, Prompt, Type from " + aspTable + " where groupId_=? order by Id_";
            stmt = JDBCHelper.prepareStatement(conn, query,
                    Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt (1,  groupId);
            MigUtils.logStatement (CAT, query, groupId);
            rs = stmt.executeQuery();
            String pageTitle = null;
            // Page rows count from 1 within each page and are reset at every page-begin row.
            int pageRow = 1;
            while (rs.next()) {
                int type = rs.getInt ("Type");
                switch (type) {
                case 10:
                    // Page begin
                    if (pageTitle == null) {
                        // First page header, which isn't really a page header. Apply it as
                        // the page title for all the previous fields. (In other words,
                        // the fields before the first separator are the first page.)
                        pageTitle = rs.getString ("ParamData");
                        pageRow = 1;
                        // Hidden fields take the current row but do not advance it; for example,
                        // visible, hidden, visible gets rows 1, 2, 2.
                        for (AspField field : asp.getFields()) {
                            field.setPageTitle (pageTitle);
                            field.setPageRow (pageRow);
                            // Increment page row for all fields except hidden. Hidden
                            // don't show on the page.
                            if (!field.isHidden()) {
                                pageRow++;
                            }
                        }
                    } else {
                        // Valid page header.
                        pageTitle = rs.getString ("ParamData");
                        pageRow = 1;
                    }
                    // Page-begin and page-end rows are markers only and never become fields.
                    continue;
                case 11:
                    // Page end, we don't care about it.
                    continue;
                default:
                    int attribs = rs.getInt ("Attribs");
                    String paramName = rs.getString ("ParamName");
                    String paramData = rs.getString ("ParamData");
                    if (maskPwd) {
                        paramData = maskAspPwd(paramName, paramData, attribs);
                    }
                    asp.addField (paramName, paramData, rs.getString ("Prompt"), pageTitle, pageRow, type, attribs);
                    // Unlike the first-page backfill, this increments for hidden fields too.
                    pageRow++;
                }
            }
            // Merge function params with their parameter definitions.
            asp.mergeFunctionParams();
        } finally {
            JDBCHelper.cleanUp (stmt, rs);
        }
        return asp;
    }

    /**
     * Mask password fields.
     * @param paramName
     * @param paramData
     * @param attribs asp attribs field
     * @return paramData with masked pwd or original value
     */
    public static String maskAspPwd (String paramName, String paramData, int attribs)
    {
    	String result = paramData;
        // Null, empty and "." values are returned unchanged.
        if (result != null && !result.equals("") && !result.equals(".")) {
        	// An 88-character value ending in "==" is treated as already encoded and is never
        	// masked, whatever its name.
        	if ((result.endsWith("==") && (result.length() == 88))) {
        		// base64 encoded info we can ignore
        		return result;
        	}
        	// The name test is case-sensitive on the first letter only; "PASSWORD" would not
        	// match.
        	if (paramName.contains("Password") || paramName.contains("password")) {
                // non-encoded password
                return "********";
        	}
        }
        return result;
    }

    /**
     * Folds each field named by a $name token in a function field's data into that function field
     * and removes it from the list.
     */
    private void mergeFunctionParams()
    {
        Map<String, AspField> paramMap = new HashMap<> (4);
        Map<String, Integer> refCntMap = new HashMap<> (4);
        HashMap<String, String> sharingMap = new HashMap<>(4);
        // Populate a map with all the fields.
        for (AspField param : mFields) {
            // With duplicate names, the later field wins in the map.
            paramMap.put (param.getName(), param);
        }

        // In order to be able to track instances where a given parameter may be
        // used by multiple function params, we need to scan the full list of
        // function params to get a true usage count
        for (AspField param : new ArrayList<>(mFields)) {
            if (param.getType() == 9) {
                // This param is a function. Any param reference in the function string
                // will be prefixed with $.
                String data = param.getData();
                StringTokenizer tokenizer = new StringTokenizer (data, " ");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("$")) {
                        // Found a param reference
                        String paramName = token.substring (1);
                        AspField mergeParam = paramMap.get (paramName);

                        if (mergeParam != null) {
                            if (refCntMap.containsKey (paramName)) {
                                refCntMap.put(paramName, refCntMap.get (paramName)+1);
                            } else {
                                refCntMap.put(paramName, 1);
                            }
                        } else {
                            // In a perfect world we'd see a reference for every field
                            // referenced in a function string. However, it is clear
                            // that some stray references can be found. We are ignoring
                            // such references.
                            CAT.debug("Unknown function reference to " + paramName +
                                    " for " + getTarget());
                        }
                    }
                }
            }
        }

        // Loop over a copy of the params to find hidden params that are referred to by
        // function parameters. We will reconcile these parameter references such
        // that the function parameter refers directly to the param providing user
        // entry.
        for (AspField param : new ArrayList<>(mFields)) {
            if (param.getType() == 9) {
                // This param is a function. Any param reference in the function string
                // will be prefixed with $.
                String data = param.getData();
                // Tokens come from the function's data as it is at this point. A visible merge
                // replaces that data, but the tokenizer already holds the earlier string.
                StringTokenizer tokenizer = new StringTokenizer (data, " ");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("$")) {
                        // Found a param reference
                        String paramName = token.substring (1);
                        AspField mergeParam = paramMap.get (paramName);

                        if (mergeParam != null) {
                            // This parameter is used in a function. Remove the param
                            // and merge the param details with the function.
                            // If it is not hidden then don't add to the template
                            if (mergeParam.isHidden() == false) {
                                // A visible referenced field takes over the function field: the
                                // function adopts its name and value.
                                param.setName(mergeParam.getName());
                                param.setData(mergeParam.getData());
                                // If this is a mandatory param then change the prompt
                                // to that of the replaced param, otherwise keep the
                                // function prompt, if any
                                if (mergeParam.isRequired()) {
                                    param.setPrompt(mergeParam.getPrompt());
                                }
                            }
                            else {
                                if (sharingMap.containsKey(paramName) == false) {
                                    // The first function to use a hidden field records its own
                                    // name, and later sharers reuse that name as their data.
                                    sharingMap.put(paramName, param.getName());
                                }
                                // Store the data field
                                param.setParamSelect(param.getData());
                                // The count here is always at least 1, because the first pass
                                // counted this same reference.
                                if (refCntMap.get (paramName) <= 1) {
                                    // Only one function used, simply use the mangled name
                                    param.setData(param.getName());
                                } else {
                                    // Shared with multiple functions. Use the base param name
                                    param.setData(sharingMap.get(paramName));
                                }
                                // Keep track of the template name
                                param.setTemplateName(mergeParam.getData());
                            }
                            // Removing by identity; paramMap still holds the field, so a later
                            // reference to the same name still resolves and removes nothing
                            // further.
                            mFields.remove (mergeParam);
                        } else {
                            // In a perfect world we'd see a reference for every field
                            // referenced in a function string. However, it is clear
                            // that some stray references can be found. We are ignoring
                            // such references.
                            CAT.debug("Unknown function reference to " + paramName +
                                       " for " + getTarget());
                        }
                    }
                }
            }
        }
    }

    private String getTarget()
    {
        return (mAgent != null) ? "agent: " + mAgent.getAgentInstanceName() +
                                  "(" + mAgent.getGroupId() + ")" :
                                  "DCM type: " + mDcm;
    }

    public void toXml (Document doc, Element aspsElement)
    {
        Element primaryAspElement = doc.createElement(ELEMENT_ASP);
        // With no parent element, the asp element becomes the document root.
        if (aspsElement != null) {
            aspsElement.appendChild(primaryAspElement);
        } else {
            doc.appendChild(primaryAspElement);
        }
        primaryAspElement.setAttribute ("name", getName());
        primaryAspElement.setAttribute ("type", "singleitem");
        appendStructure (doc, primaryAspElement);
        // A single-item ASP writes an empty value list.
        Element valueListElement = doc.createElement (ELEMENT_VALUE_LIST);
        primaryAspElement.appendChild (valueListElement);
    }

}
