package com.raldaro.nitro.service.ha;

/**
 * An HAMembershipUpdateListener that ignores every change; subclasses override the ones they
 * handle.
 */
public class HAMembershipUpdateListenerAdapter implements HAMembershipUpdateListener {

	public void promotedToPrimaryServer() {
	}

	public void demotedToBackupServer() {
	}

	public void electedPrimaryServerDuringMerge() {
	}

	public void databaseConnectionRestored() {
	}
}
