/*
 * Value identifying a remote location by host name and local id, and carrying a display name for
 * presentation.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.client.RemoteHome;

public final class RemoteAgentHome

	implements RemoteHome

{
	
	private final String mHostName;
	
	private final String mLocalId;
	
	private final String mDisplayName;


	
	public RemoteAgentHome(String hostName, String localId, String displayName)
	{
		// All three values are required, so every getter returns non-null and equals and hashCode
		// can dereference the fields without checks.
		if (hostName == null || localId == null || displayName == null)
		{
			throw new IllegalArgumentException("Null arguments are not allowed.");
		}
		mHostName = hostName;
		mLocalId = localId;
		mDisplayName = displayName;
	}
	
	
	
	
	public
	String
	getHostName()
	{
		return mHostName;
	}
	
	
	
	
	public
	String
	getLocalId()
	{
		return mLocalId;
	}
	
	
	
	
	public
	String
	getDisplayName()
	{
		return mDisplayName;
	}
	
	
	

	/*
	 * Equality is based on the host name and the local id only.
	 */
	@Override
	public
	boolean equals(
		Object o)
	{
		if (this == o)
		{
		     return true;
		}
		// Because the display name is ignored, two homes that differ only in display name compare
		// equal and collide in hash-based collections.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		RemoteAgentHome that = (RemoteAgentHome)o;
		return mHostName.equals(that.mHostName) && mLocalId.equals(that.mLocalId);
	}

	
	
	@Override
	public
	int hashCode()
	{
		// XOR of both hashes stays consistent with equals, since equal homes share both fields.
		// Swapping host and local id yields the same hash.
		return mHostName.hashCode() ^ mLocalId.hashCode();
	}
	
	
	
	
	@Override
	public
	String
	toString()
	{
		// Renders as host#localId, for example h1#42; the display name is left out.
		return mHostName + "#" + mLocalId;
	}
	
	
}
