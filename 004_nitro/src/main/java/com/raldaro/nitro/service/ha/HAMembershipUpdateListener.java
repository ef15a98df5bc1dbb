package com.raldaro.nitro.service.ha;

/**
 * Told by the HA membership service when this server's role in the cluster or its database
 * connection changes.
 */
public interface HAMembershipUpdateListener {

	/** This server has become the primary server. */
	void promotedToPrimaryServer();

	/** This server has become a backup server. */
	void demotedToBackupServer();

	/** This server was chosen as primary when partitions of the cluster merged. */
	void electedPrimaryServerDuringMerge();

	/** The connection to the database came back after it was lost. */
	void databaseConnectionRestored();
}
