package com.raldaro.nitro.service.agent.spi;

/**
 * A representation of how to connect to a remote agent home  in the case where multiple workenvs exist
 * on a single physical host.
 */
public final class RemoteAgentHome {

    /**
     * The host name.  This can be a logical host name (e.g. DNS name),
     * physical host name (physical host name, not IP address), or a
     * virtual host name (e.g. cluster name).
     */
    private final String mHostName;

    /**
     * An identifier used to remote connect to a particular agent runtime.
     * This value is interpreted in a agent protocol-specific way.
     * For example if for agent protocol that uses SSH, the local ID
     * would be a path to the agent home, while for HTTPS it
     * would be a server alias id.
     */
    private final String mLocalId;

    /**
     * A name for this agent home - needed if a host has multiple.
     */
    private final String mDisplayName;

    /**
     * All three arguments are required; any null throws IllegalArgumentException before a field is
     * set, so the getters never return null.
     */
    public RemoteAgentHome(String pHostName, String pLocalId, String pDisplayName)
    {

        //null checks...
        if((pHostName == null || pLocalId == null) || (pDisplayName == null)) {
            throw new IllegalArgumentException("Null arguments are not allowed.");
        }

        mHostName = pHostName;
        mLocalId = pLocalId;
        mDisplayName = pDisplayName;

    }

    public String getHostName() {
        return mHostName;
    }

    public String getLocalId() {
        return mLocalId;
    }

    public String getDisplayName() {
		return mDisplayName;
	}


    /**
     * Identity is host name plus local id only; two homes differing only in display name are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if((o == null) || (getClass() != o.getClass()))
            return false;

        RemoteAgentHome that = (RemoteAgentHome) o;

        if(!mHostName.equals(that.mHostName))
            return false;
        if(!mLocalId.equals(that.mLocalId))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes keeps hashCode consistent with equals, which ignores the display
        // name. Swapping host and local id values gives the same hash.
        int result = mHostName.hashCode();
        result ^= mLocalId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Renders host and local id joined by '#', for example "hostA#/opt/agent"; the display
        // name is left out.
        return mHostName + '#' + mLocalId;
    }

}
