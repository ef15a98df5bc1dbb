/*
 * Represents one DCM from the source server as a migration item, wrapping its DcmInfo record.
 * Parent DCMs are resolved by name through the server; a DCM with a parent is a clone, and
 * getRootDcm walks up parents to the first DCM without one. Migration state lives in the topology
 * service: getDcmObj looks up an F4Dcm object by name and server object, optionally creating it,
 * and needs the parent's object to exist first. ASP definitions are loaded once from the server
 * database and cached, while agent type, adapter name and configs are looked up by the root DCM's
 * name.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.migration.asp.PrimaryAspInfo;
import com.raldaro.nitro.migration.asp.SecondaryAspInfo;
import com.raldaro.nitro.migration.common.DcmInfo;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.migration.action.DcmMigrationAction;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Fgl4Dcm extends AbstractFgl4MigrationItem {
	private Fgl4Server mServer;
	private DcmInfo mDcm;

	// lazy init these two members
	private transient PrimaryAspInfo mPrimaryAsp = null;
	/**
	 * Loaded together with mPrimaryAsp by fetchAspInfo and null until the first fetch.
	 */
	transient List<SecondaryAspInfo> mSecondaryAsps = null;


	private static final String F4DCM_TYPE = "F4Dcm";
	/**
	 * Free status text set from outside and shown by getMigrationStatus.
	 */
	private transient String mTransientMigrationStatus;

	public static class DcmNameComparator implements Comparator<Fgl4Dcm> {
		public int compare(Fgl4Dcm dcm1, Fgl4Dcm dcm2) {
			return dcm1.getDcmName().compareTo(dcm2.getDcmName());
		}
	}

	private Fgl4Dcm() {
	}

	public Fgl4Dcm(Fgl4Server server, DcmInfo dcm) {
		mServer = server;
		mDcm = dcm;
	}

	public Fgl4Server getServer() {
		return mServer;
	}

	void setServer(Fgl4Server server) {
		mServer = server;
	}

	public DcmInfo getDcm() {
		return mDcm;
	}

	public String getType() {
		return "dcm";
	}

	public Collection<Fgl4AgentInstance> getAgentInstances() {
		return mServer.getAgentsByDcm(getDcmName());
	}

	public Collection<? extends Fgl4MigrationItem> getSubItems() {
		// The sub-items are the agents the server maps to this DCM's name, wrapped read-only.
		return Collections.unmodifiableCollection(getAgentInstances());
	}

	/**
	 * Only the type "agent" yields items; any other type gets a new empty list, and a null type
	 * throws.
	 */
	public Collection<? extends Fgl4MigrationItem> getSubItems(String itemType) {
		if (itemType.equals("agent")) {
			return Collections.unmodifiableCollection(getAgentInstances());
		}
		else {
			return new ArrayList<Fgl4MigrationItem>();
		}
	}

	@Override
	public void dumpState(PrintStream os) {
		super.dumpState(os);
		os.println("Name: " + getDcmName());
		os.println("F5 agent type: " + getF5AgentType());
		os.println("  F4 id: " + mDcm.getId());
		os.println("  Version: " + mDcm.getVersion());
		// "(Parent DCM invalid)" is added when a parent name is recorded but the server knows no
		// DCM by that name.
		os.println("  Parent DCM: " + mDcm.getParentDcm() + ((getParentDcm() == null && mDcm.getParentDcm() != null) ? "(Parent DCM invalid)" : ""));
		os.println("  Root DCM: " + getRootDcmName());
		os.println("  Category: " + mDcm.getCategory());
		os.println("  Description: " + mDcm.getDescription());
		os.println("  Platform: " + mDcm.getPlatforms());
		os.println("  ASP: " + mDcm.getAspName());
		os.println("  Adapter: " + getAdapterName());
	}

	@Override
	public TopologyObject getF5TopologyObject() {
		return getDcmObj(false);
	}

	public String getDcmName() {
		return mDcm.getName();
	}

	public String getF5AgentType() {
		return getF4MigrationService().getF5AgentType(getRootDcmName());
	}

	private String getRootDcmName() {
		assert(getRootDcm() != null);
		return getRootDcm().getDcmName();
	}

	/**
	 * Example: an agent type "Xyz" gives "XyzAgent"; null when no agent type is mapped for the
	 * root DCM.
	 */
	public String getF5AgentTopologyType() {
		final String agentType = getF5AgentType();
		return (agentType == null ? null : agentType + "Agent");
	}

	public String getAdapterName() {
		return getF4MigrationService().getAdapterName(getRootDcmName());
	}


	public List<PersistableConfigModel> getConfigs() {
		return getF4MigrationService().getConfigurationService().getConfigs(getAdapterName(), getF5AgentType());
	}

	public String getEncodedPrimaryAsp() throws ParserConfigurationException, IOException, SQLException {
		fetchAspInfo();
		Document doc = getEmptyDocument();
		mPrimaryAsp.toXml(doc, null);
		return MigUtils.getString(doc);
	}

	public PrimaryAspInfo getPrimaryAsp() throws SQLException {
		fetchAspInfo();
		return mPrimaryAsp;
	}

	public List<SecondaryAspInfo> getSecondaryAsps() throws SQLException {
		fetchAspInfo();
		return mSecondaryAsps;
	}

	/**
	 * Queries only while mPrimaryAsp is null, so later calls return the cache. Both lists use one
	 * connection, and the secondary ASPs need the loaded primary; the connection is released in
	 * finally.
	 */
	private synchronized void fetchAspInfo() throws SQLException {
		if (mPrimaryAsp == null) {
			Connection conn = getServer().getConnection();
			try {
				mPrimaryAsp = PrimaryAspInfo.getPrimaryAsp(conn, getDcmName(), false);
				mSecondaryAsps = SecondaryAspInfo.getSecondaryAsps2(conn, getDcmName(), mPrimaryAsp, false);
			}
			finally {
				JDBCHelper.cleanUp(conn);
			}
		}
	}

	/**
	 * Every call runs a topology lookup without creating anything; an existing F4Dcm object means
	 * completed.
	 */
	public boolean isMigrationCompleted() {
		return getDcmObj(false) != null;
	}

	/**
	 * A clone whose parent has no object gets null even when create is true, so parents must be
	 * migrated first. The search matches name and server object as of now and returns the first
	 * hit; a new object also records the parent object, which is null for a root DCM.
	 */
	public TopologyObject getDcmObj(boolean create) {
		TopologyObject parentDcmObj = null;
		if (getParentDcm() != null) {
			parentDcmObj = getParentDcm().getDcmObj(false);
			if (parentDcmObj == null) {
				return null;
			}
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		TopologyType dcmType = getTopologyService().getType(F4DCM_TYPE);
		assert(dcmType != null);

		TopologyObject dcmObj = getTopologyService().getObjectShell(dcmType);
		dcmObj.set("name", getDcmName());
		dcmObj.set("f4Server", getServer().getServerObj());
		Collection<TopologyObject> c = getTopologyService().findObjectsByExample(dcmObj, timestamp);
		if (c.isEmpty() ) {
			if (create) {
				dcmObj = getTopologyService().createObject(dcmType);
				dcmObj.set("name", getDcmName());
				dcmObj.set("f4Server", getServer().getServerObj());
				dcmObj.set("parentDcm", parentDcmObj);
				return getTopologyService().endUpdate(dcmObj);
			}
			else {
				return null;
			}
		}
		else {
			return c.iterator().next();
		}
	}

	public Fgl4Dcm getParentDcm() {
		return ( mDcm.getParentDcm() != null ? getServer().getDcm(mDcm.getParentDcm() ) : null );
	}

	/**
	 * Recurses through getParentDcm until a DCM without a parent is reached; each step resolves
	 * the parent by name through the server.
	 */
	public Fgl4Dcm getRootDcm() {
		if ( !isClone() ) {
			return this;
		}
		else {
			return getParentDcm().getRootDcm();
		}
	}

	public boolean isClone() {
		return ( null != getParentDcm() );
	}

	/**
	 * The clone check comes first, so a clone never reports "migration completed" even if it has a
	 * topology object.
	 */
	public String getMigrationStatus() {
		StringBuffer buf = new StringBuffer();
		if (isClone() ) {
			buf.append("Cloned DCM cannot be migrated, but agent instances of cloned DCM can be migrated once the parent DCM is migrated");
		}
		else if (isMigrationCompleted()) {
			buf.append("migration completed");
			if (mTransientMigrationStatus != null) {
				buf.append("(").append(mTransientMigrationStatus).append(")");
			}
		}
		else if (mTransientMigrationStatus != null) {
			buf.append(mTransientMigrationStatus);
			if (!DcmMigrationAction.isReady(this)) {
				buf.append("(not ready, please install corresponding cartridge)");
			}
		}
		else if (DcmMigrationAction.isReady(this) ) {
			buf.append("ready for migration");
		}
		else {
			buf.append("not ready, please install corresponding cartridge");
		}
		return buf.toString();
	}

	public String getItemName() {
		return "dcm:" + getDcmName();
	}

	public void setTransientMigrationStatus(String transientMigrationStatus) {
		mTransientMigrationStatus = transientMigrationStatus;
	}

	/**
	 * Null when no baseline file is configured for this DCM name; parser, SAX and I/O errors are
	 * wrapped in Fgl4MigrationException.
	 */
	public Document getBaselineDocument() throws Fgl4MigrationException {
		final File baseline = getF4MigrationService().getMigrationBaseline(getDcmName());
		try {
			return (baseline != null ? XmlDiffHelper.getBaselineDoc(baseline) : null);
		}
		catch (ParserConfigurationException e) {
			throw new Fgl4MigrationException(e);
		}
		catch (SAXException e) {
			throw new Fgl4MigrationException(e);
		}
		catch (IOException e) {
			throw new Fgl4MigrationException(e);
		}
	}

	/**
	 * @return The version of the DCM, or if not available, the version of the Server.
	 */
	public String getVersion() {
		// A null or empty DCM version falls back to the server's version.
		final String version = mDcm.getVersion();
		return (version == null || version.length() == 0 ? getServer().getVersion() : version);
	}
}
