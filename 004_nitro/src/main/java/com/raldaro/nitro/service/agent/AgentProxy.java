package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.spi.Agent;

import java.util.Date;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The <code>Agent</code> interception utility.
 */
public class AgentProxy implements AgentProxyMBean, MBeanRegistration {
	private static final LogCategory CAT = LogCategory.getInstance(AgentProxy.class);
	/**
	 * Key of the single property in the agent's adapter-specific ObjectName, in the proxy's
	 * domain.
	 */
	private static final String JMX_PROP_AGENT_ID = "agentId";

	/**
	 * Guards the MBean name and server fields, apart from the data collection state, which the
	 * object's own monitor guards.
	 */
	private final Object mRegistrationLock = new Object();
	/**
	 * The same object is registered as a second MBean in preRegister.
	 */
	private final Agent mAgent; // also the MBean implementation
	private final ObjectName mAdapter;

	private boolean mDataCollectionStarted;
	private long mDataCollectionStateChangeTimestamp;
	private ObjectName mAgentMBean;
	private MBeanServer mMBeanServer;

	AgentProxy(final Agent agent, final ObjectName adapter) {
		mAgent = agent;
		mAdapter = adapter;
	}

	/**
	 * Called only from synchronized methods, so the flag and timestamp change together.
	 */
	private void setDataCollectionStarted(final boolean dataCollectionStarted) {
		mDataCollectionStarted = dataCollectionStarted;
		mDataCollectionStateChangeTimestamp = System.currentTimeMillis();
	}

	@Override
	public synchronized boolean isDataCollectionStarted() {
		return mDataCollectionStarted;
	}

	@Override
	public synchronized Date getLastDataCollectionStateChangeTime() {
		return new Date(mDataCollectionStateChangeTimestamp);
	}

	@Override
	public ObjectName getAdapter() {
		return mAdapter;
	}

	@Override
	public String getAgentName() {
		return mAgent.getAgentName();
	}

	@Override
	public String getHostName() {
		return mAgent.getHostName();
	}

	@Override
	public int getCPUCount() {
		return mAgent.getCPUCount();
	}

	@Override
	public int getAgentID() {
		return mAgent.getAgentID();
	}

	/**
	 * Implements the signal processing portion of the agent life-cycle behavior. This method can raise
	 * <code>RuntimeException</code>'s that will need to be caught at the top level.
	 */
	@Override
	public synchronized void startDataCollection() {
		// The flag is set only if the agent call returns normally; an exception leaves the state
		// unchanged.
		mAgent.startDataCollection();
		setDataCollectionStarted(true);

		// log the state change
		CAT.log("dataCollectionStarted",
				new Object[] { mAgent.getHostName(), mAgent.getAgentName(), Integer.valueOf(mAgent.getAgentID()) });
	}

	/**
	 * Implements the signal processing portion of the agent life-cycle behavior. This method can raise
	 * <code>RuntimeException</code>'s that will need to be caught at the top level.
	 */
	@Override
	public synchronized void stopDataCollection() {
		mAgent.stopDataCollection();
		setDataCollectionStarted(false);

		// log the state change
		CAT.log("dataCollectionStopped",
				new Object[] { mAgent.getHostName(), mAgent.getAgentName(), Integer.valueOf(mAgent.getAgentID()) });
	}

	@Override
	public ObjectName getAdapterSpecificAgentMBean() {
		synchronized (mRegistrationLock) {
			return mAgentMBean;
		}
	}

	@Override
	public ObjectName preRegister(final MBeanServer server, final ObjectName name) throws Exception {
		synchronized (mRegistrationLock) {
			mMBeanServer = server;
			// Builds the name domain:agentId=<id>, for example agentId=42, from the domain of the
			// name the proxy is registering under.
			mAgentMBean = new ObjectName(name.getDomain(), JMX_PROP_AGENT_ID, String.valueOf(mAgent.getAgentID()));
			// The agent is registered before the proxy; if this throws, the proxy registration
			// fails too.
			mMBeanServer.registerMBean(mAgent, mAgentMBean);
		}
		// The name is returned unchanged, so the proxy keeps the name it was given.
		return name;
	}

	@Override
	public void postRegister(final Boolean registrationDone) {}

	@Override
	public void preDeregister() throws Exception {
		synchronized (mRegistrationLock) {
			// The agent MBean goes when the proxy does; an exception here blocks the proxy's
			// unregistration.
			mMBeanServer.unregisterMBean(mAgentMBean);
		}
	}

	@Override
	public void postDeregister() {}

}
