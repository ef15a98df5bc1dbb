package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Base Security Authorization and Authentication Service object.
 * 
 * This class is used to map the JAAS LDAP security parameters to database objects
 * in support of security authentication and authorization for the service.
 *
 */
@Hibernated
public abstract class BaseSecJaasLdapConfig implements Comparable, Serializable {
	/**
	 * No-argument constructor, needed to create instances before the fields are filled in, for
	 * example when reading from XML or the database. Every field starts null, and LdapEnabled
	 * starts false.
	 */
	public BaseSecJaasLdapConfig() {
		initialize();
	}
	
	/**
	 * Sets only the identifier; every other field stays null until a setter or the unmarshaller
	 * fills it in.
	 */
	public BaseSecJaasLdapConfig(java.lang.String Id) {
		this.Id = Id;
		// Gives the hashCode field the same value as its declaration; the hashCode method does not
		// read this field.
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	/**
	 * Sets the Id and fourteen of the LDAP fields. ParentGroupAttrID, GidAttributeID, SearchOrder,
	 * the bind fields, UserCtxDN, the secondary URL and role contexts, the limits, RoleSearchMode,
	 * BindPwdPrefix and LdapEnabled are left at their defaults.
	 */
	public BaseSecJaasLdapConfig(java.lang.String Id, java.lang.String LdapSvrUrl,
            java.lang.String PrincipalDNPrefix, java.lang.String PrincipalDNSuffix,
            java.lang.String RoleAttributeID, java.lang.String RoleAttributeIsDN, java.lang.String SecSvcName,
            java.lang.String UaliasAttributeID, java.lang.String RolesCtxDN, java.lang.String UidAttributeID,
            java.lang.String MatchOnUserDN, java.lang.String LdapInitialFactory,
            java.lang.String LdapAuthType, java.lang.String LoginModuleName,
            java.lang.String SecDomainName) {
        this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		// Goes through the public setters, so a subclass that overrides a setter sees these calls
		// during construction.
		setLdapSvrUrl(LdapSvrUrl);
        setPrincipalDNPrefix(PrincipalDNPrefix);
        setPrincipalDNSuffix(PrincipalDNSuffix);
        setRoleAttributeID(RoleAttributeID);
        setRoleAttributeIsDN(RoleAttributeIsDN);
        setSecSvcName(SecSvcName);
        setUaliasAttributeID(UaliasAttributeID);
        setRolesCtxDN(RolesCtxDN);
        setUidAttributeID(UidAttributeID);
        setMatchOnUserDN(MatchOnUserDN);
        setLdapInitialFactory(LdapInitialFactory);
        setLdapAuthType(LdapAuthType);
        setLoginModuleName(LoginModuleName);
        setSecDomainName(SecDomainName);
		initialize();
	}
	
	/**
	 * Hook called as the last step of every constructor, after the fields have been set.
	 * Subclasses can override it to add defaults. An override runs before the subclass's own field
	 * initializers have run.
	 */
	protected void initialize() {
	}

    /**
     * Kept at Integer.MIN_VALUE by every constructor shown; hashCode() computes its result from
     * the Id instead of this field.
     */
    private int hashCode = Integer.MIN_VALUE;

    // fields
    private java.lang.String Id;
    private java.lang.String LdapSvrUrl;
    private java.lang.String PrincipalDNPrefix;
    private java.lang.String PrincipalDNSuffix;
    private java.lang.String RoleAttributeID;
    /**
     * Held as a String, not a boolean, so it is stored and marshalled as whatever text is set
     * here.
     */
    private java.lang.String RoleAttributeIsDN;
    private java.lang.String SecSvcName;
    private java.lang.String UaliasAttributeID;
    private java.lang.String RolesCtxDN;
    private java.lang.String UidAttributeID;
    /**
     * Held as a String, like RoleAttributeIsDN, so the text is kept exactly as set.
     */
    private java.lang.String MatchOnUserDN;
    private java.lang.String LdapInitialFactory;
    private java.lang.String LdapAuthType;
    private java.lang.String LoginModuleName;
    private java.lang.String SecDomainName;
    private java.lang.String ParentGroupAttrID;
    private java.lang.String GidAttributeID;
    /**
     * The Integer fields may be null, meaning not set; they are then left out of the XML.
     */
    private java.lang.Integer SearchOrder;
    private java.lang.String BindUserDN;
    private java.lang.String BindCredential;
    private java.lang.String UserCtxDN;
    private java.lang.String LdapSvrUrl2;
    private java.lang.String RolesCtxDN2;
    private java.lang.String RolesCtxDN3;
    private java.lang.Integer MaxRecDepth;
    private java.lang.Integer SearchTimeLimit;
    private java.lang.String RoleSearchMode;
    private java.lang.String BindPwdPrefix;
    /**
     * A primitive boolean, so it can never be null and defaults to false.
     */
    private boolean LdapEnabled;


    /**
     * Return database identifier for this LDAP configuration.
     * 
     * @return Id the database identifier
     */
    public java.lang.String getId() {
        return Id;
    }

    /**
     * Return String representation of LDAP direct URL
     * 
     * @return LdapSvrUrl string representation of LDAP direct URL
     */
    public java.lang.String getLdapSvrUrl() {
        return LdapSvrUrl;
    }

    /**
     * Sets the LDAP direct URL in String format
     * 
     * @param LdapSvrUrl String representation of LDAP direct URL
     */
    public void setLdapSvrUrl(java.lang.String LdapSvrUrl) {
        this.LdapSvrUrl = LdapSvrUrl;
    }

    /**
     * Return type of Distinguished Name prefix type
     * 
     * @return PrincipalDNPrefix string representation of DN prefix type
     */
    public java.lang.String getPrincipalDNPrefix() {
        return PrincipalDNPrefix;
    }

    /**
     * Set type of DN prefix as String
     * 
     * @param PrincipalDNPrefix string representation of DN prefix type
     */
    public void setPrincipalDNPrefix(java.lang.String PrincipalDNPrefix) {
        this.PrincipalDNPrefix = PrincipalDNPrefix;
    }

    /**
     * Return String representation of Distinguished Name suffix (can be used
     * with prefix)
     * 
     * @return PrincipalDNSuffix String representation of DN suffix
     */
    public java.lang.String getPrincipalDNSuffix() {
        return PrincipalDNSuffix;
    }

    /**
     * Set the Distinguished Name suffix in string format (to be used with
     * prefix)
     * 
     * @param PrincipalDNSuffix String representation of DN suffix
     */
    public void setPrincipalDNSuffix(java.lang.String PrincipalDNSuffix) {
        this.PrincipalDNSuffix = PrincipalDNSuffix;
    }

    /**
     * String representation of JNDI LDAP role attribute identifier
     * 
     * @return RoleAttributeID String representation of JNDI LDAP role
     *         attribute ID
     */
    public java.lang.String getRoleAttributeID() {
        return RoleAttributeID;
    }

    /**
     * Set the JNDI LDAP Role attribute identifier in String format. Example is
     * "cn"
     * 
     * @param RoleAttributeID String representation of JNDI LDAP role attribute
     *            ID
     */
    public void setRoleAttributeID(java.lang.String RoleAttributeID) {
        this.RoleAttributeID = RoleAttributeID;
    }

    /**
     * Indicates if role attribute is a Distinguished Name attribute
     * 
     * @return RoleAttributeIsDN true if attribute is DN-based or false otherwise
     */
    public java.lang.String getRoleAttributeIsDN() {
        return RoleAttributeIsDN;
    }

    /**
     * Set the indicating the role attribute is a distinguished name attribute
     * 
     * @param RoleAttributeIsDN true if attribute is DN-based or false otherwise
     */
    public void setRoleAttributeIsDN(java.lang.String RoleAttributeIsDN) {
        this.RoleAttributeIsDN = RoleAttributeIsDN;
    }

    /**
     * Return security service name
     * 
     * @return SecSvcName the name of the security service for authentication
     *         purposes
     */
    public java.lang.String getSecSvcName() {
        return SecSvcName;
    }

    /**
     * Set the name of the security authentication service
     * 
     * @param SecSvcName the name of the security service for authentication
     *            purposes
     */
    public void setSecSvcName(java.lang.String SecSvcName) {
        this.SecSvcName = SecSvcName;
    }

    /**
     * Return the user alias attribute identifier in String format
     * 
     * @return UaliasAttributeID String representation of user alias attribute
     *         id
     */
    public java.lang.String getUaliasAttributeID() {
        return UaliasAttributeID;
    }

    /**
     * Set the user alias attribute identifier in String format
     * 
     * @param UaliasAttributeID String representation of user alias attribute id
     */
    public void setUaliasAttributeID(java.lang.String UaliasAttributeID) {
        this.UaliasAttributeID = UaliasAttributeID;
    }

    /**
     * Return the RolesContextDN
     * 
     * @return RolesCtxDN roles context distinguished name of the object
     */
    public java.lang.String getRolesCtxDN() {
        return RolesCtxDN;
    }

    /**
     * Set the RolesContextDN as a String in distinguished name format
     * 
     * @param RolesCtxDN roles context distinguished name of the object
     */
    public void setRolesCtxDN(java.lang.String RolesCtxDN) {
        this.RolesCtxDN = RolesCtxDN;
    }

    /**
     * Return the user identifier attribute ID in String format
     * 
     * @return String representation of uid attribute id
     */
    public java.lang.String getUidAttributeID() {
        return UidAttributeID;
    }

    /**
     * Set the user identifier attribute ID in String format
     * 
     * @param UidAttributeID String representation of uid attribute id
     */
    public void setUidAttributeID(java.lang.String UidAttributeID) {
        this.UidAttributeID = UidAttributeID;
    }

    /**
     * Return if user name is to match LDAP distinguished name
     * 
     * @return MatchOnUserDN true of user name is to match LDAP distinguished
     *         name or false otherwise
     */
    public java.lang.String getMatchOnUserDN() {
        return MatchOnUserDN;
    }

    /**
     * Set to match user name to distinguished name
     * 
     * @param MatchOnUserDN true of user name is to match LDAP distingushed name
     *            or false otherwise
     */
    public void setMatchOnUserDN(java.lang.String MatchOnUserDN) {
        this.MatchOnUserDN = MatchOnUserDN;
    }

    /**
     * Return LDAP initial factory string representation
     * 
     * @return String representation of LDAP initial factory
     */
    public java.lang.String getLdapInitialFactory() {
        return LdapInitialFactory;
    }

    /**
     * Set LDAP initial factory in String format
     * 
     * @param LdapInitialFactory String representation of LDAP initial factory
     */
    public void setLdapInitialFactory(java.lang.String LdapInitialFactory) {
        this.LdapInitialFactory = LdapInitialFactory;
    }

    /**
     * Return LDAP authentication type
     * 
     * @return String representation of LDAP authentication type
     */
    public java.lang.String getLdapAuthType() {
        return LdapAuthType;
    }

    /**
     * Set LDAP authentication type in String format
     * 
     * @param LdapAuthType String representation of LDAP authentication type
     */
    public void setLdapAuthType(java.lang.String LdapAuthType) {
        this.LdapAuthType = LdapAuthType;
    }

    /**
     * Return the login module name
     * 
     * @return LoginModuleName name of login module as a String
     */
    public java.lang.String getLoginModuleName() {
        return LoginModuleName;
    }

    /**
     * Set the login module name
     * 
     * @param LoginModuleName name of login module as a String
     */
    public void setLoginModuleName(java.lang.String LoginModuleName) {
        this.LoginModuleName = LoginModuleName;
    }

    /**
     * Return the security domain name
     * 
     * @return SecDomainName String representation of security domain object
     */
    public java.lang.String getSecDomainName() {
        return SecDomainName;
    }

    /**
     * Indicate the secure domain name
     * 
     * @param securityDomainName String representation of security domain object
     */
    public void setSecDomainName(java.lang.String securityDomainName) {
        this.SecDomainName = securityDomainName;
    }

    public java.lang.String getParentGroupAttrID() {
        return ParentGroupAttrID;
    }

    public void setParentGroupAttrID(java.lang.String parentGroupAttributeID) {
        this.ParentGroupAttrID = parentGroupAttributeID;
    }

    /**
     * Return whether or not the objects are equal
     * 
     * @param obj the object to compare to this object for equality
     * @return true if object ids are equal or false otherwise
     */
    public boolean equals(Object obj) {
        // Equality rests only on the database identifier. Two instances with different LDAP
        // settings but the same Id are equal, and an instance with a null Id is equal to nothing,
        // not even itself.
        if (null == obj)
            return false;
        if (!(obj instanceof SecJaasLdapConfig))
            return false;
        else {
            // The instanceof check above is against SecJaasLdapConfig while this cast is to
            // BaseSecJaasLdapConfig.
            BaseSecJaasLdapConfig secLdapConfig = (BaseSecJaasLdapConfig) obj;
            if (null == this.getId() || null == secLdapConfig.getId())
                return false;
            else
                return (this.getId().equals(secLdapConfig.getId()));
        }
    }

    /**
     * Return the ID/primary key hashcode for the object
     * 
     * @return Hashcode representation of the ID/primary key for the object
     */
    public int hashCode() {
        // objects without an id fall back to identity hashing
        if (null == getId())
            return super.hashCode();
        // Matches equals: equal non-null Ids give equal hash codes. Setting the Id after the
        // object is placed in a hash-based collection changes its hash code from identity-based to
        // Id-based.
        return getId().hashCode();
    }

    /**
     * Return a comparison between this object and another (to satisty
     * Comparable interface), based on the hash codes.
     * 
     * @return 1 if the hash code of o is greater than this one, -1 if it is
     *         smaller, or 0 if they are equal.
     */
    public int compareTo(Object o) {
        // Ordering follows hashCode values, not any field value. Objects with different Ids whose
        // hash codes collide compare as 0, and o must not be null.
        return (o.hashCode() > hashCode() ? 1
                : (o.hashCode() < hashCode() ? -1 : 0));
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Uses Object's identity form, so no field, including BindCredential, appears in the
        // string.
        return super.toString();
    }

    /**
     * @return the bindCredential
     */
    public java.lang.String getBindCredential() {
        return BindCredential;
    }

    /**
     * @param bindCredential the bindCredential to set
     */
    public void setBindCredential(java.lang.String bindCredential) {
        this.BindCredential = bindCredential;
    }

    /**
     * @return the bindUsername
     */
    public java.lang.String getBindUserDN() {
        return BindUserDN;
    }

    /**
     * @param bindUsername the bindUsername to set
     */
    public void setBindUserDN(java.lang.String bindUsername) {
        this.BindUserDN = bindUsername;
    }


    /**
     * @return the searchOrder
     */
    public java.lang.Integer getSearchOrder() {
        return SearchOrder;
    }

    /**
     * @param searchOrder the searchOrder to set
     */
    public void setSearchOrder(java.lang.Integer searchOrder) {
        this.SearchOrder = searchOrder;
    }

    /**
     * @return the userCtxDN
     */
    public java.lang.String getUserCtxDN() {
        return UserCtxDN;
    }

    /**
     * @param userCtxDN the userCtxDN to set
     */
    public void setUserCtxDN(java.lang.String userCtxDN) {
        this.UserCtxDN = userCtxDN;
    }

    /**
     * @return the gidAttributeID
     */
    public String getGidAttributeID() {
        return GidAttributeID;
    }

    /**
     * @param gidAttributeID the gidAttributeID to set
     */
    public void setGidAttributeID(String gidAttributeID) {
        this.GidAttributeID = gidAttributeID;
    }

	/**
	 * @return the ldapSvrUrl2
	 */
	public String getLdapSvrUrl2() {
		return LdapSvrUrl2;
	}

	/**
	 * @param ldapSvrUrl2 the ldapSvrUrl2 to set
	 */
	public void setLdapSvrUrl2(String ldapSvrUrl2) {
		LdapSvrUrl2 = ldapSvrUrl2;
	}

	/**
	 * @return the rolesCtxDn2
	 */
	public String getRolesCtxDN2() {
		return RolesCtxDN2;
	}

	/**
	 * @param rolesCtxDn2 the rolesCtxDn2 to set
	 */
	public void setRolesCtxDN2(String rolesCtxDn2) {
		RolesCtxDN2 = rolesCtxDn2;
	}

	/**
	 * @return the rolesCtxDn3
	 */
	public String getRolesCtxDN3() {
		return RolesCtxDN3;
	}

	/**
	 * @param rolesCtxDn3 the rolesCtxDn3 to set
	 */
	public void setRolesCtxDN3(String rolesCtxDn3) {
		RolesCtxDN3 = rolesCtxDn3;
	}

	/**
	 * @return the maxRecDepth
	 */
	public Integer getMaxRecDepth() {
		return MaxRecDepth;
	}

	/**
	 * @param maxRecDepth the maxRecDepth to set
	 */
	public void setMaxRecDepth(Integer maxRecDepth) {
		MaxRecDepth = maxRecDepth;
	}

	/**
	 * @return the searchTimeLimit
	 */
	public Integer getSearchTimeLimit() {
		return SearchTimeLimit;
	}

	/**
	 * @param searchTimeLimit the searchTimeLimit to set
	 */
	public void setSearchTimeLimit(Integer searchTimeLimit) {
		SearchTimeLimit = searchTimeLimit;
	}

	/**
	 * @return the roleSearchMode
	 */
	public String getRoleSearchMode() {
		return RoleSearchMode;
	}

	/**
	 * @param roleSearchMode the roleSearchMode to set
	 */
	public void setRoleSearchMode(String roleSearchMode) {
		RoleSearchMode = roleSearchMode;
	}

	/**
	 * @return the bindPwdPrefix
	 */
	public String getBindPwdPrefix() {
		return BindPwdPrefix;
	}

	/**
	 * @param bindPwdPrefix the bindPwdPrefix to set
	 */
	public void setBindPwdPrefix(String bindPwdPrefix) {
		BindPwdPrefix = bindPwdPrefix;
	}
	
	/**
	 * @return the ldapEnabled property
	 */
	public boolean isLdapEnabled() {
		return LdapEnabled;
	}
	
	/**
	 * Set the ldapEnabled property
	 * @param ldapEnabled the ldapEnabled to set
	 */
	public void setLdapEnabled(boolean ldapEnabled) {
		LdapEnabled = ldapEnabled;
	}
	
/**
 * Lists the binding factories this class takes part in, with '|' as separator and at both ends.
 */
public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

/**
 * Reads the child elements strictly in the order listed here, so the element order in the XML must
 * match this sequence. Each optional text element that is absent leaves its field null rather than
 * keeping an earlier value.
 */
public final BaseSecJaasLdapConfig JiBX_security_unmarshal_1_0
 (UnmarshallingContext ctx) throws JiBXException {
  Id = ctx.parseElementText(null, "id", null);
  LdapSvrUrl = ctx.parseElementText(null, "ldap-svr-url", null);
  PrincipalDNPrefix = ctx.parseElementText(null, "principal-dn-prefix", null);
  PrincipalDNSuffix = ctx.parseElementText(null, "principal-dn-suffix", null);
  RoleAttributeID = ctx.parseElementText(null, "role-attr-id", null);
  RoleAttributeIsDN = ctx.parseElementText(null, "role-attr-is-dn", null);
  SecSvcName = ctx.parseElementText(null, "sec-svc-name", null);
  UaliasAttributeID = ctx.parseElementText(null, "ualias-attr-id", null);
  RolesCtxDN = ctx.parseElementText(null, "roles-ctx-dn", null);
  UidAttributeID = ctx.parseElementText(null, "uid-attr-id", null);
  MatchOnUserDN = ctx.parseElementText(null, "match-on-user-dn", null);
  LdapInitialFactory = ctx.parseElementText(null, "ldap-init-factory", null);
  LdapAuthType = ctx.parseElementText(null, "ldap-auth-type", null);
  LoginModuleName = ctx.parseElementText(null, "login-module-name", null);
  SecDomainName = ctx.parseElementText(null, "sec-domain-name", null);
  ParentGroupAttrID = ctx.parseElementText(null, "parent-group-attr-id", null);
  GidAttributeID = ctx.parseElementText(null, "gid-attr-id", null);
  {
   String temp = ctx.parseElementText(null, "search-order", null);
   // A missing "search-order" element stays null; present text goes through new Integer, so a
   // non-numeric value such as "abc" throws NumberFormatException instead of a JiBXException.
   SearchOrder = temp == null ? null :
    new Integer(temp);
  }
  BindUserDN = ctx.parseElementText(null, "bind-user-dn", null);
  BindCredential = ctx.parseElementText(null, "bind-credential", null);
  UserCtxDN = ctx.parseElementText(null, "user-ctx-dn", null);
  LdapSvrUrl2 = ctx.parseElementText(null, "ldap-svr-url2", null);
  RolesCtxDN2 = ctx.parseElementText(null, "role-ctx-dn2", null);
  RolesCtxDN3 = ctx.parseElementText(null, "role-ctx-dn3", null);
  {
   String temp = ctx.parseElementText(null, "max-rec-depth", null);
   MaxRecDepth = temp == null ? null :
    new Integer(temp);
  }
  {
   String temp = ctx.parseElementText(null, "search-time-limit", null);
   SearchTimeLimit = temp == null ? null :
    new Integer(temp);
  }
  RoleSearchMode = ctx.parseElementText(null, "role-search-mode", null);
  BindPwdPrefix = ctx.parseElementText(null, "bind-pwd-prefix", null);
  // An absent "ldap-enabled" element reads as false, which matches the marshaller writing the
  // element only when the flag is true.
  LdapEnabled = ctx.parseElementBoolean(null, "ldap-enabled", false);
  
  // Returns this same instance so the caller can chain on the populated object.
  return this;
 }


/**
 * Writes elements in the same order the unmarshaller reads them. Keep both lists in step when
 * adding or moving a field, or a round trip will fail.
 */
public final void JiBX_security_marshal_1_0(MarshallingContext ctx_m)
 throws JiBXException {
  // Null fields are skipped rather than written as empty elements, so unmarshalling the output
  // brings them back as null.
  if (Id != null) {
   ctx_m.element(0, "id", Id);
  }
  if (LdapSvrUrl != null) {
   ctx_m.element(0, "ldap-svr-url", LdapSvrUrl);
  }
  if (PrincipalDNPrefix != null) {
   ctx_m.element(0, "principal-dn-prefix", PrincipalDNPrefix);
  }
  if (PrincipalDNSuffix != null) {
   ctx_m.element(0, "principal-dn-suffix", PrincipalDNSuffix);
  }
  if (RoleAttributeID != null) {
   ctx_m.element(0, "role-attr-id", RoleAttributeID);
  }
  if (RoleAttributeIsDN != null) {
   ctx_m.element(0, "role-attr-is-dn", RoleAttributeIsDN);
  }
  if (SecSvcName != null) {
   ctx_m.element(0, "sec-svc-name", SecSvcName);
  }
  if (UaliasAttributeID != null) {
   ctx_m.element(0, "ualias-attr-id", UaliasAttributeID);
  }
  if (RolesCtxDN != null) {
   ctx_m.element(0, "roles-ctx-dn", RolesCtxDN);
  }
  if (UidAttributeID != null) {
   ctx_m.element(0, "uid-attr-id", UidAttributeID);
  }
  if (MatchOnUserDN != null) {
   ctx_m.element(0, "match-on-user-dn", MatchOnUserDN);
  }
  if (LdapInitialFactory != null) {
   ctx_m.element(0, "ldap-init-factory", LdapInitialFactory);
  }
  if (LdapAuthType != null) {
   ctx_m.element(0, "ldap-auth-type", LdapAuthType);
  }
  if (LoginModuleName != null) {
   ctx_m.element(0, "login-module-name", LoginModuleName);
  }
  if (SecDomainName != null) {
   ctx_m.element(0, "sec-domain-name", SecDomainName);
  }
  if (ParentGroupAttrID != null) {
   ctx_m.element(0, "parent-group-attr-id", ParentGroupAttrID);
  }
  if (GidAttributeID != null) {
   ctx_m.element(0, "gid-attr-id", GidAttributeID);
  }
  if (SearchOrder != null) {
   // Integers are written through toString, for example 3 becomes "3", which the unmarshaller
   // parses back with new Integer.
   ctx_m.element(0, "search-order", SearchOrder.toString());
  }
  if (BindUserDN != null) {
   ctx_m.element(0, "bind-user-dn", BindUserDN);
  }
  if (BindCredential != null) {
   ctx_m.element(0, "bind-credential", BindCredential);
  }
  if (UserCtxDN != null) {
   ctx_m.element(0, "user-ctx-dn", UserCtxDN);
  }
  if (LdapSvrUrl2 != null) {
   ctx_m.element(0, "ldap-svr-url2", LdapSvrUrl2);
  }
  if (RolesCtxDN2 != null) {
   ctx_m.element(0, "role-ctx-dn2", RolesCtxDN2);
  }
  if (RolesCtxDN3 != null) {
   ctx_m.element(0, "role-ctx-dn3", RolesCtxDN3);
  }
  if (MaxRecDepth != null) {
   ctx_m.element(0, "max-rec-depth", MaxRecDepth.toString());
  }
  if (SearchTimeLimit != null) {
   ctx_m.element(0, "search-time-limit", SearchTimeLimit.toString());
  }
  if (RoleSearchMode != null) {
   ctx_m.element(0, "role-search-mode", RoleSearchMode);
  }
  if (BindPwdPrefix != null) {
   ctx_m.element(0, "bind-pwd-prefix", BindPwdPrefix);
  }
 // Only a true flag is written; false is left out and comes back as the false default on reading.
 if (LdapEnabled != false) {
  ctx_m.element(0, "ldap-enabled", Utility.serializeBoolean(LdapEnabled));
 }
 }


/**
 * Same field order and null handling as JiBX_security_unmarshal_1_0, but it also registers this
 * object on the context's tracked stack for the duration of the read.
 */
public final BaseSecJaasLdapConfig JiBX_security_unmarshal_1_1
 (UnmarshallingContext ctx) throws JiBXException {
  // Pushed before any field is parsed and popped after the last one, so the pushes and pops on the
  // context stay balanced across a successful read.
  ctx.pushTrackedObject(this);
  Id = ctx.parseElementText(null, "id", null);
  LdapSvrUrl = ctx.parseElementText(null, "ldap-svr-url", null);
  PrincipalDNPrefix = ctx.parseElementText(null, "principal-dn-prefix", null);
  PrincipalDNSuffix = ctx.parseElementText(null, "principal-dn-suffix", null);
  RoleAttributeID = ctx.parseElementText(null, "role-attr-id", null);
  RoleAttributeIsDN = ctx.parseElementText(null, "role-attr-is-dn", null);
  SecSvcName = ctx.parseElementText(null, "sec-svc-name", null);
  UaliasAttributeID = ctx.parseElementText(null, "ualias-attr-id", null);
  RolesCtxDN = ctx.parseElementText(null, "roles-ctx-dn", null);
  UidAttributeID = ctx.parseElementText(null, "uid-attr-id", null);
  MatchOnUserDN = ctx.parseElementText(null, "match-on-user-dn", null);
  LdapInitialFactory = ctx.parseElementText(null, "ldap-init-factory", null);
  LdapAuthType = ctx.parseElementText(null, "ldap-auth-type", null);
  LoginModuleName = ctx.parseElementText(null, "login-module-name", null);
  SecDomainName = ctx.parseElementText(null, "sec-domain-name", null);
  ParentGroupAttrID = ctx.parseElementText(null, "parent-group-attr-id", null);
  GidAttributeID = ctx.parseElementText(null, "gid-attr-id", null);
  {
   String temp = ctx.parseElementText(null, "search-order", null);
   SearchOrder = temp == null ? null :
    new Integer(temp);
  }
  BindUserDN = ctx.parseElementText(null, "bind-user-dn", null);
  BindCredential = ctx.parseElementText(null, "bind-credential", null);
  UserCtxDN = ctx.parseElementText(null, "user-ctx-dn", null);
  LdapSvrUrl2 = ctx.parseElementText(null, "ldap-svr-url2", null);
  RolesCtxDN2 = ctx.parseElementText(null, "role-ctx-dn2", null);
  RolesCtxDN3 = ctx.parseElementText(null, "role-ctx-dn3", null);
  {
   String temp = ctx.parseElementText(null, "max-rec-depth", null);
   MaxRecDepth = temp == null ? null :
    new Integer(temp);
  }
  {
   String temp = ctx.parseElementText(null, "search-time-limit", null);
   SearchTimeLimit = temp == null ? null :
    new Integer(temp);
  }
  RoleSearchMode = ctx.parseElementText(null, "role-search-mode", null);
  BindPwdPrefix = ctx.parseElementText(null, "bind-pwd-prefix", null);
  LdapEnabled = ctx.parseElementBoolean(null, "ldap-enabled", false);
  // Skipped if a parse above throws, for example on a non-numeric "max-rec-depth", so the tracked
  // object is left on the stack in that case.
  ctx.popObject();
  
  return this;
 }


/**
 * Same element order and skip-on-null rules as JiBX_security_marshal_1_0, with this object pushed
 * on the marshalling context around the writes.
 */
public final void JiBX_security_marshal_1_1(MarshallingContext ctx_m)
 throws JiBXException {
  ctx_m.pushObject(this);
  if (Id != null) {
   ctx_m.element(0, "id", Id);
  }
  if (LdapSvrUrl != null) {
   ctx_m.element(0, "ldap-svr-url", LdapSvrUrl);
  }
  if (PrincipalDNPrefix != null) {
   ctx_m.element(0, "principal-dn-prefix", PrincipalDNPrefix);
  }
  if (PrincipalDNSuffix != null) {
   ctx_m.element(0, "principal-dn-suffix", PrincipalDNSuffix);
  }
  if (RoleAttributeID != null) {
   ctx_m.element(0, "role-attr-id", RoleAttributeID);
  }
  if (RoleAttributeIsDN != null) {
   ctx_m.element(0, "role-attr-is-dn", RoleAttributeIsDN);
  }
  if (SecSvcName != null) {
   ctx_m.element(0, "sec-svc-name", SecSvcName);
  }
  if (UaliasAttributeID != null) {
   ctx_m.element(0, "ualias-attr-id", UaliasAttributeID);
  }
  if (RolesCtxDN != null) {
   ctx_m.element(0, "roles-ctx-dn", RolesCtxDN);
  }
  if (UidAttributeID != null) {
   ctx_m.element(0, "uid-attr-id", UidAttributeID);
  }
  if (MatchOnUserDN != null) {
   ctx_m.element(0, "match-on-user-dn", MatchOnUserDN);
  }
  if (LdapInitialFactory != null) {
   ctx_m.element(0, "ldap-init-factory", LdapInitialFactory);
  }
  if (LdapAuthType != null) {
   ctx_m.element(0, "ldap-auth-type", LdapAuthType);
  }
  if (LoginModuleName != null) {
   ctx_m.element(0, "login-module-name", LoginModuleName);
  }
  if (SecDomainName != null) {
   ctx_m.element(0, "sec-domain-name", SecDomainName);
  }
  if (ParentGroupAttrID != null) {
   ctx_m.element(0, "parent-group-attr-id", ParentGroupAttrID);
  }
  if (GidAttributeID != null) {
   ctx_m.element(0, "gid-attr-id", GidAttributeID);
  }
  if (SearchOrder != null) {
   ctx_m.element(0, "search-order", SearchOrder.toString());
  }
  if (BindUserDN != null) {
   ctx_m.element(0, "bind-user-dn", BindUserDN);
  }
  if (BindCredential != null) {
   ctx_m.element(0, "bind-credential", BindCredential);
  }
  if (UserCtxDN != null) {
   ctx_m.element(0, "user-ctx-dn", UserCtxDN);
  }
  if (LdapSvrUrl2 != null) {
   ctx_m.element(0, "ldap-svr-url2", LdapSvrUrl2);
  }
  if (RolesCtxDN2 != null) {
   ctx_m.element(0, "role-ctx-dn2", RolesCtxDN2);
  }
  if (RolesCtxDN3 != null) {
   ctx_m.element(0, "role-ctx-dn3", RolesCtxDN3);
  }
  if (MaxRecDepth != null) {
   ctx_m.element(0, "max-rec-depth", MaxRecDepth.toString());
  }
  if (SearchTimeLimit != null) {
   ctx_m.element(0, "search-time-limit", SearchTimeLimit.toString());
  }
  if (RoleSearchMode != null) {
   ctx_m.element(0, "role-search-mode", RoleSearchMode);
  }
  if (BindPwdPrefix != null) {
   ctx_m.element(0, "bind-pwd-prefix", BindPwdPrefix);
  }
 if (LdapEnabled != false) {
  ctx_m.element(0, "ldap-enabled", Utility.serializeBoolean(LdapEnabled));
 }
  // Pairs with the pushObject at the top of this method; removing either one unbalances the
  // context stack for the enclosing marshaller.
  ctx_m.popObject();
 }
}
