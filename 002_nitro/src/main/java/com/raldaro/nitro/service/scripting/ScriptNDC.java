/*
 * Holds one context label and removes itself from the thread's stack.
 */
package com.raldaro.nitro.service.scripting;

public class ScriptNDC {
	private String mInfo;
	
	public ScriptNDC(String info) {
		mInfo = info;
	}
	public String getInfo() {
		return mInfo;
	}
	
	public void pop() {
		ScriptNdcUtils.pop(this);
	}
}
