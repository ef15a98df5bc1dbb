/*
 * Resolves a localized text for a key with optional arguments through ActionSupport.getText, and
 * setArgs keeps its own copy of the argument array.
 */
package com.raldaro.nitro.admin.ui.xwork.action.jssupport;

import com.opensymphony.xwork2.ActionSupport;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

@FindbugsSuppressWarnings(value = { "SE_NO_SERIALVERSIONID" })
public class GetTextAction extends ActionSupport {

	private String key;
	private String[] args;
	private String data;
	
	public void setKey( String key ) {
		this.key = key;
	}
	
	public void setArgs( String[] args ) {
		this.args = args.clone();
	}
	
	public String getData() {
		data = getText( key, args );
		return data;
	}
}
