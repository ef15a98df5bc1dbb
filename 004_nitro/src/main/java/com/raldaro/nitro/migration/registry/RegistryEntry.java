/*
 * Holds one registry variable: its name, its current value, an optional default and cloned
 * default, and its context as domain, dcm, group, host and agent parts, where a "." part is stored
 * as null. Entries come from database rows via getRegistryEntries or from context strings.
 * getFullContext turns the parts back into the slash path that RegistryGroup uses to place the
 * entry in its tree. The three value fields together decide whether an entry counts as added,
 * deleted, modified or cloned, and whether its value is a list, a reference or a literal.
 */
package com.raldaro.nitro.migration.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.registry.RegistryGroup.GroupLevel;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

public class RegistryEntry {
	private final static LogCategory CAT = LogCategory.getInstance(RegistryEntry.class);
			
	/**
	 * Stored exactly as given, unlike the other context parts, and always the first segment of the
	 * full context.
	 */
	private String mDomain;
	private String mDcm;
	private String mGroup;
	private String mHost;
	private String mAgent;
	private String mName;
	private String mValue;
	private String mDefaultValue;
	/**
	 * Set only through setDefaultClonedValue; a non-null value makes the entry count as cloned and
	 * no longer as added.
	 */
	private String mClonedDefaultValue;
	
	/** Logic table names for the MorphName 'World'. */
	public final static String MORPHNAME_WORLD = "World";
	public final static String LOGIC_TABLE_BINDSTR = "BindStr";
	public final static String LOGIC_TABLE_BINDVARS = "BindVars";
	/** Loads registry bindvars entries from the registry database tables
	 * 'World::BindVars' and 'World::BindStr'. */
	public static Collection<RegistryEntry> getRegistryEntries(Connection conn) throws SQLException {
		
		Collection<RegistryEntry> registryEntries = new ArrayList<RegistryEntry>();
		// Logical table names are mapped to physical names through the connection, so the query
		// text can differ between databases.
		final String bindvarsTable = Fgl4SysInfo.getPhysicalTableName(conn, MORPHNAME_WORLD, LOGIC_TABLE_BINDVARS);
		final String bindstrTable = Fgl4SysInfo.getPhysicalTableName(conn, MORPHNAME_WORLD, LOGIC_TABLE_BINDSTR);
		
		// Each variable row joins the string row whose Tag is its TagID as text plus "[0]", e.g.
		// TagID 42 matches Tag "42[0]"; the Context column is later split on "/" into dcm, group,
		// host and agent.
		final String query = "select Variable, Domain, Context, str from " + bindvarsTable + " v inner join " + bindstrTable + " s " + 
		        				"on s.Tag=CONCAT(" + MigUtils.castToChar(conn, "v.TagID") + ", '[0]')";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
			MigUtils.logStatement(CAT, query);
			rs = stmt.executeQuery();
			while (rs.next()) {
				registryEntries.add(new RegistryEntry(
					rs.getString("Domain"),
					rs.getString("Context"),
					rs.getString("Variable"),
					rs.getString("str")));
			}
		} finally {
			// Runs after success and after an SQLException alike; the exception still reaches the
			// caller once statement and result set are released.
			JDBCHelper.cleanUp(stmt, rs);
		}
		
		return registryEntries;

	}
	
	
	/**
	 * A "." part marks an unused context level and becomes null, so getGroupLevel and
	 * getFullContext skip it.
	 */
	public RegistryEntry(String domain, String dcm, String group, String host, String agent, String name, String value) {
		mAgent = ".".equals(agent) ? null : agent;
		mDcm = ".".equals(dcm) ? null : dcm;
		mDomain = domain;
		mGroup = ".".equals(group) ? null : group;
		mHost = ".".equals(host) ? null : host;
		mName = name;
		mValue = value;
		mDefaultValue = null;
	}
	
	public RegistryEntry(String domain, String context, String name, String value) {
		// This context has no domain segment, so its first token is the dcm. StringTokenizer drops
		// empty tokens, so "a//b" gives dcm a and group b; an unused level must be written as "."
		// to keep later parts in place.
		StringTokenizer tokenizer = new StringTokenizer(context, "/");
		String dcm = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String group = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String host = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String agent = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

		mAgent = ".".equals(agent) ? null : agent;
		mDcm = ".".equals(dcm) ? null : dcm;
		mDomain = domain;
		mGroup = ".".equals(group) ? null : group;
		mHost = ".".equals(host) ? null : host;
		mName = name;
		mValue = value;
		mDefaultValue = null;
	}
	
	public RegistryEntry(String fullContext, String name, String value) {
		// Reads the format built by getFullContext: "WORLD/./G1" gives domain WORLD, dcm null and
		// group G1, and missing trailing parts stay null. The domain token is not mapped from "."
		// to null.
		StringTokenizer tokenizer = new StringTokenizer(fullContext, "/");
		String domain = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String dcm = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String group = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String host = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		String agent = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

		mAgent = ".".equals(agent) ? null : agent;
		mDcm = ".".equals(dcm) ? null : dcm;
		mDomain = domain;
		mGroup = ".".equals(group) ? null : group;
		mHost = ".".equals(host) ? null : host;
		mName = name;
		mValue = value;
		mDefaultValue = null;
	}
	
	public String getAgent() {
		return mAgent;
	}
	
	public String getDcm() {
		return mDcm;
	}
	
	public String getDomain() {
		return mDomain;
	}
	
	public String getGroup() {
		return mGroup;
	}
	
	public String getHost() {
		return mHost;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getValue() {
		return mValue;
	}
	
	/** @return whether the currently active value (value, else default value, else cloned default value) is a list */
	public boolean isListValue() {
		// The first non-null of value, default and cloned default decides, so an entry whose value
		// was removed is judged by its default.
		if (mValue != null)
			return isListValue(mValue);
		else if (mDefaultValue != null)
			return isListValue(mDefaultValue);
		else if (mClonedDefaultValue != null)
			return isListValue(mClonedDefaultValue);
		else
			return false;
	}
	
	
	public boolean isReferenceValue() {
		// Looks only at the current value; a list value such as "#WORLD::LIST.x#" has the same
		// markers but is excluded.
		if (mValue != null && !isListValue(mValue))
			return (mValue.startsWith("#WORLD::") || mValue.startsWith("#SERVICES::") || mValue.startsWith("#REPORTS::")) && mValue.endsWith("#");
		else
			return false;
	}
	
	public String getReferencedVariable() {
		// Takes the text between the first "::" and the closing "#": "#WORLD::Port#" gives indexOf
		// 6, start 8, result "Port".
		if (isReferenceValue())
			return mValue.substring(mValue.indexOf("::") + 2, mValue.length() - 1);
		else
			return null;
	}
	
	public static boolean isListValue(String value) {
		return (value.startsWith("#WORLD::LIST.") || value.startsWith("#SERVICES::LIST.") || value.startsWith("#REPORTS::LIST.")) && value.endsWith("#");
	}
	
	public String getDefaultValue() {
		return mDefaultValue;
	}
	
	public void setDefaultValue(String value) {
		mDefaultValue = value;
	}
	
	public boolean isPassword() {
		return mName.equalsIgnoreCase("password"); 
	}
	
	/** Indicates whether entry has been added */
	public boolean isAdded() {
		// With neither a default nor a cloned default there is no baseline to compare against, so
		// the entry counts as new.
		return mDefaultValue == null && mClonedDefaultValue == null;
	}

	/** Indicates whether entry has been deleted */
	public boolean isDeleted() {
		// The value was removed while a baseline exists; isModified and isModifiedFromClone both
		// return false in this case.
		return mValue == null && !isAdded();
	}

	/** Indicates whether entry has been modified from its default value */
	public boolean isModified() {
		return !isDeleted() && mDefaultValue != null && !mDefaultValue.equals(mValue);
	}
	
	public boolean isModifiedFromClone() {
		return !isDeleted() && mClonedDefaultValue != null && !mClonedDefaultValue.equals(mValue);
	}
	
	public String getFullContext() {
		return getFullContext(mDomain, mDcm, mGroup, mHost, mAgent);
	}
	
	public GroupLevel getGroupLevel() {
		// The deepest non-null part wins, e.g. host set and agent null gives HOST_LEVEL even when
		// dcm and group are null.
		if (mAgent != null)
			return GroupLevel.AGENT_LEVEL;
		else if (mHost != null)
			return GroupLevel.HOST_LEVEL;
		else if (mGroup != null)
			return GroupLevel.GROUP_LEVEL;
		else if (mDcm != null)
			return GroupLevel.DCM_LEVEL;
		else if (mDomain != null)
			return GroupLevel.DOMAIN_LEVEL;
		else
			return GroupLevel.GLOBAL_LEVEL;
	}
	
	/** @return full context of entry, plus name. */
	public String getFullReference() {
		// E.g. context "WORLD/./G1" and name "Port" give "WORLD/./G1:Port".
		return getReference(getFullContext(), getName());
	}

	public static String getReference(String context, String name) {
		return context + ':' + name;
	}
	
	public String getClonedDefaultValue() {
		return mClonedDefaultValue;
	}
	
	public void setDefaultClonedValue(String value) {
		mClonedDefaultValue = value;
	}
	
	public static String getFullContext(String domain, String dcm, String group, String host, String agent) {
		// Placeholders for null parts collect in moreContext and are written only once a later
		// part is present, so trailing placeholders are dropped: ("WORLD", null, "G1", null, null)
		// gives "WORLD/./G1", and all parts null gives "WORLD".
		StringBuffer context = new StringBuffer(domain);
		StringBuffer moreContext = new StringBuffer();
		if (dcm != null)
			context.append('/').append(dcm);
		else
			moreContext.append("/.");
		if (group != null) {
			context.append(moreContext).append('/').append(group);
			// Reset after use so the placeholders already written are not repeated before the next
			// part.
			moreContext = new StringBuffer();
		}
		else
			moreContext.append("/.");
		if (host != null) {
			context.append(moreContext).append('/').append(host);
			moreContext = new StringBuffer();
		}
		else
			moreContext.append("/.");
		if (agent != null)
			context.append(moreContext).append('/').append(agent);
		return context.toString();
	}

	public boolean isCloned() {
	    return mClonedDefaultValue != null;
	}
	
	/** @return value if entry is neither a list nor a reference otherwise null
	 */
	public String getLiteralValue() {
		// isListValue() here also considers the defaults, while isReferenceValue() considers only
		// the current value.
		if (isListValue() || isReferenceValue())
			return null;
		else
			return mValue;
	}
}
