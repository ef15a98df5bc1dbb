/*
 * Represents one agent instance from the source server as a migration item, wrapping its
 * AgentInstance record and resolving its host and DCM through the owning Fgl4Server on each call.
 * The agent counts as migrated once the unique id of its topology object is set:
 * createAgentTopology finds or creates that object, setF4AgentUniqueId records the id and persists
 * the item, and later getAgentId and getF4AgentObj read the object back from the topology service.
 * Status text combines the config state, based on that id, a transient status and
 * AgentMigrationAction readiness, with one line per data span. getEncodedPrimaryAsp loads the
 * agent's primary ASP, merges OPTION fields with the DCM template and runs the root DCM's
 * monitoring-policy stylesheet over the XML.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.asp.AspField;
import com.raldaro.nitro.migration.asp.PrimaryAspInfo;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.migration.action.AgentMigrationAction;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class Fgl4AgentInstance extends AbstractFgl4MigrationItem {
	private static final LogCategory CAT = LogCategory.getInstance(Fgl4AgentInstance.class);

	private Fgl4Server
		mServer;

	private AgentInstance mAgentInstanceInfo;
	/**
	 * Unique id of the agent's topology object; any non-null value makes isMigrationCompleted
	 * true.
	 */
	private String mF4AgentUniqueId;

	private transient PrimaryAspInfo mPrimaryAsp = null;
	/**
	 * Free status text set from outside, shown by appendConfigMigrationStatus next to or instead
	 * of the computed state.
	 */
	private String mTransientConfigMigrationStatus = null;

	/**
	 * Data spans of this agent; getDataSpans and both getSubItems hand out this same set, not a
	 * copy.
	 */
	private Set<Fgl4AgentDataSpan> mDataSpans = (new HashSet<>(4));


	/**
	 * Orders agents by host name, then by agent instance name; both agents must resolve a host
	 * through their server.
	 */
	public static class AgentInstanceComparator implements
		Comparator<Fgl4AgentInstance> {
		public int compare(Fgl4AgentInstance agent1, Fgl4AgentInstance agent2) {
			int result = agent1.getHost().getHostName().
				compareTo(agent2.getHost().getHostName());
			if ( 0 == result ) {
				return agent1.getAgentInstanceName().compareTo(agent2.getAgentInstanceName());
			}
			return result;
		}
	}

	/**
	 * Leaves server and agent info null; setServer is what later attaches a server and re-links
	 * the data spans.
	 */
	private Fgl4AgentInstance() {
	}

	public Fgl4AgentInstance(Fgl4Server server, AgentInstance agentInstanceInfo) {
		mServer = server;
		mAgentInstanceInfo = agentInstanceInfo;
	}

	/**
	 * A non-null id passed here marks the agent as already migrated, since completion only checks
	 * that field.
	 */
	public Fgl4AgentInstance(Fgl4Server server, AgentInstance agentInstanceInfo, String f4AgentUniqueId) {
		this (server, agentInstanceInfo);
		mF4AgentUniqueId = f4AgentUniqueId;
	}

	public Fgl4Server getServer() {
		return mServer;
	}

	public Set<Fgl4AgentDataSpan> getDataSpans() {
		return mDataSpans;
	}

	public void setDataSpans(Set<Fgl4AgentDataSpan> dataSpans) {
		mDataSpans = dataSpans;
	}

	/**
	 * Produces two tab-indented lines, e.g. "\n\tconfig: ready for migration\n\tdata: not ready
	 * for migration".
	 */
	public String getMigrationStatus() {
		StringBuffer buf = new StringBuffer("\n\tconfig: ");
		appendConfigMigrationStatus(buf);

		buf.append("\n\tdata: ");
		appendDataMigrationStatus(buf);
		return buf.toString();
	}

	public String getItemName() {
		return "agent:" + getAgentInstanceName();
	}

	@Override
	public void dumpAllLogs(PrintStream os) {
		if (getMigrationLogEntries().size() > 0) {
			os.println("All task logs: ");
			for (Fgl4MigrationLogEntry logEntry : getAllMigrationLogEntries()) {
				logEntry.dump(os);
				os.println("\n------\n");
			}
		} else {
			os.println("No task submitted");
		}
	}

	@Override
	public void dumpLatestLog(PrintStream os) {
		if (getMigrationLogEntries().size() > 0) {
			os.println("Latest task logs: ");
			Fgl4MigrationLogEntry logEntry = getAllMigrationLogEntries().get(0);
			logEntry.dump(os);
		} else {
			os.println("No task submitted");
		}
	}

	/**
	 * Data spans are listed only once config migration is complete, each as "\t<name>:
	 * <status>\n"; otherwise a single fixed phrase without a trailing newline.
	 */
	private void appendDataMigrationStatus(StringBuffer buf) {
		if(isMigrationCompleted() ) {
			buf.append("ready for migration\n");
			for (Fgl4AgentDataSpan ads : getDataSpans() ) {
				buf.append("\t").append(ads.getDataSpanName()).append(": ").append(ads.getMigrationStatus()).append("\n");
			}
		}
		else {
			buf.append("not ready for migration");
		}
	}

	/**
	 * Cases are tried in order: completed (transient status in parentheses if set), transient
	 * status with a hint when not ready, plain readiness, or a hint naming the root DCM to migrate
	 * first.
	 */
	private void appendConfigMigrationStatus(StringBuffer buf) {
		if (isMigrationCompleted()) {
			buf.append("migration completed");
			if (mTransientConfigMigrationStatus != null) {
				buf.append("(").append(mTransientConfigMigrationStatus).append(")");
			}
		}
		else if (mTransientConfigMigrationStatus != null) {
			buf.append(mTransientConfigMigrationStatus);
			if (!AgentMigrationAction.isReady(this)) {
				buf.append("(not ready, please migrate ").append(getRootDcm()).append(" first)");
			}
		}
		else if (AgentMigrationAction.isReady(this) ) {
			buf.append("ready for migration");
		}
		else {
			buf.append("not ready, please migrate ").append(getRootDcm()).append(" first");
		}
	}

	public void setTransientConfigMigrationStatus(String status) {
		mTransientConfigMigrationStatus = status;
	}

	/**
	 * Re-points every data span's back-reference to this instance, so the spans must already be in
	 * mDataSpans when this is called.
	 */
	void setServer(Fgl4Server server) {
		mServer = server;
		for ( Fgl4AgentDataSpan ads : getDataSpans() ) {
			ads.setAgentInstance(this);
		}
	}

	/**
	 * Null before migration; afterwards the "agentID" attribute of the stored topology object,
	 * converted with String.valueOf.
	 */
	public String getAgentId() {
		if(!isMigrationCompleted() ) {
			return null;
		}
		TopologyObject agentObj = getTopologyService().getObject(mF4AgentUniqueId);
		return String.valueOf(agentObj.get("agentID") );
	}

	/**
	 * Searches, as of now, for an agent object whose agentID matches; the first match is reused,
	 * otherwise a new one is filled with id, name hint, plugin name, host reference and host name
	 * and committed with endUpdate. Example: agentId 42 is stored as "42". The returned unique id
	 * is not kept here; setF4AgentUniqueId records it.
	 */
	public String createAgentTopology(int agentId) throws Fgl4MigrationException {
		// get the hostObj first
		TopologyObject hostObj = getHost().getHostObj(true);

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// get the agent type
		TopologyType agentType = getTopologyService().
			getType(getDcm().getF5AgentTopologyType());
		assert(agentType != null);

		// find the agent, or create it if it doesn't exist yet
		TopologyObject agentObj = getTopologyService().getObjectShell(agentType);
		agentObj.set("agentID", String.valueOf(agentId));
		Collection<TopologyObject> c = getTopologyService().
			findObjectsByExample(agentObj, timestamp);
		if (c.isEmpty() ) {
			agentObj = getTopologyService().createObject(agentType);
			agentObj.set("agentID", String.valueOf(agentId));
			agentObj.set("agentInstance", getF5AgentNameHint());
			agentObj.set("pluginName", getDcm().getF5AgentType());
			agentObj.set("host", hostObj);
			agentObj.set("hostName", hostObj.get("name"));
			agentObj = getTopologyService().endUpdate(agentObj);
		}
		else {
			agentObj = c.iterator().next();
		}
		return agentObj.getUniqueId();
	}

	/**
	 * The field changes before persisting, so a persistence failure throws with the new id already
	 * set in memory.
	 */
	public void setF4AgentUniqueId(String uniqueId) throws Fgl4MigrationException {
		mF4AgentUniqueId = uniqueId;
		getServer().persistMigrationItem(this);
	}


	public String getF4AgentUniqueId() {
		return mF4AgentUniqueId;
	}


	public TopologyObject getF4AgentObj() {
	        TopologyObject agentObj = null;
	        if (isMigrationCompleted()) {
	            agentObj = getTopologyService().getObject(mF4AgentUniqueId);
	        }
		return agentObj;
	}

	public boolean isMigrationCompleted() {
		return ( null != mF4AgentUniqueId );
	}

	public AgentInstance getAgentInstanceInfo() {
		return mAgentInstanceInfo;
	}

	public String getType() {
		return "agent";
	}

	public Fgl4Host getHost() {
		return mServer.getHostByF4Id(mAgentInstanceInfo.getHostId() );
	}

	public Fgl4Dcm getDcm() {
		return mServer.getDcm(mAgentInstanceInfo.getDcmName() );
	}

	public Fgl4Dcm getParentDcm() {
		return getDcm().getParentDcm();
	}

	public Fgl4Dcm getRootDcm() {
		return getDcm().getRootDcm();
	}

	public Collection<? extends Fgl4MigrationItem> getSubItems() {
		return mDataSpans;
	}

	public Collection<? extends Fgl4MigrationItem> getSubItems(String itemType) {
		// the item type is ignored; all data spans are returned
		return mDataSpans;
	}

	public void initializeAgent() {}

	@Override
	public void dumpState(PrintStream os) {
		super.dumpState(os);
		os.println("Agent name: " + mAgentInstanceInfo.getAgentInstanceName());
		os.println("DCM: " + mAgentInstanceInfo.getDcmName());
		os.println("  Host id: " + mAgentInstanceInfo.getHostId());
		os.println("  F4 group Id: " + mAgentInstanceInfo.getGroupId());
		os.println("  Status: " + mAgentInstanceInfo.getAgentStatus());
	}

	@Override
	public TopologyObject getF5TopologyObject() {
		return getF4AgentObj();
	}

	public int getHostId() {
		return mAgentInstanceInfo.getHostId();
	}

	public String getDcmName() {
		return mAgentInstanceInfo.getDcmName();
	}

	public String getAgentInstanceName() {
		return mAgentInstanceInfo.getAgentInstanceName();
	}

	/**
	 * Example: "db01@hostA" gives "db01"; a name without '@', or with '@' at index 0, is returned
	 * whole.
	 */
	public String getF5AgentNameHint() {
		// based on the current agent naming convention
		String agentInstanceName = getAgentInstanceName();
		int pos = agentInstanceName.indexOf('@');
		return pos > 0 ? agentInstanceName.substring(0, pos) : agentInstanceName;
	}

	/**
	 * The ASP is fetched before the OPTION fields are converted and only then turned into XML. The
	 * stylesheet is chosen by the root DCM's name, or this DCM's name when there is no root, plus
	 * the DCM version.
	 */
	public String getEncodedPrimaryAsp() throws ParserConfigurationException, IOException, SQLException {
		fetchAspInfo();
		Document doc = getEmptyDocument();
		convertPrimaryAspOptionFields(mPrimaryAsp);
		mPrimaryAsp.toXml(doc, null);

		File xslt = getF4MigrationService().getMonitoringPolicyTransformation
			(getDcm().getRootDcm() != null ? getDcm().getRootDcm().getDcmName( ) : getDcmName( ),
			 getDcm().getVersion() );
		return MigUtils.getString(transformMonitoringPolicies(getAgentInstanceName(), doc, xslt));
	}

	/**
	 * Template fields from the DCM are keyed by name; for each OPTION field the agent's value
	 * moves into paramSelect and its data is replaced by the same-named template field's data, so
	 * every OPTION name must exist in the template.
	 */
	private void convertPrimaryAspOptionFields(PrimaryAspInfo primaryAsp) throws SQLException, ParserConfigurationException {
		Fgl4Dcm dcm = getDcm();
		PrimaryAspInfo aspTmpl = dcm.getPrimaryAsp();
		HashMap<String, AspField> aspFieldMap = new HashMap<String, AspField>(4);
		for(AspField fld: aspTmpl.getFields() ) {
			aspFieldMap.put(fld.getName(), fld);
		}
		List<AspField> aspFields = primaryAsp.getFields();
		for(AspField fld: aspFields ) {
			if (fld.getTypeName().equals("OPTION") ) {
				fld.setParamSelect(fld.getData() );
				AspField tmplFld = aspFieldMap.get(fld.getName() );
				fld.setData(tmplFld.getData() );
			}
		}
	}

	/**
	 * Unlike the DCM's cached variant, this queries again on every call and overwrites
	 * mPrimaryAsp; the connection is released in finally even when the query throws.
	 */
	private synchronized void fetchAspInfo() throws SQLException {
		Connection conn = getServer().getConnection();
		try {
			mPrimaryAsp = PrimaryAspInfo.getPrimaryAsp(conn, mAgentInstanceInfo, false);
		}
		finally {
			JDBCHelper.cleanUp(conn);
		}
	}


}
