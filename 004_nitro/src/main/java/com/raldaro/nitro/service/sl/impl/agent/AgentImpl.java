/*
 * Agent view that combines an AgentInfo with flags passed in or set afterwards. Identity, host,
 * activity, health, adapter, type and version come from AgentInfo at call time. Property, blackout
 * and collection flags, the remote client id and tags are held in fields. The string id is the
 * AgentInfo's numeric id, matching the String.valueOf lookups in the callback service.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

import java.util.Set;

import javax.management.ObjectName;

/**
 * Implementation of a {@link Agent}
 */
public class AgentImpl implements Agent {

	/**
	 * Final; every AgentInfo-backed getter reads it on each call.
	 */
	private final AgentInfo agentInfo;
	/**
	 * Boolean wrappers, so a setter may store null, which the getters then return as is.
	 */
	private Boolean collectingData;
	private Boolean hasPrivateProperties;
	private Boolean typeHasProperties;
	private Boolean hasPropertiesError;
	/**
	 * Null until setRemoteClientId is called.
	 */
	private String remoteClientId;
	/**
	 * Null until setTags is called; the reference is stored and returned without copying.
	 */
	private Set<String> tags;
	private Boolean blackedOut;
	private String blackedOutMessage;

    /**
     * The primitive flags are autoboxed into the Boolean fields. collectingData always starts
     * FALSE whatever the AgentInfo says.
     */
    public AgentImpl(AgentInfo agentInfo, boolean hasPrivateProps, boolean typeHasProps, boolean hasPropertiesErr, boolean blackedOut, String blackedOutMsg) {
		this.agentInfo = agentInfo;
		this.collectingData = Boolean.FALSE;
		this.hasPrivateProperties = hasPrivateProps;
		this.typeHasProperties = typeHasProps;
		this.hasPropertiesError = hasPropertiesErr;
		this.blackedOut = blackedOut;
		this.blackedOutMessage = blackedOutMsg;
	}
	
	@Override
	public String getId() {
		// Numeric id turned to a string; for example agent id 42 gives "42".
		return String.valueOf(agentInfo.getAgentId());
	}		
	
	@Override
	public ObjectName getJmxName() {
		return agentInfo.getJmxName();
	}
	
	@Override
    public String getAgentNamespace() {
        return agentInfo.getAgentNamespace();
    }

    @Override
	public String getHostname() {
		return agentInfo.getHostName();
	}
	
	@Override
	public String getName() {
		return agentInfo.getSimpleName();
	}

	@Override
	public Boolean getIsActive() {
		return agentInfo.isActive();
	}

	@Override
	public Boolean getIsActivateable() {
		return agentInfo.isActivatable();
	}
	
    @Override
    public Boolean getIsCollectingData() {
        return collectingData;
    }

    public void setIsCollectingData(Boolean value) {
        collectingData = value;
    }
	
	@Override
	public Boolean getIsDeletable() {
		return agentInfo.isDeletable();
	}
	
	@Override
	public int getHealthState() {
		return agentInfo.getAgentHealthState();
	}

	/**
	 * The adapter's simple name, the same key AgentAdapterServiceImpl looks adapters up by. A null
	 * AdapterInfo throws NullPointerException.
	 */
	@Override
	public String getAdapterId() {
		return agentInfo.getAdapterInfo().getSimpleName();
	}
	
	@Override
	public String getTypeId() {
		return agentInfo.getAgentType();
	}

	/**
	 * Package-private, so only code in this package can change the flag after construction.
	 */
	void setHasPrivateProperties(Boolean val) {
	    hasPrivateProperties = val;
	}

	@Override
	public Boolean getHasPrivateProperties() {
		return hasPrivateProperties;
	}

	@Override
	public Boolean getTypeHasProperties() {
		return typeHasProperties;
	}

	void setTypeHasProperties(Boolean val) {
		typeHasProperties = val;
	}

	@Override
	public String getRemoteClientId() {		
		return remoteClientId;
	}
	
	public void setRemoteClientId(String clientId) {
		remoteClientId = clientId;
	}

    @Override
    public Boolean getSupportsLogFileAccess() {
        return agentInfo.isGetLogFilesSupported();
    }

    @Override
    public String getBuild() {
        return agentInfo.getAgentBuildId();
    }

    @Override
    public String getVersion() {
        return agentInfo.getAgentVersion();
    }
    
    @Override
    public Set<String> getTags() {
    	return tags;
    }
    
    @Override
    public void setTags(Set<String> tags) {
    	this.tags = tags;
    }

    /**
     * Built through the getters, so AgentInfo-backed values show their state at the time of the
     * call.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append( "[" );
        str.append( "id="+this.getId() );
        str.append( ",name="+this.getName() );
        str.append( ",jmxName="+this.getJmxName() );
        str.append( ",hostname="+this.getHostname() );
        str.append( ",remoteClietnId="+this.getRemoteClientId() );
        str.append( ",active="+this.getIsActive() );
        str.append( ",activeatable="+this.getIsActivateable() );
        str.append( ",collectingData="+this.getIsCollectingData() );
        str.append( ",deleteable="+this.getIsDeletable() );
        str.append( ",adapterId="+this.getAdapterId() );
        str.append( ",typeId="+this.getTypeId() );
        str.append( ",hasPrivateProperties="+this.getHasPrivateProperties() );
        str.append( ",typeHasProperties="+this.getTypeHasProperties() );
        str.append( ",isBlackedOut="+this.getIsBlackedOut() );
        str.append( ",blackedOutMessage="+this.getBlackedOutMessage() );
        str.append( "]" );
        return str.toString();
    }

	@Override
	public Boolean getHasPropertyError() {
		return hasPropertiesError;
	}

	@Override
	public Boolean getIsBlackedOut() {
		return blackedOut;
	}

	@Override
	public String getBlackedOutMessage() {
		return blackedOutMessage;
	}
}
