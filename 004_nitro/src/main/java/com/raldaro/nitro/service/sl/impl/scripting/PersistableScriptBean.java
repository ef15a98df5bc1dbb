/*
 * Adapts a PersistableScript to the EntityInfo and VersionInfo views. It forwards the id, name and
 * version id to the wrapped script on every call, so the values always reflect the script's
 * current state.
 */
package com.raldaro.nitro.service.sl.impl.scripting;

import com.raldaro.nitro.service.scripting.PersistableScript;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

public class PersistableScriptBean implements EntityInfo, VersionInfo{

	private PersistableScript mScript;
	
	public PersistableScriptBean (PersistableScript script){
		mScript = script;
	}
	
	public String getId() {
		return (mScript.getId());
	}

	public String getName() {
		return (mScript.getName());
	}

	public String getVersionID() {
		return (mScript.getVersionID());
	}
}
