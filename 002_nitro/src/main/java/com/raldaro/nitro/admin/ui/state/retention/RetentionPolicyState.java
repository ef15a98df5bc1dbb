/*
 * Holds the state shared by the retention policy pages. The locale falls back to English when
 * given null. It also keeps an origin string, saved and error flags, a growing list of error
 * messages, and a licensing flag that is fixed when the object is built.
 */
package com.raldaro.nitro.admin.ui.state.retention;

import java.util.ArrayList;
import java.util.Locale;

public class RetentionPolicyState {

	private Locale locale;
	private String from;
	private boolean isSaved = false;
	private boolean isError = false;
	private ArrayList<String> errorMsg = new ArrayList<String>();
	
	private boolean isLicensed; 

	public RetentionPolicyState(Locale locale, boolean isLicensed) {
		setLocale(locale);
		setIsLicensed(isLicensed);
	}

	public Locale getLocale() {
		return this.locale;
	}

	public void setLocale(Locale locale) {
		if(locale != null) {
			this.locale = locale;
		} else {
			this.locale = Locale.ENGLISH;
		}
	}

	public String getFrom() {
		if(from == null) return "";
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * The messages are joined through the list's toString, so "a" and "b" come back as "[a, b]".
	 * An empty list gives the empty string, not "[]".
	 */
	public String getErrorMsg() {
		if((errorMsg == null) || (0 == errorMsg.size())) return "";
		return String.valueOf(errorMsg);
	}
	
	public void clearErrorMsg() {
		errorMsg.clear();
	}

	/**
	 * Each call appends to the list and replaces nothing, so call clearErrorMsg before reporting a
	 * new set of errors.
	 */
	public void setErrorMsg(String errorMessage) {
		errorMsg.add(errorMessage);
	}

	public boolean getIsError() {
		return isError;
	}

	public void setIsError(boolean mIsError) {
		this.isError = mIsError;
	}
	
	public boolean getIsSaved() {
		return isSaved;
	}
	
	public void setIsSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public boolean getIsLicensed() {
		return isLicensed;
	}
	
	/**
	 * This setter is private, so the licensing flag can only be set by the constructor.
	 */
	private void setIsLicensed(boolean isLicensed) {
		this.isLicensed = isLicensed;
	}

}
