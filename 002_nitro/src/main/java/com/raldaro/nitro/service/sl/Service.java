/*
 * Gives each application service a fixed integer code, read through value(). The codes run from 1
 * to 35 in declaration order.
 */
package com.raldaro.nitro.service.sl;

/**
 * Nitro application services.
 */
public enum Service {

	AUDITING(1),
	CARTRIDGE(2),
	CONFIG(3),
	DERIVATION(4),
	PERSISTENCE_CONFIG(5),
	REGISTRY(6),
	REPORTING(7),
	RULE(8),
	SCHEDULE(9),
	SCRIPTING(10),
	THRESHOLD(11),
	DATA_COLLECTION_MANAGER(12),
	DYNAMIC_MODEL(13),
	TOPOLOGY(14),
	DATA(15),
	UIQUERY(16),
	ALARM(17),
	SECURITY(18),
	QUERY(19),
	AGENT(20),
	PERSISTENCE(21),
	AGENT_ADAPTER(22),
	AGENT_BLACKOUT(23),
	AGENT_PROPERTY(24),
	ACTION(25),
	SUPPORT_BUNDLE(26),
	LICENSE(27),
	REMOTE_AGENT_MANAGEMENT(28),
	BASELINE_CONFIG(29),
	TASKMANAGER(30),
	INSTALLER_REPOSITORY(31),
	EMAIL(32),
	TASK_SCHEDULER(33),
	HA_MEMBERSHIP(34),
	TOPOLOGY_BLACKOUT(35),
	;

	/**
	 * The code is stored explicitly rather than taken from ordinal(), so reordering the constants
	 * leaves each code unchanged.
	 */
	private final int value;
	private Service(int value) { this.value = value; }
	
	public int value() { return value; }

}
