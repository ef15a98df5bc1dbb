/*
 * Creates baseline profiles, untagged or with a given tag, and lists existing ones.
 */
package com.raldaro.nitro.extension.baseline;

import java.util.Collection;

public interface BaselineProfileStorage {
	
	BaselineProfile createBaselineProfile();
	
	BaselineProfile createBaselineProfile(String tag);
	
	Collection<BaselineProfile> listBaselineProfile();
}
