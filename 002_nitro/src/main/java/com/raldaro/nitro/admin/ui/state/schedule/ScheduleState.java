/*
 * Holds the per-page state shared by the schedule admin screens: the locale, an entity id, the
 * page it came from, some registry-style scope strings, status flags and the accumulated error
 * messages. The constructor routes through the setters, so a null locale falls back to English and
 * the license flag is fixed for the object's life. Several string getters turn null into "", so
 * pages can render them without null checks.
 */
package com.raldaro.nitro.admin.ui.state.schedule;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Locale;

public class ScheduleState {

	private static final LogCategory CAT = LogCategory.getInstance(ScheduleState.class);

	private Locale locale;

	private boolean isSaved = false;

	private boolean isError = false;

	private String id;

	private String from;
	private String fromRedirected;

	private String regVarId;

	private String regVarScope;
	private String regValScope;

	private boolean isWarning = false;
	
	private boolean isConfirmed = false;

	private boolean isLicensed = false;

	private ArrayList<String> errorMsg = new ArrayList<String>();

    private boolean isRefererOps = false;
    
	/**
	 * The setters normalize the arguments here, so getLocale never returns null once construction
	 * ends.
	 */
	public ScheduleState(Locale _locale, boolean _isLicensed)
	{
		setLocale(_locale);
		setIsLicensed(_isLicensed);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter this state.
	 */
	public ArrayList<String> getErrorMsg() {
		return errorMsg;
	}

	public void clearErrorMsg() {
		errorMsg.clear();
	}

	/**
	 * Appends rather than replaces, so messages pile up across calls, duplicates included, until
	 * clearErrorMsg empties the list.
	 */
	public void setErrorMsg(String errorMessage) {
		errorMsg.add(errorMessage);
	}

	public boolean getIsError() {
		return isError;
	}

	public void setIsError(boolean mIsError) {
		isError = mIsError;
	}

	public boolean getIsSaved() {
		return isSaved;
	}

	public void setIsSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * A null locale becomes Locale.ENGLISH, so every helper later built from getLocale gets a
	 * usable locale.
	 */
	public void setLocale(Locale locale) {
		if (locale != null)
		{
			this.locale = locale;
		}
		else
		{
			this.locale = Locale.ENGLISH;
		}
	}

	/**
	 * Gives "" when no origin was set; getFromRedirected and getRegVarScope do the same.
	 */
	public String getFrom() {
		if (from == null) {
			return "";
		}
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getRegVarId() {
		return regVarId;
	}

	public void setRegVarId(String regVarId) {
		this.regVarId = regVarId;
	}

	public String getFromRedirected()
	{
		if (fromRedirected == null) {
			return "";
		}
		return fromRedirected;
	}

	public void setFromRedirected(String fromRedirected)
	{
		this.fromRedirected = fromRedirected;
	}

	public String getRegVarScope()
	{
		if (regVarScope == null) {
			return "";
		}
		return this.regVarScope;
	}

	public void setRegVarScope(String regVarScope)
	{
		this.regVarScope = regVarScope;
	}

	/**
	 * Unlike the getters above, this can return null.
	 */
	public String getRegValScope()
	{
		return this.regValScope;
	}

	public void setRegValScope(String regValScope)
	{
		this.regValScope = regValScope;
	}

	public boolean getIsWarning() {
		return this.isWarning;
	}

	public void setIsWarning(boolean isWarning) {
		this.isWarning = isWarning;
	}

	public boolean getIsConfirmed() {
		return this.isConfirmed;
	}

	public void setIsConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public boolean getIsLicensed() {
		return this.isLicensed;
	}

	/**
	 * Private, so the license flag can only be set by the constructor.
	 */
	private void setIsLicensed(boolean isLicensed) {
		this.isLicensed = isLicensed;
	}
    
    public boolean isRefererOps() {
        return isRefererOps;
    }

    public void setRefererOps(boolean isRefererOps) {
        this.isRefererOps = isRefererOps;
    }
}
