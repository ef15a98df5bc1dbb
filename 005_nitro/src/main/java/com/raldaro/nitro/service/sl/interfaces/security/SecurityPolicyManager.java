package com.raldaro.nitro.service.sl.interfaces.security;

/**
 * Password and logon policy values plus length limits for names.
 */
public interface SecurityPolicyManager {

	public abstract short getPwdHistSize();

	public abstract short getMaxBadLogons();

	/**
	 * Policy values are stored and read as strings keyed by product key.
	 */
	public abstract void setSecPolicyValue(String prodKey, String strValue);

	public abstract String getSecPolicyValue(String prodKey);

	/**
	 * Returns the default for a key, as opposed to the currently set value.
	 */
	public abstract String getSecPolicyDefaultValue(String key);

	/**
	 * This method should be one of the last few methods to be invoked within init().
	 */
	public abstract void loadSecurityPolicy();

	public abstract String getDefHashAlg();
	
	public abstract int getMaxPasswordLength();
	
	public abstract int getMaxUsernameLength();
	
	public abstract int getMaxRoleNameLength();
	
	public abstract int getMaxGroupNameLength();
}
