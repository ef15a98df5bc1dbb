/*
 * Immutable value describing an operating system name and version, an architecture and a list of
 * locales.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlatformInfo {

	private final String mOSName;

	private final String mOSVersion;

	private final String mArchitecture;

	private final List<String> mLocales;

	public PlatformInfo(String OSName, String OSVersion, String architecture, List<String> locales) {
		super();
		this.mOSName = OSName;
		this.mOSVersion = OSVersion;
		this.mArchitecture = architecture;
		// Copying into a new list means later changes to the caller's list do not show here, and
		// the wrapper stops callers of getLocales from modifying it. A null locales list throws
		// NullPointerException here.
		this.mLocales = Collections.unmodifiableList(new ArrayList<String>(locales));
	}

	public String getOSName() {
		return mOSName;
	}

	public String getOSVersion() {
		return mOSVersion;
	}

	public String getArchitecture() {
		return mArchitecture;
	}

	public List<String> getLocales() {
		return mLocales;
	}

	@Override
	public String toString() {
		// Prints, for example, [os, 1.0, x86 [en]]; there is only a space, with no comma, before
		// the locale list.
		return "[" + mOSName + ", " + mOSVersion + ", " + mArchitecture + " " + mLocales + "]";
	}

}
