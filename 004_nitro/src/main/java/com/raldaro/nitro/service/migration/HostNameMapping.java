/*
 * Holds one pair of host names: an F4 full host name and its F5 host name. Both are set only by
 * the two-argument constructor.
 */
package com.raldaro.nitro.service.migration;

public class HostNameMapping {
	
	private String mF4FullHostName;
	private String mF5HostName;
	public HostNameMapping(){
		
	}
	public HostNameMapping(String f4HostName, String f5HostName) {
		mF4FullHostName = f4HostName;
		mF5HostName = f5HostName;
	}
	
	public String getF4FullHostName(){
		return mF4FullHostName;
	}
	public String getF5HostName(){
		return mF5HostName;
	}

}
