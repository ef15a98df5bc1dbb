/*
 * Reads secondary ASP definitions over JDBC, taking field structure from a dd table and value
 * lists from a per-morphology values table, and turns them into SecondaryAspInfo objects that can
 * write themselves as DOM XML. getSecondaryAsps2 builds lookup maps from a PrimaryAspInfo's fields
 * and merges in list names from the SecondaryASPs List table. For each template it then finds the
 * dd group id, loads the fields through loadSecAspStruct2 and the value lists through
 * loadValueLists2 and loadValueListsByMorphId, appending every result to one shared output list. A
 * second path, readSecAsps with loadSecAspStruct and loadValueLists, builds one value query in a
 * StringBuffer that is handed from method to method. The query methods close their statement and
 * result set in a finally block through JDBCHelper.cleanUp.
 */
package com.raldaro.nitro.migration.asp;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.dumper.TransformationException;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance carries the DCM type it was read for, a known name, and value lists keyed by list
 * name; the display name and the field list come from AspInfo through getName, setName, addField
 * and getFields.
 */
public class SecondaryAspInfo extends AspInfo {
	/**
	 * Logger shared by all static loaders for statement tracing, debug messages and logged
	 * TransformationExceptions.
	 */
	private static final LogCategory CAT = LogCategory
			.getInstance(SecondaryAspInfo.class);

	/**
	 * Find secondary ASP list name by its custom parameter value
	 * 
	 * @return single secondary ASP name, or "!Unknown!"
	 */
	public static String getAspParamNameByData(Connection conn, String paramData)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The ASP morphology's physical table name is resolved at run time, so the query text is
		// assembled per call rather than fixed.
		String aspTable = Fgl4SysInfo.getPhysicalTableName(conn,
				"ASP", "asp");
		try {
			String query = "select ParamName from " + aspTable
					+ " where ParamData=?";
			stmt = JDBCHelper.prepareStatement(conn, query,
					Fgl4DbConstants.NO_IDENTITY_COLS);
			stmt.setString(1, paramData);
			MigUtils.logStatement(CAT, query, paramData);
			rs = stmt.executeQuery();
			// Only the first matching row is read; when several rows share the same ParamData,
			// which ParamName comes back depends on the database, because the query has no
			// ordering.
			if (!rs.next()) {
				// Sentinel returned instead of null when no row matches, so callers always get a
				// string.
				return "!Unknown!";
			}
			return rs.getString(1);
		} finally {
			JDBCHelper.cleanUp(stmt, rs);
		}
	}

	/**
	 * Add known names to existing map of names.
	 * 
	 */
	private static void addSecAspListNamesToMap(Connection conn,
			String dcmType, MultiValueMap t2lMap) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The physical table behind the SecondaryASPs morphology is looked up first, because only
		// the table name is concatenated into the SQL; the agent name is bound as a parameter.
		String secAspListTableName = Fgl4SysInfo.getPhysicalTableName(conn,
				"SecondaryASPs", "List");
		try {
			String query = null;
			query = "select l.TemplateName, l.ListName from "
					+ secAspListTableName + " l " + "where l.AgentName = ? ";
			stmt = JDBCHelper.prepareStatement(conn, query,
					Fgl4DbConstants.NO_IDENTITY_COLS);
			stmt.setString(1, dcmType);
			MigUtils.logStatement(CAT, query, dcmType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String tmplName = rs.getString("TemplateName"); 
				String listName = rs.getString("ListName");
				// The multi-value map can hold several list names per template, so the pair check
				// keeps a name that was already collected from the primary ASP fields from being
				// added twice; e.g. {T:[L1]} with rows (T,L1),(T,L2) becomes {T:[L1,L2]}.
				if (!t2lMap.containsValue(tmplName, listName)) {
				    t2lMap.put(tmplName, listName);
				}
			}
		} finally {
			JDBCHelper.cleanUp(stmt, rs);
		}
	}


    /**
     * Maps each field's paramSelect to the field name, skipping fields without a paramSelect; when
     * two fields share a paramSelect, the first one in field order wins, e.g. A(sel=X), B(sel=X)
     * gives {X:A}.
     */
    protected static Map<String, String> buildKnownNameToAspNameMap(PrimaryAspInfo aspInfo) {
        Map<String, String> result = new HashMap<String, String>(4);
        List<AspField> fields = aspInfo.getFields();
        for (AspField param : fields) {
        	if (param.getParamSelect() != null && !result.containsKey(param.getParamSelect())) {
        		result.put(param.getParamSelect(), param.getName());
        	}
        }
        return result;
    }
    
    /**
     * Maps template name to paramSelect with no containsKey guard, so for a repeated template the
     * last field in order wins, and the stored value may be null.
     */
    protected static Map<String, String> buildTemplateNameToListNameMap(PrimaryAspInfo aspInfo) {
        Map<String, String> result = new HashMap<String, String>(4);
        List<AspField> fields = aspInfo.getFields();
        for (AspField param : fields) {
        	if (param.getTemplateName() != null) {
        		result.put(param.getTemplateName(), param.getParamSelect());
        	}
        }
        return result;
    }
    
    /**
     * Maps template name to field name; the containsKey guard makes the first field with a given
     * template win.
     */
    protected static Map<String, String> buildTemplateNameToAspNameMap(PrimaryAspInfo aspInfo) {
        Map<String, String> result = new HashMap<String, String>(4);
        List<AspField> fields = aspInfo.getFields();
        for (AspField param : fields) {
        	if (param.getTemplateName() != null && !result.containsKey(param.getTemplateName())) {
        		result.put(param.getTemplateName(), param.getName());
        	}
        }
        return result;
    }
    
    /**
     * LinkedMap keeps templates in first-seen order, and MultiValueMap appends one paramSelect
     * entry per field carrying that template, so a template shared by three fields collects three
     * entries.
     */
    protected static MultiValueMap buildTemplateNameToListNameMap2(PrimaryAspInfo aspInfo) {
		@SuppressWarnings("unchecked")
		LinkedMap baseMap = new LinkedMap(4);
		MultiValueMap result = MultiValueMap.decorate(baseMap);
        List<AspField> fields = aspInfo.getFields();
        for (AspField param : fields) {
        	if (param.getTemplateName() != null) {
        	    result.put(param.getTemplateName(), param.getParamSelect());
        	}
        }
        return result;
    }


	/**
	 * Returns collection of Secondary ASP's. We do a "loose" association
	 * between primary asp and secondary asp data
	 * 
	 */
	public static List<SecondaryAspInfo> getSecondaryAsps2(Connection conn,
			String dcmType, PrimaryAspInfo primaryAspInfo, boolean maskPwd) throws SQLException {

		// k2aMap resolves a list's known name to the primary ASP field name, while t2NMap is the
		// fallback that resolves a template name to a field name.
		Map<String, String> k2aMap = buildKnownNameToAspNameMap(primaryAspInfo);
		Map<String, String> t2NMap = buildTemplateNameToAspNameMap(primaryAspInfo);
		// This map has two jobs: its key set decides which templates are processed, and it is also
		// passed on, after the next step adds list names to it.
		MultiValueMap t2lMap = buildTemplateNameToListNameMap2(primaryAspInfo);

		List<SecondaryAspInfo> secAsps = new ArrayList<SecondaryAspInfo>();
		// nothing to do
		if (t2lMap.size() == 0)
			return secAsps;

		// add list names from the secondary ASP list table
		addSecAspListNamesToMap(conn, dcmType, t2lMap);

		// Keys come out in insertion order: templates found in the primary ASP first, then any
		// templates added only by the SecondaryASPs List query.
		for (Object key : t2lMap.keySet()) {
		    String tmplName = (String)key;
		    
			// The returned array holds the dd group id in slot 0 and a morph marker in slot 1: 1
			// when the group was found under ASP_dd, the group's own morphId when found by name
			// alone, and 0 when it was not found.
			int[] arr = getSecAspDdGroupId(conn, tmplName);
			int ddGroupId = arr[0];
			int ddMorphId = arr[1];
			// Only a group found by the name-only fallback under a morph id above 1 makes extraDd
			// true, which switches the field load to that morphology's own dd table; if nothing is
			// found, the marker is 0 and the group id is -1.
			boolean extraDd = (ddMorphId > 1);
			
			SecondaryAspInfo secAsp = new SecondaryAspInfo(dcmType);
			loadSecAspStruct2(conn, tmplName, secAsp, ddGroupId, extraDd, ddMorphId, maskPwd);
			// The template's list names are copied into a set, so duplicates collapse before they
			// are used as IN-clause parameters.
			Set<String> secAspListNames = new HashSet<String>(t2lMap.getCollection(tmplName));
			// The value-list loader appends zero or more SecondaryAspInfo objects for this
			// template to secAsps.
			loadValueLists2(conn, dcmType, secAsps, k2aMap, t2lMap, t2NMap, extraDd, secAsp, tmplName, secAspListNames, maskPwd);
		}
		return secAsps;
    }
    
    
    /**
     * Finds the fglgroup row named "<template>_dd", trying the ASP_dd morphology first and then
     * the name alone, and returns {groupId, morph marker}; groupId stays -1 when both lookups
     * fail.
     */
    private static int[] getSecAspDdGroupId(Connection conn, String secAspTmplName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int ddGroupId = -1;
        int[] result = new int[2];
        // workaround to get secondary ASP template's ddGroupId
        // as fglgroup contains groups for all possible "morphologies" 
        // with group name "<sec asp template name>_dd"
        // and we don't know which 
        try {
            // The ASP_dd morph id limits the first lookup to groups of the standard dd morphology.
            int ddMorphId = Fgl4SysInfo.getMorphId(conn, "ASP_dd");
            
            String query = "select groupId from fglgroup where morphId = ? and name=?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            
            String aspDD = secAspTmplName + "_dd";
            stmt.setInt(1, ddMorphId);
            stmt.setString(2, aspDD);
    
            MigUtils.logStatement(CAT, query, ddMorphId, aspDD);
            rs = stmt.executeQuery();
                    
            // Setting slot 1 to 1 marks a hit in the standard dd morphology, so the caller leaves
            // extraDd false.
            if (rs.next()) { ddGroupId = rs.getInt("groupId"); result[1] = 1; }
            else CAT.debug("Cannot find dd group id for secondary ASP with ddMorphId " + ddMorphId + " : " + secAspTmplName);
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        // The fallback ignores morphId and takes the first row with the name, recording that row's
        // morphId so the caller can read the matching dd table.
        if (ddGroupId == -1) { // fallback: look up the group by name only
            try {
                String query = "select groupId, morphId from fglgroup where name=?";
                stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
                
                String aspDD = secAspTmplName + "_dd";
                stmt.setString(1, aspDD);
        
                MigUtils.logStatement(CAT, query, aspDD);
                rs = stmt.executeQuery();
                        
                if (rs.next()) { ddGroupId = rs.getInt("groupId"); result[1] = rs.getInt("morphId"); }
                else CAT.debug("Still cannot find dd group id for secondary ASP: " + secAspTmplName);
            } finally {
                JDBCHelper.cleanUp(stmt, rs);
            }        
        }
        result[0] = ddGroupId;         
        return result;
    }
    
    
    /**
     * Returns the morphId of the first fglgroup row named exactly as the template, or -1 when no
     * such row exists.
     */
    private static int getSecAspTmplMorphId(Connection conn, String secAspTmplName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "select morphId from fglgroup where name = ? ";

            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, secAspTmplName);
            
            MigUtils.logStatement(CAT, query, secAspTmplName);
            rs = stmt.executeQuery();
    
            int morphId = -1;
            if (rs.next()) {
                morphId = rs.getInt("morphId");
            } else {
                CAT.debug("Cannot find morphId for secondary ASP: " + secAspTmplName);
            }
            return morphId;
            
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    
    
    /**
     * Collects the morph ids of the fglgroup rows named after the template's list names, falling
     * back to the template name itself when the set is empty; values are known names, and they
     * stay null unless a morph id had to be replaced.
     */
    private static Map<Integer, String> getSecAspTmplMorphIds(Connection conn, String secAspTmplName, 
            Set<String> secAspListNames, boolean extraDd) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Keys are morph ids to load; a null value tells loadValueListsByMorphId that no known
        // name was imposed.
        Map<Integer, String> morphIds = new HashMap<Integer, String>(4);
        try {
            // For each morph id this remembers the group name of the last row seen with it, which
            // is used as the known name if that id gets replaced.
            Map<Integer, String> mid2knMap = new HashMap<Integer, String>(4);
            StringBuilder sb = new StringBuilder("select morphId, name from fglgroup where name");
            sb.append(" IN (");
            List<String> names = new ArrayList<String>();
            int i = 0;
            int listSize = secAspListNames.size();
            if (listSize>0) {
                for (String listName : secAspListNames) {
                    sb.append("?");
                    names.add(listName);
                    i++;
                    // A separator is placed only between placeholders, so two names give "IN (?,
                    // ?)" and an empty set gives "IN (?)" bound to the template name.
                    if (i<listSize) {
                        sb.append(", ");
                    }
                }
            } else {
                sb.append("?");names.add(secAspTmplName);
            }            
            sb.append(")");
            
            stmt = JDBCHelper.prepareStatement(conn, sb.toString(), Fgl4DbConstants.NO_IDENTITY_COLS);
            for (int p = 0; p < names.size(); p++) {
                stmt.setString(p + 1, names.get(p));
            }
            
            // Only the SQL text is logged here; the bound names are not passed to the logger.
            MigUtils.logStatement(CAT, sb.toString());
            rs = stmt.executeQuery();
            
            
            if (rs.next()) {
                do {
                    int morphId = rs.getInt("morphId");
                    morphIds.put(morphId, null);
                    mid2knMap.put(morphId, rs.getString("name"));
                } while (rs.next());
            } else {
                CAT.debug("Cannot find morphIds for secondary ASP: " + secAspTmplName);
            }

            // replace morphIds that do not match the template name
            Map<Integer, String> tmpIds = new HashMap<Integer, String>(morphIds);
            for (Integer j : tmpIds.keySet()) {
                int morphId = j.intValue();
                // A morph id with no morphname row pairing it with the template is swapped for the
                // template's own morph id, carrying the list name along; e.g. {7:null}, where 7
                // does not match and the template's id is 5, becomes {5:"L1"}.
                if (!morphIdMatchesTmplName(conn, secAspTmplName, morphId)) {
                    // we think that its correct value should match value derived from templateName
                    morphIds.remove(morphId);
                    // The lookup can return -1 when no group carries the template name, and in
                    // that case -1 becomes a key.
                    int id = getSecAspTmplMorphId(conn, secAspTmplName);
                    // If the replacement id is already present, the mismatched id is simply
                    // removed and the existing known name is kept.
                    if (!morphIds.containsKey(id)) {
                    	morphIds.put(id, mid2knMap.get(morphId));
                    }
                }
            }
            
            return morphIds;
            
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    

    /**
     * Returns true only when a morphname row has both this name and this morphId.
     */
    private static boolean morphIdMatchesTmplName(Connection conn, String tmplName, int morphId) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean match = true;
        try {
            String query = "select name from morphname where name = ? and morphId = ?";

            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            
            stmt.setString(1, tmplName);
            stmt.setInt(2, morphId);
            
            MigUtils.logStatement(CAT, query, tmplName, morphId);
            rs = stmt.executeQuery();
    
            if (rs.next()) { match = true; }
            else { match = false; }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        return match;
    }


    /**
     * Loads the field definitions of one dd group into secAsp, in id_ order, optionally masking
     * password data.
     */
    private static void loadSecAspStruct2(Connection conn, String secAspTmplName, 
            SecondaryAspInfo secAsp, int ddGroupId, boolean extraDd, int ddMorphId, boolean maskPwd) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String ddTable = null;
        
        // The standard ASP_dd table serves the normal case; with extraDd the dd table is looked up
        // by the morph id found in the fallback group lookup.
        if (!extraDd) {
            ddTable = Fgl4SysInfo.getPhysicalTableName(conn, "ASP_dd", ".dd");
        } else {
            ddTable = Fgl4SysInfo.getPhysicalTableName(conn, ddMorphId, ".dd");
        }
        
        try {
            String query = "select deFieldName, dePrompt, deTableName, deType, deAttribs, deData from " 
                + ddTable
                + " where groupId_=? order by id_";

            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            
            stmt.setInt(1, ddGroupId);
            MigUtils.logStatement(CAT, query, ddGroupId);
            rs = stmt.executeQuery();
    
            while (rs.next()) {
                int type = rs.getInt("deType");
                String fldName = rs.getString("deFieldName");
                // deType 9 is logged as unsupported, 10, 11 and 13 are dropped, and every other
                // type, including 12, becomes a field.
                switch (type) {
                case 9:
                {
                    // FUNCTION fields are logged and not added to the asp
                    TransformationException e = new TransformationException("Secondary ASP does not support FUNCTION: " + secAspTmplName + "." + fldName);
                    CAT.log("secondaryAspUnsupportedFunction", secAspTmplName + "." + fldName, e);
                    
                    break;
                }
                case 10:
                case 11:
                case 13:
                    // these field types are not added to the asp
                    break;

                default: {
                	int attribs = rs.getInt("deAttribs");
                	String deData = rs.getString("deData");
                	// Masking uses the field name, its data and its attribute bits, so the stored
                	// structure can leave out secret values.
                	if (maskPwd) { deData = PrimaryAspInfo.maskAspPwd(fldName, deData, attribs); }
                    // Secondary ASP fields have no page layout, so the page title is null and the
                    // page row is 0.
                    secAsp.addField(
                        fldName, // "deFieldName",
                        deData, //  "deData",
                        rs.getString("dePrompt"),
                        null,
                        0,
                        type, // "deType",
                        attribs // "deAttribs"
                        );
                    break;
                }
                }
    
                // This runs for every row, including rows of dropped types, so the name comes from
                // the first row whose deTableName is non-empty, unless a name was already set.
                if ((secAsp.getName() == null) || (secAsp.getName().equals(""))) {
                    secAsp.setName(rs.getString("deTableName"));
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }


    /**
     * Returns the fglgroup name for a group id; when it is missing, it logs a
     * TransformationException and builds a name such as "ValueList 42" so the list can still be
     * keyed.
     */
    private static String getSecAspListNameByGroupId(Connection conn, int groupId) throws SQLException {
        PreparedStatement valueListStmt = null;
        ResultSet valueListRs = null;
        String valueListName;
        try {
            String valueListNameQuery = "select name from fglgroup where groupId=?";

            valueListStmt = JDBCHelper.prepareStatement(conn, valueListNameQuery,
                    Fgl4DbConstants.NO_IDENTITY_COLS);

            valueListStmt.setInt(1, groupId);

            MigUtils.logStatement(CAT, valueListNameQuery, groupId);

            valueListRs = valueListStmt.executeQuery();
            if (valueListRs.next()) {
                valueListName = valueListRs.getString("name");
            } else {
                TransformationException e = new TransformationException("Value list " + groupId
                        + " has no name");
                CAT.log("valueListWithoutName", String
                        .valueOf(groupId), e);

                valueListName = "ValueList " + groupId;
            }
        } finally {
            JDBCHelper.cleanUp(valueListStmt, valueListRs);
        }
        return valueListName;
    }


    /**
     * Like the group-id lookup but by morphId; when several groups share the morph id, the first
     * row's name is returned.
     */
    private static String getSecAspListNameByMorphId(Connection conn, int morphId) throws SQLException {
        PreparedStatement valueListStmt = null;
        ResultSet valueListRs = null;
        String valueListName;
        try {
            String valueListNameQuery = "select name from fglgroup where morphId=?";

            valueListStmt = JDBCHelper.prepareStatement(conn, valueListNameQuery,
                    Fgl4DbConstants.NO_IDENTITY_COLS);

            valueListStmt.setInt(1, morphId);

            MigUtils.logStatement(CAT, valueListNameQuery, morphId);

            valueListRs = valueListStmt.executeQuery();
            if (valueListRs.next()) {
                valueListName = valueListRs.getString("name");
            } else {
                TransformationException e = new TransformationException("Value list " + morphId
                        + " has no name");
                CAT.log("valueListWithoutName", String
                        .valueOf(morphId), e);

                valueListName = "ValueList " + morphId;
            }
        } finally {
            JDBCHelper.cleanUp(valueListStmt, valueListRs);
        }
        return valueListName;
    }

    /**
     * Runs the value-list load once per morph id that getSecAspTmplMorphIds resolves for this
     * template.
     */
    private static void loadValueLists2(Connection conn, 
            String dcmType,
            List<SecondaryAspInfo> asps,
            Map<String, String> k2aMap,
            MultiValueMap t2lMap,
            Map<String, String> t2NMap,
            boolean extraDd,
            SecondaryAspInfo asp, 
            String tmplName, 
            Set<String> secAspListNames, boolean maskPwd) throws SQLException {
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        Map<Integer, String> morphIds = getSecAspTmplMorphIds(conn, tmplName, secAspListNames, extraDd);
        
        for (Integer i : morphIds.keySet()) {
            int morphId = i.intValue();
            String knownName = morphIds.get(morphId);
            // split is true only when exactly one morph id was found, which lets
            // loadValueListsByMorphId create one ASP per list name when no values exist.
            boolean split = (morphIds.size() > 1) ? false : true;
            loadValueListsByMorphId(conn, dcmType, asps, k2aMap, split, t2lMap, t2NMap, extraDd, asp, tmplName, morphId, knownName, maskPwd);
        }
    }
    
    /**
     * The "where 1 = 2" condition returns no rows but still gives result metadata, so the column
     * names come back without reading any data.
     */
    private static Set<String> getSecAspPhysTableColNamesLowerCase(Connection conn, String tableName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashSet<String> colNames = new HashSet<String>(4);
        try {
            stmt = JDBCHelper.prepareStatement(conn, 
                    "select * from " + tableName + " " +
                    "where 1 = 2", Fgl4DbConstants.NO_IDENTITY_COLS);
            rs = stmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            for (int i=1; i<=rsmd.getColumnCount(); i++) {
                String colName = rsmd.getColumnName(i);
                // Locale.ENGLISH keeps the lower-casing independent of the default locale, so
                // names with an "I" match the dd field names.
                colNames.add(colName.toLowerCase(Locale.ENGLISH));
            }
            
            
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        return colNames;
    }

    private static void loadValueListsByMorphId(Connection conn, String dcmType,
            List<SecondaryAspInfo> asps, Map<String, String> k2aMap, boolean split, MultiValueMap t2lMap,
            Map<String, String> t2NMap, boolean extraDd, SecondaryAspInfo asp, String tmplName, int secAspMorphId,
            String secAspKnownName, boolean maskPwd) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Resolves the values table for this morphology, preferring a table whose name does not
        // start with "dd__".
        String secAspValueTableName = 
            getSecAspPhysicalTableName(conn, secAspMorphId, tmplName);

        try {

            // generate query string
            StringBuilder valueListQuery = new StringBuilder("select groupId_");
            // Result metadata can return column names in a different case, so this map restores
            // the dd spelling from the lower-cased name.
            HashMap<String, String> fldNameCaseMap = new HashMap<String, String>(4);
            // Keyed by the column name after the SGServicesID alias, so value columns can find
            // their field definition and type.
            HashMap<String, AspField> fldName2FldMap = 
                new HashMap<String, AspField>(4);
            for (AspField fld : asp.getFields()) {
                String fldName = fld.getName();

                // SGServicesID is mapped to SGServiceID
                if (fldName.equals("SGServicesID"))
                fldName = "SGServiceID";

                fldNameCaseMap.put(fldName.toLowerCase(Locale.ENGLISH), fldName);
                fldName2FldMap.put(fldName, fld);
                // One escaped column per dd field is added after groupId_, and this order is what
                // makes columns 2..n of the result the fields.
                valueListQuery.append(", ").append(MigUtils.escapeColumnName(conn, fldName));
            }

            Set<String> physColNames = getSecAspPhysTableColNamesLowerCase(conn, secAspValueTableName);
            // Every dd field must exist as a column of the values table; otherwise loading stops
            // with IllegalStateException instead of failing later on an unknown column.
            if (!physColNames.containsAll(fldNameCaseMap.keySet())) 
                throw new IllegalStateException("Invalid Secondary ASP schema detected. New fields added?");
                
            valueListQuery.append(" from ").append(secAspValueTableName).append(" order by groupId_");

            stmt = JDBCHelper.prepareStatement(conn, valueListQuery.toString(),
                    Fgl4DbConstants.NO_IDENTITY_COLS);

            // Keyed by list name, so two group ids with the same name in fglgroup end with only
            // the later group's list kept.
            Map<String, AspValueList> valueListMap = new HashMap<String, AspValueList>(4);
            MigUtils.logStatement(CAT, valueListQuery.toString());

            rs = stmt.executeQuery();

            int aspGroupId = -1;
            AspValueList valueList = null;
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {

                int nextGroupId = rs.getInt("groupId_");

                assert (nextGroupId >= 0) : "Invalid group id for ASP value list";

                // Rows are grouped into a new list each time groupId_ changes; the query orders
                // by groupId_, so rows of one group are adjacent.
                if (aspGroupId != nextGroupId) {
                    valueList = new AspValueList();
                    // One extra query per distinct group id resolves the list name.
                    String valueListName = getSecAspListNameByGroupId(conn, nextGroupId);
                    valueListMap.put(valueListName, valueList);
                    aspGroupId = nextGroupId;
                }

                assert (valueList != null) : "Uninitialized value list!";

                Properties row = new Properties();
                // Column 1 is groupId_, so row properties start at column 2.
                for (int col = 2; col <= metaData.getColumnCount(); col++) {
                    String fldName = metaData.getColumnName(col); 
                    // String.valueOf turns a SQL NULL into the text "null".
                    String fldValue = String.valueOf(rs.getObject(col));
                    // Value rows carry no attribute bits, so masking gets 0 here and can go only
                    // by field name and value.
                    if (maskPwd) { fldValue = PrimaryAspInfo.maskAspPwd(fldName, fldValue, 0); }
                    
                    String lcFldName = fldName.toLowerCase(Locale.ENGLISH);
                    // After this step fldName matches the keys of fldName2FldMap, including
                    // SGServiceID for the aliased field.
                    if (fldNameCaseMap.containsKey(lcFldName)) { 
                        fldName = fldNameCaseMap.get(lcFldName); 
                    }
                    
                    String fldType = fldName2FldMap.get(fldName).getTypeName();
                    // ENUM columns store an index into the field's comma-separated data; e.g. data
                    // "Off, On, Auto" with stored value 2 gives "Auto" after trimming.
                    if (fldType.equals("ENUM") && rs.getObject(col) != null) {
                        int valIndex = Integer.parseInt(fldValue);
                        String allVals = fldName2FldMap.get(fldName).getData();
                        String[] enumVals = allVals.split(",");
                        fldValue = enumVals[valIndex].trim();
                    }
                    
                    row.setProperty(fldName, fldValue);
                }
                valueList.add(row);
            }

            // empty value lists won't be fetched by this query:
            // fglgroup contains all lists, whereas the values table
            // contains only non-empty ones, so add the missing
            // value lists as empty ones
            Set<String> valueListNames = getAllSecAspValueListNames(conn, secAspMorphId);
            // The name set is local to this call, so removeAll leaves only the fglgroup names
            // without rows, and each one is added as an empty list.
            if (!valueListMap.keySet().containsAll(valueListNames)) {
                valueListNames.removeAll(valueListMap.keySet());
                for (String vlname : valueListNames) {
                    valueList = new AspValueList();
                    String valueListName = vlname;
                    valueListMap.put(valueListName, valueList);
                    MigUtils.logStatement(CAT, "Added empty secondary asp value list: "+vlname);
                }
            }
            
            // map secondary ASP to value lists
            boolean valueListAdded = false;
            // Each value list becomes its own SecondaryAspInfo with a copy of the template's
            // fields and that single list.
            Iterator<String> iter = valueListMap.keySet().iterator();
            while (iter.hasNext()) {
                // data from secondary asp value list
                String s = iter.next();
                if (s.equals(tmplName) && valueListMap.size() > 1) {
                    // this value list contains all data 
                    // for the secondary asp templates 
                    continue;
                }
                SecondaryAspInfo newAsp = new SecondaryAspInfo(dcmType);
                String knownName = s;
                // A known name imposed by the morph-id replacement takes priority over the list's
                // own name.
                if (secAspKnownName != null) knownName = secAspKnownName;
                newAsp.setKnownName(knownName);
                String aspName = asp.getName();
                // The ASP name is chosen in this order: the primary field for the known name, then
                // the primary field for the template, then the name read from the dd table.
                if (k2aMap.containsKey(knownName)) {
                    aspName = k2aMap.get(knownName);
                } else if (t2NMap.containsKey(tmplName)) {
                    // take the name from the corresponding primary asp
                    aspName = t2NMap.get(tmplName);
                }
               
                newAsp.setName(aspName);
                List<AspField> fields = asp.getFields();
                for (AspField f : fields) {
                    newAsp.addField(f.getName(), f.getData(), f.getPrompt(), 
                            f.getPageTitle(), f.getPageRow(), f.getType(), f.getAttribs());
                }
                newAsp.addValue(s, valueListMap.get(s));
                asps.add(newAsp);
                valueListAdded = true;
            }
            

            // no value list found for this asp
            if (!valueListAdded) {
                // create one asp per list name of this template
                // if several list names exist and only a single morphId was found
                if (t2lMap.getCollection(tmplName).size() > 1 && split) {
                    List<SecondaryAspInfo> temp = new ArrayList<SecondaryAspInfo>();
                    for (Object obj : t2lMap.getCollection(tmplName)) {
                        SecondaryAspInfo newAsp = new SecondaryAspInfo(dcmType);
                        List<AspField> fields = asp.getFields();
                        for (AspField f : fields) {
                            newAsp.addField(f.getName(), f.getData(), f.getPrompt(), 
                                    f.getPageTitle(), f.getPageRow(), f.getType(), f.getAttribs());
                        }
                        String listName = (String)obj;
                        String aspName = asp.getName();
                        String knownName = null;
                        // Without an imposed known name, the first fglgroup name for the morph id
                        // is used, and a name equal to the template name is replaced by the list
                        // name of the current iteration.
                        if (secAspKnownName != null) knownName = secAspKnownName;
                        else knownName = getSecAspListNameByMorphId(conn, secAspMorphId);
                        if (knownName.equals(tmplName)) knownName = listName;
                        if (k2aMap.containsKey(knownName)) {
                            aspName = k2aMap.get(knownName);
                        } else if (t2NMap.containsKey(tmplName)) {
                            // take the name from the corresponding primary asp
                            aspName = t2NMap.get(tmplName);
                        }
                        newAsp.setKnownName(knownName);
                        newAsp.setName(aspName);
                        // These ASPs carry fields but no value lists; they are gathered first and
                        // then appended together.
                        temp.add(newAsp);
                    }
                    asps.addAll(temp);
                } else {
                    String aspName = asp.getName();
                    String knownName = null;
                    if (secAspKnownName != null) knownName = secAspKnownName;
                    else knownName = getSecAspListNameByMorphId(conn, secAspMorphId);
                    
                    // With no split, the loaded ASP itself is added, and a known name equal to the
                    // template name becomes the template's first collected list name.
                    if (knownName.equals(tmplName)) { knownName = (String)t2lMap.getCollection(tmplName).iterator().next(); }
                    
                    // Only k2aMap is checked here, so without a match the name read from the dd
                    // table remains.
                    if (k2aMap.containsKey(knownName)) {
                        aspName = k2aMap.get(knownName);
                    }
                    asp.setKnownName(knownName);
                    asp.setName(aspName);
                    asps.add(asp);
                }
            }
            
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    

    /**
     * Returns every fglgroup name under the morph id, including lists that have no value rows; the
     * caller is free to modify the returned set.
     */
    private static Set<String> getAllSecAspValueListNames(Connection conn, int secAspMorphId) throws SQLException {
        Set<String> valueListNames = new HashSet<String>(4);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String valueListNameQuery = 
                "select name from fglgroup where morphId=?";
            stmt = JDBCHelper.prepareStatement(conn, valueListNameQuery,
                    Fgl4DbConstants.NO_IDENTITY_COLS);

            stmt.setInt(1, secAspMorphId);
            MigUtils.logStatement(CAT, valueListNameQuery, secAspMorphId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                valueListNames.add(rs.getString("name"));
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        return valueListNames;
    }


    /**
     * Returns the first physicalTableName that does not start with "dd__"; if all rows do, the
     * last row's table is returned, and with no rows it returns null. Rows dd__x and vals_5 give
     * vals_5.
     */
    private static String getSecAspPhysicalTableName(Connection conn, int secAspMorphId, String tmplName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String tableName = null;
            String query = "select physicalTableName, fieldName, " +
                    "       fieldType, attributes from morphology where morphId = ? ";

            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, secAspMorphId);
            
            MigUtils.logStatement(CAT, query, secAspMorphId);

             rs = stmt.executeQuery();
            while (rs.next()) {
                tableName = rs.getString("physicalTableName");
                // prefer a table that does not start with "dd__"
                if (!tableName.startsWith("dd__")) break;
            }

            if (tableName == null) {
                CAT.debug("Cannot find physical table name for secondary ASP: " + tmplName);
            }
            return tableName;
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    /**
     * Builds one SecondaryAspInfo per entry of aspNames, pairing each entry with aspMorphIds at
     * the same index, and appends it, after any ASPs split from its value lists, to asps.
     */
    private static void readSecAsps(
        Connection conn,
        String dcmType,
        List<SecondaryAspInfo> asps,
        Map<String, String> k2aMap,
        Map<String, String> aspListNameMap,
        Map<String, String> tn2lnMap,
        List<Integer> aspMorphIds,
        List<String> aspNames,
        Set<String> listNameSet,
        String SEP)
        throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        for (int i=0; i<aspNames.size(); i++ ) {
            String aspName = aspNames.get(i);
            String oldAspName = aspName;
            int aspMorphId = aspMorphIds.get(i);
            // An entry may carry its own morph id after SEP; the text after the separator's first
            // character is parsed, so with a one-character SEP "#", "Foo#12" gives name "Foo" and
            // morph id 12, which overrides the paired list value.
            int pos = aspName.indexOf(SEP);
            if (pos != -1) {
                aspMorphId = Integer.parseInt(aspName.substring(pos+1));
                aspName = aspName.substring(0, pos);
            }
            
            String tableName = null;
            SecondaryAspInfo asp = new SecondaryAspInfo(dcmType);
            // The known name is always looked up with the full entry, SEP part included, while the
            // display name lookups use the stripped name.
            if (tn2lnMap.containsKey(aspName)) {
                asp.setKnownName(aspListNameMap.get(oldAspName));
                asp.setName(tn2lnMap.get(aspName));
            } else {
                asp.setKnownName(aspListNameMap.get(oldAspName));
                // When the stripped name has no entry in tn2lnMap, the primary field for the known
                // name is used, and failing that, the stripped name.
                String aspName2 = k2aMap.get(asp.getKnownName());
                asp.setName(aspName2 != null ? aspName2 : aspName);

            }
            
            try {
                String query = "select physicalTableName, fieldName, " +
                    "fieldType, attributes from morphology where morphId=?";
                
                stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
                stmt.setInt(1, aspMorphId);
                
                MigUtils.logStatement(CAT, query, aspMorphId);
                
                rs = stmt.executeQuery();
                
                if (rs.next()) {
                    tableName = rs.getString("physicalTableName");
                } else {
                    CAT.debug("Cannot find physical table name for secondary ASP: " + aspName);
                    // The continue skips this entry without adding an ASP; the finally block still
                    // closes the statement.
                    continue;
                }
            } finally {
                JDBCHelper.cleanUp(stmt, rs);
            }
            
            int ddGroupId;
            
            try {
                int ddMorphId = Fgl4SysInfo.getMorphId(conn, "ASP_dd");
                    
                
                // The ASP_dd morph id is put into the SQL text, while the dd group name is bound.
                String query = "select groupId from fglgroup where morphId="+ddMorphId+" and name=?";
                stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
                
                String aspDD = aspName + "_dd";
                stmt.setString(1, aspDD);
                
                MigUtils.logStatement(CAT, query, aspDD);
                rs = stmt.executeQuery();
                        
                if (rs.next()) {
                    ddGroupId = rs.getInt("groupId");
                } else {
                    CAT.debug("Cannot find dd group id for secondary ASP: " + aspName);
                    continue;
                }
            } finally {
                JDBCHelper.cleanUp(stmt, rs);
            }
            
            // This path always reads fields from the standard ASP_dd table.
            String ddTable = Fgl4SysInfo.getPhysicalTableName(conn, "ASP_dd", ".dd");
            
            // The buffer starts with groupId_, gets one column per field from loadSecAspStruct,
            // and then its FROM and WHERE from loadValueLists, so these calls must run in this
            // order.
            StringBuffer valueQuery = new StringBuffer("select groupId_");
            
            loadSecAspStruct(conn, aspName, asp, ddGroupId, ddTable, valueQuery);
            
            assert (tableName.contains(String.valueOf(aspMorphId))) :
                "Table name " + tableName +  " inconsistent with asp morph id " + aspMorphId;
            
            // If no row has a groupId_ above the dd group id, the filter is dropped and every row
            // of the table is read.
            boolean useDdGroupId = true;
            
            try {
                String countQuery = "select count(*) from " + tableName +
                    " where groupId_ > " + ddGroupId;
                
                stmt = JDBCHelper.prepareStatement(conn, countQuery.toString(),
                        Fgl4DbConstants.NO_IDENTITY_COLS);
    
                MigUtils.logStatement(CAT, countQuery);
                rs = stmt.executeQuery();
    
                int cnt = 0;
                if (rs.next()) 
                    cnt = rs.getInt(1);
                
                if (cnt == 0) 
                    useDdGroupId = false;
                
            } finally {
                JDBCHelper.cleanUp(stmt, rs);
            }        
            
            loadValueLists(conn, dcmType, asps, listNameSet, tableName, asp, ddGroupId, valueQuery, useDdGroupId);
            
            // The base ASP is added after any ASPs that loadValueLists split off for other lists.
            asps.add(asp);
        }
    }
    

    /**
     * Loads field definitions like loadSecAspStruct2, but drops deType 12 as well, does not mask,
     * and appends an escaped column per kept field to valueQuery.
     */
    private static void loadSecAspStruct(Connection conn, String aspName, 
            SecondaryAspInfo asp, int ddGroupId, String ddTable, StringBuffer valueQuery) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = "select deFieldName, dePrompt, deTableName, deType, deAttribs, deData from " 
                + ddTable
                + " where groupId_=? order by id_";
            
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, ddGroupId);
            MigUtils.logStatement(CAT, query, ddGroupId);
            rs = stmt.executeQuery();
    
            while (rs.next()) {
                int type = rs.getInt("deType");
    
                String fldName = rs.getString("deFieldName");
                switch (type) {
                case 9:
                    // FUNCTION fields are logged and not added to the asp
                {
                    TransformationException e = new TransformationException("Secondary ASP does not support FUNCTION: " + aspName + "." + fldName);
                    CAT.log("secondaryAspUnsupportedFunction", aspName + "." + fldName, e);
                    
                    break;
                }
                 
                case 10:
                case 11:
                case 12:
                case 13:
                     // these field types are not added to the asp
                break;
    
                default: {
                    asp.addField(
                        fldName, // "deFieldName",
                        rs.getString("deData"), //  "deData",
                        rs.getString("dePrompt"),
                        null,
                        0,
                        type, // "deType",
                        rs.getInt("deAttribs") // "deAttribs"
                        );
    
                    // SGServicesID has alias SGServiceID
                    if (fldName.equals("SGServicesID")) fldName = "SGServiceID";
        
                    valueQuery.append(", ").append(MigUtils.escapeColumnName(conn, fldName));    
                    break;
                }
                }
    
                if ((asp.getName() == null) || (asp.getName().equals(""))) {
                    asp.setName(rs.getString("deTableName"));
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    

    /**
     * Completes and runs the value query, groups rows into lists named from fglgroup, and either
     * attaches them to asp or splits them into separate ASPs.
     */
    private static void loadValueLists(Connection conn, String dcmType, List<SecondaryAspInfo> asps,
            Set<String> listNameSet, String tableName, SecondaryAspInfo asp, int ddGroupId,
            StringBuffer valueQuery, boolean useDdGroupId) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            valueQuery.append(" from ").append(tableName);
            if (useDdGroupId) {
                valueQuery.append(" where groupId_ > ").append(ddGroupId);
            }
            
            stmt = JDBCHelper.prepareStatement(conn, valueQuery.toString(),
                    Fgl4DbConstants.NO_IDENTITY_COLS);

            Map<String, AspValueList> valueListMap = new HashMap<String, AspValueList>(4);
            MigUtils.logStatement(CAT, valueQuery.toString());

            rs = stmt.executeQuery();

            int groupId = -1;
            AspValueList valueList = null;
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {

                int nextGroupId = rs.getInt("groupId_");

                assert (nextGroupId >= 0) : "Invalid group id for ASP value list";

                // A new list starts whenever groupId_ differs from the previous row's; the list is
                // then stored under its fglgroup name.
                if (groupId != nextGroupId) {
                    valueList = new AspValueList();

                    PreparedStatement valueListStmt = null;
                    ResultSet valueListRs = null;
                    String valueListName;
                    try {
                        String valueListNameQuery = "select name from fglgroup where groupId=?";

                        valueListStmt = JDBCHelper.prepareStatement(conn, valueListNameQuery,
                                Fgl4DbConstants.NO_IDENTITY_COLS);

                        valueListStmt.setInt(1, nextGroupId);

                        MigUtils.logStatement(CAT, valueListNameQuery, nextGroupId);

                        valueListRs = valueListStmt.executeQuery();
                        if (valueListRs.next()) {
                            valueListName = valueListRs.getString("name");
                        } else {
                            TransformationException e = new TransformationException("Value list " + nextGroupId
                                    + " has no name");
                            CAT.log("valueListWithoutName", String
                                    .valueOf(nextGroupId), e);

                            // Fallback name used when fglgroup has no row for the group id, e.g.
                            // "ValueList 42".
                            valueListName = "ValueList " + nextGroupId;
                        }
                    } finally {
                        JDBCHelper.cleanUp(valueListStmt, valueListRs);
                    }
                    valueListMap.put(valueListName, valueList);
                    groupId = nextGroupId;
                }

                assert (valueList != null) : "Uninitialized value list!";

                Properties value = new Properties();

                // Starts at 2 to skip groupId_; each remaining column becomes a property named as
                // the database reports it.
                for (int col = 2; col <= metaData.getColumnCount(); col++) {
                    value.setProperty(metaData.getColumnName(col), String.valueOf(rs.getObject(col)));
                }
                valueList.add(value);
            }

            // map secondary ASP to value lists
            if (valueListMap.keySet().size() > 1) {
                for (String s : valueListMap.keySet()) {
                    // skip template value lists of Oracle and TransactionPlayer
                    if ((dcmType.equals("Oracle")) ?
                            s.endsWith("_template") :
                        ((dcmType.equals("TransactionPlayer")) ? s.endsWith("_Tplte") : false)
                    ) {
                        continue;
                    }
                    // A null listNameSet means no filtering; otherwise only listed names are kept.
                    if ((listNameSet != null)
                            && (!listNameSet.contains(s))) continue;
                    // The list named like the ASP's known name stays on asp; every other list goes
                    // to a copy with the same name and fields.
                    if (!s.equals(asp.getKnownName())) {
                        SecondaryAspInfo newAsp = new SecondaryAspInfo(dcmType);
                        newAsp.setKnownName(s);
                        newAsp.setName(asp.getName());
                        List<AspField> fields = asp.getFields();
                        for (AspField f : fields) {
                            newAsp.addField(f.getName(), f.getData(), f.getPrompt(), 
                                    f.getPageTitle(), f.getPageRow(), f.getType(), f.getAttribs());
                        }
                        newAsp.addValue(s, valueListMap.get(s));
                        asps.add(newAsp);
                    } else {
                        asp.addValue(s, valueListMap.get(s));
                    }
                }
            } else {
                for (String s : valueListMap.keySet()) {
                    asp.addValue(s, valueListMap.get(s));
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    

	public SecondaryAspInfo(String dcmType) {
		mDcmType = dcmType;
	}

	/**
	 * Value lists keyed by list name in a HashMap, so their order in the XML is not fixed.
	 */
	Map<String, AspValueList> mValues = new HashMap<String, AspValueList>(4);
	private String mKnownName;
	private String mDcmType;

	public String getDcmType() {
		return mDcmType;
	}

	public Map<String, AspValueList> getValues() {
		// Callers get a read-only view; changes go through addValue.
		return Collections.unmodifiableMap(mValues);
	}

	public void addValue(String name, AspValueList valueList) {
		// Adding a list under a name that already exists replaces the earlier list.
		mValues.put(name, valueList);
	}

	public String getKnownName() {
		return mKnownName;
	}

	void setKnownName(String knownName) {
		this.mKnownName = knownName;
	}

	/**
	 * Appends an asp element to aspsElement, or makes it the document root when aspsElement is
	 * null, then writes the structure before the values so the children appear in that order.
	 */
	public void toXML(Document doc, Element aspsElement) {
		Element aspElement = doc.createElement("asp");
		if ( aspsElement != null ) {
			aspsElement.appendChild(aspElement);
		} else {
			doc.appendChild(aspElement);
		}
		aspElement.setAttribute("name", getName());
		aspElement.setAttribute("knownName", getKnownName());
		aspElement.setAttribute("type", "list");
		appendStructure(doc, aspElement);
		appendValues(doc, aspElement);
	}

	/**
	 * Writes one valuelist element per list, with a row element per Properties and a value element
	 * per entry; an ASP without lists still gets one empty valuelist, so every asp element has at
	 * least one.
	 */
	private void appendValues(Document doc, Element aspElement) {
		Map<String, AspValueList> values = getValues();
		int cnt = 0;

		for (String valueListName : values.keySet()) {
			cnt++;
			Element valueListElement = doc.createElement("valuelist");
			aspElement.appendChild(valueListElement);
			AspValueList valueList = values.get(valueListName);
			for (Properties row : valueList) {
				Element rowElement = doc.createElement("row");
				valueListElement.appendChild(rowElement);
				for (Object key : row.keySet()) {
					Element valueElement = doc.createElement("value");
					rowElement.appendChild(valueElement);
					valueElement.setAttribute("name", String.valueOf(key));
					valueElement.setTextContent(String.valueOf(row.get(key)));
				}
			}
		}
		if (cnt == 0) {
			Element valueListElement = doc.createElement("valuelist");
			aspElement.appendChild(valueListElement);
		}
	}

}
