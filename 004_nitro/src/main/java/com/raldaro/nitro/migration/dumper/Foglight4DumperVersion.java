package com.raldaro.nitro.migration.dumper;

/**
 * Version labels of the Foglight 4 configuration dump format.
 */
public class Foglight4DumperVersion {
	
	/**
	 * Version labels; RC1 is a suffix, not a full version.
	 */
	public static final String PRERELEASE = "0.9";
	public static final String VERSION1 = "1.0";
	public static final String RC1 = ".RC1";
	
	/**
	 * The dump format currently reports the prerelease label, "0.9".
	 */
	public static final String CURRENT_VERSION = PRERELEASE;
}
