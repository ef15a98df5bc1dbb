/*
 * Turns a dependency into display values for the admin UI in one locale. The constructor copies
 * name, version and description from the DependencySL and converts its match type into a localized
 * label from the cartridge labels bundle. Getters return "" in place of null. The short getters
 * truncate through Utility.getShortString against width limits from CartridgeActionConstants that
 * depend on the locale, and append " ...".
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.service.cartridge.api.DependencyMatchType;
import com.raldaro.nitro.service.sl.interfaces.cartridge.DependencySL;

import java.util.Locale;
import java.util.ResourceBundle;

public class DependencyWrapper {


	/**
	 * Kept for the short getters, which read their font and limits for this locale on each call.
	 */
	private Locale locale;
	private String name;
	private String version;
	private String description;
	private String matchType;
	private ResourceBundle labelBundle;

	/**
	 * @param dp
	 * @param locale
	 */
	public DependencyWrapper(DependencySL dp, Locale locale){
		this.locale=locale;
		this.labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.cartridge.CartridgeLabels",locale);
				
		this.name=dp.getName();
		this.version=dp.getVersion();
		this.description=dp.getDescription();

			if(dp.getMatch()==DependencyMatchType.EXACT)
			{
			matchType=labelBundle.getString("cartridge_dependency.exact");
			}
			 else if(dp.getMatch()==DependencyMatchType.LATEST)
			{
			matchType=labelBundle.getString("cartridge_dependency.latest");
			}
			 else if(dp.getMatch()==DependencyMatchType.MINORLATEST)
			{
			matchType=labelBundle.getString("cartridge_dependency.minorlatest");
			}
			 else if(dp.getMatch()==DependencyMatchType.SIMILAR)
			{
			matchType=labelBundle.getString("cartridge_dependency.similar");
			}
			 else if(dp.getMatch()==DependencyMatchType.OLDER)
			{
			matchType=labelBundle.getString("cartridge_dependency.older");
			}
		
		
	}

	/**
	 * When the name is too long, " ..." is appended after the shortened string, so the shown text
	 * can run past the limit by those four characters.
	 */
	public String getNameShort(){
		if(getIsNameShort()){
			return getName();
		}
		else{
			return	Utility.getShortString(CartridgeActionConstants.getFont(this.locale), getName(), 
					CartridgeActionConstants.getMaxListCharCartridgeCartridgeName(this.locale)) + " ...";
		}
	}

	public boolean getIsNameShort(){
		// The name counts as short when its measured length is no greater than the limit, so a
		// name of exactly the limit is shown in full.
		if(CartridgeActionConstants.getMaxListCharCartridgeCartridgeName(this.locale)>=Utility.getStringLength(CartridgeActionConstants.getFont(this.locale), getName())){
			return true;
		}
		else{
			return false;
		}
	}

	public String getVersionShort(){
		if(getIsVersionShort()){
			return getVersion();
		}
		else{
			return	Utility.getShortString(CartridgeActionConstants.getFont(this.locale), getVersion(), 
					CartridgeActionConstants.getMaxListCharCartridgeVersion(this.locale)) + " ...";
		}
	}

	public boolean getIsVersionShort(){
		// Same rule as getIsNameShort, using the version limit; a null version is measured as "".
		if(CartridgeActionConstants.getMaxListCharCartridgeVersion(this.locale)>=Utility.getStringLength(CartridgeActionConstants.getFont(this.locale), getVersion())){
			return true;
		}
		else{
			return false;
		}
	}

	public String getDescription() {
		if(this.description==null){
			return "";
		}
		return this.description;
	}
	/**
	 * Escapes the null-safe description, so the escaping helper never receives null.
	 */
	public String getDescriptionXmlJavascriptString() {
		return Utility.getXmlJavaScriptString(getDescription());
	}
	
	public String getMatchType() {
		if(this.matchType==null){
			return "";
		}
		return this.matchType;
	}
	

	public String getName() {
		if(this.name==null){
			return "";
		}
		return this.name;
	}

	public String getNameXmlJavascriptString() {
		return Utility.getXmlJavaScriptString(getName());
	}

	public String getVersion() {
		if(this.version==null){
			return "";
		}
		return this.version;
	}

}
