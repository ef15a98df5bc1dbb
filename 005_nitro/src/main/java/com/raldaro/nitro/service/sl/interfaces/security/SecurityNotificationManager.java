package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroSecurityService;

/**
 * Per-category listeners for security data changes. Listener methods are spelled "Listerner", and
 * callers have to use that spelling.
 */
public interface SecurityNotificationManager {
		
	public abstract void addDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener listener);

	/**
	 * Removal is keyed by the same category and listener pair used when adding.
	 */
	public abstract void removeDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener listener);

	/**
	 * Calls back to all dataListeners registered for the specified category to notify them of the supplied objId
	 * that has been added.
	 * 
	 * @param category
	 * @param objId
	 */
	public abstract void notifyDataAdded(NitroSecurityService.DataCategory category, String objId);

	/**
	 * Calls back to all dataListeners registered for the specified category to notify them of the supplied objId
	 * that has been modified.
	 * 
	 * @param category
	 * @param objId
	 */
	public abstract void notifyDataModified(NitroSecurityService.DataCategory category, String objId);

	/**
	 * Calls back to all dataListeners registered for the specified category to notify them of the supplied objId
	 * that has been removed.
	 * 
	 * @param category
	 * @param objId
	 */
	public abstract void notifyDataRemoved(NitroSecurityService.DataCategory category, String objId);

}
