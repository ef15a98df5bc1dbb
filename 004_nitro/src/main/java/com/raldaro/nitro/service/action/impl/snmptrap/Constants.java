package com.raldaro.nitro.service.action.impl.snmptrap;

/**
 * Holds the default trap identity offered by SNMPTrapAction; the OIDs are dotted-decimal strings
 * parsed later by the SNMP4J OID class.
 */
public class Constants {

	/**
	 * Enterprise OID used by FG alert MIB - 1.3.6.1.4.1.7572.1.4
	 */
	public static final String ENTERPRISE_OID = "1.3.6.1.4.1.7572.1.4";

	/**
	 * Enterprise 1.3.6.1.4.1.7572.1 fgalerttrap(60)
	 */
	public static final int FGALERTTRAP_TYPE = 60;

	/**
	 * Variable message OID of type DisplayString 1.3.6.1.4.1.7572.1.4.1.
	 * 
	 * A DisplayString value can be at most 255 chars.
	 */
	public static final String AGENT_MESSAGE_OID = "1.3.6.1.4.1.7572.1.4.1";

}
