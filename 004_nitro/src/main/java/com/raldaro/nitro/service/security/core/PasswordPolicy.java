package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecPwdHistory;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.I18N;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.SessionFactory;

/**
 * Checks passwords against the security policy map. Any missing policy entry falls back to a fixed
 * default, and every failure is thrown as NitroSecurityPolicyException.
 */
public class PasswordPolicy {
	
	protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

	protected Pattern mRepWordPattern;

	// hibernate session factory
	protected SessionFactory mSessionFactory;
	
	// security service instance
	protected NitroSecurityService mSecService;
	
	// security policy parameters
	protected Map<String, String> mSecPolicy;
	
	protected PasswordPolicy(
			SessionFactory sessFac, 
			Map<String, String> secPolicy,
			NitroSecurityService secSvc
	) {
		this.mSecPolicy = secPolicy;
		this.mSessionFactory = sessFac;
		this.mSecService = secSvc;
		// Matches a password that is one word character repeated, such as "aaaa" or "1111". A
		// single character does not match, since the group plus \1+ needs at least two.
		this.mRepWordPattern = Pattern.compile("^(\\w)\\1+$");
	}
	
	public static PasswordPolicy getPasswordPolicy(
			SessionFactory sessFac, 
			Map<String, String> secPolicy,
			NitroSecurityService secSvc
	) {
		return new PasswordPolicy(sessFac, secPolicy, secSvc);
	}
	
	
    /****************************************************
     * min allowed password length
     * 
     * @return
     ****************************************************/
    public short getPwdMinLen() {
    	String strLen = mSecPolicy.get("pwdMinLen");
    	if(strLen == null) {
    		strLen = "7";
    	}
    	return Short.parseShort(strLen);
    }
     
    /****************************************************
     * number of password changes before it can recycled 
     * 
     * @return
     ****************************************************/
    public short getPwdHistSize() {
    	String strSize = mSecPolicy.get("pwdHistSize");
    	if(strSize == null) {
    		strSize = "12";
    	}
    	return Short.parseShort(strSize);
    }


    /*********************************************************
     * password complexity level; privileged users use the
     * admin setting, others the user setting (default 2)
     ********************************************************/
    public short getPwdComplexLevel(boolean isPrivileged) {
    	String strLevel = mSecPolicy.get("usrPwdComplexLevel");
    	if(isPrivileged) {
    		strLevel = mSecPolicy.get("admPwdComplexLevel");
    	}
    	if(strLevel == null) {
    		strLevel = "2";
    	}
   		// A value in the map that is not a number throws NumberFormatException here, and the same
   		// holds for the other getters.
   		return Short.parseShort(strLevel);
    }
    
    /**
     * Level 1 skips all checks. Level 2 needs a letter and a digit. Level 3 needs upper case,
     * lower case, a digit and a non-alphanumeric char. Any other level also passes without checks.
     */
    public void checkComplexity(String password, boolean isPrivileged) {
    	
    	short clevel = getPwdComplexLevel(isPrivileged);
    	if(clevel == 1) {
    		return;
    	}
    	
    	if(clevel == 2) {
    		Pattern[] pats = {
    				Pattern.compile("[a-zA-Z]+"),
    				Pattern.compile("[0-9]+")
    		};
    		for(Pattern p : pats) {
    			Matcher m = p.matcher(password);
    			boolean b = m.find();
    			if( !b ) {
    				throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NeedAlphaAndNumeric"));
    			}
    		}
    	}
    	else 
    	if(clevel == 3) {
    		Pattern[] pats = {
    				Pattern.compile("[A-Z]+"),    // required upper case char
    				Pattern.compile("[a-z]+"),    // required lower case char
    				Pattern.compile("[0-9]+"),    // required numeric char
    				Pattern.compile("[^A-Za-z0-9]+"), // required non-alphanumeric char, e.g. $, #, @
    		};
    		for(Pattern p : pats) {
    			Matcher m = p.matcher(password);
    			boolean b = m.find();
    			if( !b ) {
    				throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NeedAlphaUpperLowerNumAndSpecial"));
    			}
    		}
    	}
 
    }
    
    /**
     * Order matters here: equality with the username is checked first, then the dictionary, then
     * the repeated-char pattern. isPrivileged is not used.
     */
    public void checkObviousPassword(
    		String username,
    		String password,
    		boolean isPrivileged
    ) {
        // password equal to username?
    	if(password.equals(username)) {
    		throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NoUsernameAsPwd"));
    	}
    	
    	// password is a dictionary word?
    	if( mSecService.isPwdInDict(password) ) {
    		throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NoDictWordAsPwd"));
    	}
    	
    	// password is composed with a repetitive sequence of the same char?
    	Matcher m = mRepWordPattern.matcher(password);
    	if( m.matches() ) {
    		throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NoRepSeqOfSameChar"));
    	}

    }
    
    /****************************************************
     * check on password basic format
     * 
     * @param username
     * @param password
     * @param isPrivileged
     ****************************************************/
    public void checkPassword(
    		String username,
    		String password,
    		boolean isPrivileged,
    		String hashAlg
    ) {
        // check minimal length
    	if(password.length() < getPwdMinLen()) {
    		throw new NitroSecurityPolicyException(
    				String.format(Locale.getDefault(), i18n.getString("PasswordPolicy.NeedMinChars"), getPwdMinLen())
    		);
    	}
    	
    	// check obvious (weak) password 
    	checkObviousPassword(username, password, isPrivileged);
    	
        // check complexity level
    	checkComplexity(password, isPrivileged);

    }

    /****************************************************
     * password match history check
     * 
     * @param userid
     * @param password: password to be checked against the history
     * @param oldPwd: password added to the history
     * @param addToHist: if true add the old password to history
     ****************************************************/
    public void checkPasswordHistory(
    		String userid,
    		String password,
    		String oldPwd,
    		boolean addToHist
    ) {
    	
    	// Compares the plain password string with each stored entry using equals. A null password
    	// would throw NullPointerException here.
    	List<SecPwdHistory> entries = mSecService.getPasswordHistory(userid);
    	if(entries != null ) {
    		for(SecPwdHistory sph : entries) {
    			if(sph.getId().getOldPwd().equals(password)) {
    				throw new NitroSecurityPolicyException(i18n.getString("PasswordPolicy.NoPwdRecycle"));
    			}
    		}
    	}
    	
    	if(addToHist) {
    		// Once the history is at or above the size limit, the first entry is deleted before
    		// the old password is added. This removes only one entry per call, so a history
    		// already over the limit shrinks no further.
    		if( (entries != null) && (entries.size() > 0) && (entries.size() >= getPwdHistSize()) ) {
    			mSecService.deletePwdHistory(entries.get(0));
    		}
    		mSecService.addToPasswordHistory(userid, oldPwd);
    	}
    }

    public int getPwdValidDuration(boolean isPrivileged) {
    	String strDuration;
    	if(isPrivileged) {
    		strDuration = mSecPolicy.get("admPwdExpireAfter");  // in days
    		if(strDuration == null) {
    			strDuration = "45";
    		}
    	}
    	else {
    		strDuration = mSecPolicy.get("usrPwdExpireAfter");  // in days
    		if(strDuration == null) {
    			strDuration = "90";
    		}
    	}
    	// Parsed as a short, so values above 32767 days throw NumberFormatException.
    	return Short.parseShort(strDuration);
    }

    public int getPwdRemindBeforeDays() {
    	String strDays = mSecPolicy.get("expRemindBefore");  // in days
    	if(strDays == null) {
    		strDays = "15";
    	}
    	return Short.parseShort(strDays);
    }

    /****************************************************
     * set the expiration date (user)
     * 
     * @param user
     ****************************************************/
    public void setPwdExpiryTime(SecUser user) {
    	long expTS = user.getPwdLastSetTS().getTime();
        // Advances the time by whole days of 86,400,000 ms each. For example, the default 90 days
        // for a non-privileged user adds 7,776,000,000 ms to the time the password was last set.
        expTS += (86400000L * getPwdValidDuration(user.isPrivileged()));
    	user.setPwdExpiryTS(new Date(expTS));
    }
}
