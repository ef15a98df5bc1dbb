/*
 * Holds a script definition together with an optional scoping query text. The setter returns this
 * so calls can be chained, and the getters expose both values.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVerification;

public class ScriptVerificationImpl implements ScriptVerification {
	
	private ScriptDefinitionImpl mScriptDef;
	private String mScopingQueryText;
	
	public ScriptVerificationImpl(ScriptDefinitionImpl scriptDefinitionImpl) {
		this.mScriptDef = scriptDefinitionImpl;
	}
	
	@Override
	public ScriptVerification setScopingQueryText(String query) {
		mScopingQueryText = query;
		
		return this;
	}
	
	public String getScropingQueryText() {
		return mScopingQueryText;
	}
	
	public ScriptDefinitionImpl getScriptDefinition() {
		return mScriptDef;
	}
	
}
