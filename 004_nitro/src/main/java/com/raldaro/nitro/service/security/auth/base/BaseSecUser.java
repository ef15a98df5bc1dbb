/*
 * Holds one security user's account record: credentials, flags, status, lifecycle and password
 * timestamps, logon counters, and sets of objects, groups and roles keyed by a string id. Equality
 * and hashing use the id when one is present, and compareTo orders instances by hash value. Two
 * pairs of JiBX methods copy the scalar fields to and from XML elements in one fixed order. The
 * 1_1 pair also pushes this object onto the context stack around the work. The three collection
 * sets are never read or written by those methods. Each constructor calls the initialize() hook as
 * its last step.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The raw Comparable means compareTo accepts any Object, so the compiler does not check what it is
 * compared with.
 */
@Hibernated
public abstract class BaseSecUser implements Comparable, Serializable {

	/**
	 * Leaves Id null, so until an id is set by unmarshalling, equals is false against everything
	 * and hashCode is the identity hash.
	 */
	public BaseSecUser() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseSecUser(String Id) {
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseSecUser(String Id, String Username, String Password,
      boolean External, boolean Service, String Status) {

		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;

		// The setters run before initialize(), so an overriding initialize() already sees the
		// required fields. Any subclass override of these setters also runs here, during
		// construction.
		setUsername(Username);
		setPassword(Password);
		setExternal(External);
		setService(Service);
		setStatus(Status);
		initialize();
	}

	/**
	 * Empty hook for subclasses, called from this class's constructors. A subclass override
	 * therefore runs before the subclass's own field initializers, and those initializers can
	 * overwrite values it sets.
	 */
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private String Id;

	// fields
	private java.lang.String Username;

	private java.lang.String Password;

	private boolean External;

	private boolean Service;

	/**
	 * Bound to the XML element "jaas-source-id" by the JiBX methods below.
	 */
	private java.lang.String JassSourceId;

	private java.lang.String Status;

	private java.util.Date CreatedTS;

	private java.util.Date ModifiedTS;

	private java.util.Date DeletedTS;
	
	private java.lang.String PrimaryGroup;
	
	private boolean Privileged;
	
	private boolean PwdNotExpiring;
	
	private boolean PwdFixed;
	
	/**
	 * Nullable; null leaves the "bad-pwd-count" element out when marshalling, and an absent
	 * element reads back as null.
	 */
	private java.lang.Short BadPwdCount;
	
	private java.util.Date BadPwdTime;
	
	private java.util.Date PwdExpiryTS;
	
	private java.util.Date LastLogonTS;
	
	private java.util.Date LockoutTS;
	
	/**
	 * Nullable like BadPwdCount; read and written as decimal text under "logon-count".
	 */
	private Long LogonCount;
	
	private java.util.Date PwdLastSetTS;

	// collection members
	private java.util.Set<SecObject> SecObjects;

	/**
	 * Null until it is set or addToSecGroups runs. The JiBX methods do not carry it, so an
	 * unmarshalled user starts with it null.
	 */
	private java.util.Set<SecGroup> SecGroups;

	private java.util.Set<SecRole> SecRoles;

	/**
	 * Return the unique identifier of this class
	 */
	public String getId() {
		return Id;
	}

	 public java.lang.String getUsername() {
	 return Username;
	 }
	
	 public void setUsername(java.lang.String Username) {
	 this.Username=Username;
	 }
	
	 public java.lang.String getPassword() {
	 return Password;
	 }
	
	 public void setPassword(java.lang.String Password) {
	 this.Password=Password;
	 }
	
	 public boolean isExternal() {
	 return External;
	 }
	
	 public void setExternal(boolean External) {
	 this.External=External;
	 }
	
	 public boolean isService() {
	 return Service;
	 }
	
	 public void setService(boolean Service) {
	 this.Service=Service;
	 }
	
	 public java.lang.String getJassSourceId() {
	 return JassSourceId;
	 }
	
	 public void setJassSourceId(java.lang.String JassSourceId) {
	 this.JassSourceId=JassSourceId;
	 }
	
	 public java.lang.String getStatus() {
	 return Status;
	 }
	
	 public void setStatus(java.lang.String Status) {
	 this.Status=Status;
	 }
	
	 public java.util.Date getCreatedTS() {
	 return CreatedTS;
	 }
	
	 public void setCreatedTS(java.util.Date CreatedTS) {
	 this.CreatedTS=CreatedTS;
	 }
	
	 public java.util.Date getModifiedTS() {
	 return ModifiedTS;
	 }
	
	 public void setModifiedTS(java.util.Date ModifiedTS) {
	 this.ModifiedTS=ModifiedTS;
	 }
	
	 public java.util.Date getDeletedTS() {
	 return DeletedTS;
	 }
	
	 public void setDeletedTS(java.util.Date DeletedTS) {
	 this.DeletedTS=DeletedTS;
	 }
	
	 public java.lang.String getPrimaryGroup() {
	 return PrimaryGroup;
	 }
	 
	 public void setPrimaryGroup(java.lang.String PrimaryGroup) {
	 this.PrimaryGroup=PrimaryGroup;
	 }
	
	 public java.util.Set<SecObject> getSecObjects() {
	 // When the field is null this returns a new empty set of capacity 4 that is not stored, so
	 // adding to that returned set is lost. Only addToSecObjects or setSecObjects makes an add
	 // stick.
	 return SecObjects == null ? new HashSet<SecObject>(4) : SecObjects;
	 }
	
	 public void setSecObjects(java.util.Set<SecObject> SecObjects) {
	 this.SecObjects=SecObjects;
	 }
	
	 public void addToSecObjects(SecObject mSecObject) {
	     // With no stored set, a new set is stored first so the add on the next line is kept.
	     if ( null == SecObjects ) setSecObjects(new java.util.TreeSet<SecObject>());
	     // A TreeSet created above sorts and removes duplicates by the elements' compareTo result,
	     // not by equals. Elements that are not Comparable make the add throw ClassCastException.
	     getSecObjects().add(mSecObject);
	 }
	
	 public java.util.Set<SecGroup> getSecGroups() {
	 return SecGroups == null ? new HashSet<SecGroup>(4) : SecGroups;
	 }
	
	 public void setSecGroups(java.util.Set<SecGroup> SecGroups) {
	 this.SecGroups=SecGroups;
	 }
	
	 public void addToSecGroups(SecGroup mSecGroup) {
	     // With no stored set, a new set is stored first so the group is kept.
	     if ( null == SecGroups ) setSecGroups(new java.util.TreeSet<SecGroup>());
	     getSecGroups().add(mSecGroup);
	 }
	
	 public java.util.Set<SecRole> getSecRoles() {
	 return SecRoles == null ? new HashSet<SecRole>(4) : SecRoles;
	 }
	
	 public void setSecRoles(java.util.Set<SecRole> SecRoles) {
	 this.SecRoles=SecRoles;
	 }
	
	 public void addToSecRoles(SecRole mSecRole) {
	     // With no stored set, a new set is stored first so the role is kept.
	     if ( null == SecRoles ) setSecRoles(new java.util.TreeSet<SecRole>());
	     getSecRoles().add(mSecRole);
	 }

	/**
	 * Implement this method to return a better toString() if required
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		// Objects that are not SecUser instances are unequal. Past this check the cast to
		// BaseSecUser must succeed for the comparison to run.
		if ( ! (obj instanceof SecUser ) ) return false;
		else {
		    BaseSecUser mObj = (BaseSecUser) obj;
			// If either id is null the result is false, so a user with a null id is unequal even
			// to itself.
			if (null == this.getId() || null == mObj.getId())
				return false;
			else
				return (this.getId().equals( mObj.getId() ) );
		}
	}

	@Override
	public int hashCode() {
		// Uses the identity hash while the id is null, so a user with no id can still go into a
		// HashSet or be used as a HashMap key.
		if (null == getId())
			return super.hashCode();
		// With an id the hash is the String hash, so equal ids give equal hashes, as equals
		// requires.
		return getId().hashCode();
	}


	/**
	 * This returns 1 when the other hash is larger, so larger hashes sort first. For example, this
	 * hash 5 against other hash 9 gives 1, placing this after the other. Distinct ids whose hashes
	 * collide compare as 0, and a null argument throws NullPointerException.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode())
			return 1;
		else if (obj.hashCode() < hashCode())
			return -1;
		else
			return 0;
	}

	public java.lang.Short getBadPwdCount() {
		return BadPwdCount;
	}

	public void setBadPwdCount(java.lang.Short badPwdCount) {
		BadPwdCount = badPwdCount;
	}

	public java.util.Date getBadPwdTime() {
		return BadPwdTime;
	}

	public void setBadPwdTime(java.util.Date badPwdTime) {
		BadPwdTime = badPwdTime;
	}

	public java.util.Date getLastLogonTS() {
		return LastLogonTS;
	}

	public void setLastLogonTS(java.util.Date lastLogonTS) {
		LastLogonTS = lastLogonTS;
	}

	public java.util.Date getLockoutTS() {
		return LockoutTS;
	}

	public void setLockoutTS(java.util.Date lockoutTS) {
		LockoutTS = lockoutTS;
	}

	public Long getLogonCount() {
		return LogonCount;
	}

	public void setLogonCount(Long logonCount) {
		LogonCount = logonCount;
	}

	public boolean isPrivileged() {
		return Privileged;
	}

	public void setPrivileged(boolean privileged) {
		Privileged = privileged;
	}

	public java.util.Date getPwdExpiryTS() {
		return PwdExpiryTS;
	}

	public void setPwdExpiryTS(java.util.Date pwdExpiryTS) {
		PwdExpiryTS = pwdExpiryTS;
	}

	public boolean isPwdFixed() {
		return PwdFixed;
	}

	public void setPwdFixed(boolean pwdFixed) {
		PwdFixed = pwdFixed;
	}

	public java.util.Date getPwdLastSetTS() {
		return PwdLastSetTS;
	}

	public void setPwdLastSetTS(java.util.Date pwdLastSetTS) {
		PwdLastSetTS = pwdLastSetTS;
	}

	public boolean isPwdNotExpiring() {
		return PwdNotExpiring;
	}

	public void setPwdNotExpiring(boolean pwdNotExpiring) {
		PwdNotExpiring = pwdNotExpiring;
	}

	/**
	 * A pipe-delimited list, with a pipe at both ends, of the two binding factory classes this
	 * class takes part in.
	 */
	public static final String JiBX_bindingList = 
		"|com.raldaro.nitro.service.security.auth.JiBX_securityFactory"
		 + "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * Reads the elements in the same order the marshal methods write them. A missing text element
	 * gives null and a missing boolean element gives false. Fields are assigned directly, so
	 * setter overrides do not run and the collection sets keep their current values.
	 */
	public final BaseSecUser JiBX_security_unmarshal_1_0
		(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		
		this.Id = ctx.parseElementText(null,"id",null);
		this.Username = ctx.parseElementText(null,"user-name",null);
		this.Password = ctx.parseElementText(null,"password",null);
		this.External = ctx.parseElementBoolean(null,"is-external",false);
		this.Service = ctx.parseElementBoolean(null,"is-service",false);
		this.JassSourceId = ctx.parseElementText(null,"jaas-source-id",null);
		this.Status = ctx.parseElementText(null,"status",null);
		// The element text, or null when the element is absent, is passed to JiBX's dateTime
		// parser.
		this.CreatedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"created-ts",null));
		this.ModifiedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"modified-ts",null));
		this.DeletedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"deleted-ts",null));
		this.PrimaryGroup = ctx.parseElementText(null,"primary-group",null);
		this.Privileged = ctx.parseElementBoolean(null,"is-privileged",false);
		this.PwdNotExpiring = ctx.parseElementBoolean(null,"pwd-not-expiring",false);
		this.PwdFixed = ctx.parseElementBoolean(null,"pwd-fixed",false);
		String s_BadPwdCount = ctx.parseElementText(null,"bad-pwd-count",null);
		// The text must be a decimal in the Short range. For example, "7" gives 7, while "40000"
		// is above 32767 and throws NumberFormatException.
		this.BadPwdCount = s_BadPwdCount == null ? null : new Short(s_BadPwdCount);
		this.BadPwdTime = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"bad-pwd-time",null));
		this.PwdExpiryTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"pwd-expiry-ts",null));
		this.LastLogonTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"last-logon-ts",null));
		this.LockoutTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"lockout-ts",null));
		String s_LogonCount = ctx.parseElementText(null,"logon-count",null);
		// Parsed as a Long; text that is not numeric throws NumberFormatException.
		this.LogonCount = s_LogonCount == null ? null : new Long(s_LogonCount);
		this.PwdLastSetTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"pwd-last-set-ts",null));
		return this;
	}

	/**
	 * Writes only non-null fields and only the booleans that are true. An omitted boolean reads
	 * back as the false default, so the round trip keeps its value. The password is written
	 * exactly as stored.
	 */
	public final void JiBX_security_marshal_1_0
		(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		
		org.jibx.runtime.impl.MarshallingContext mctx = ctx;
		if (this.Id != null) mctx.element(0,"id",this.Id);
		if (this.Username != null) mctx.element(0,"user-name",this.Username);
		if (this.Password != null) mctx.element(0,"password",this.Password);
		// A false flag is skipped; only a true flag is serialized through JiBX's boolean text
		// form.
		if (this.External != false) mctx.element(0,"is-external",org.jibx.runtime.Utility.serializeBoolean(this.External));
		if (this.Service != false) mctx.element(0,"is-service",org.jibx.runtime.Utility.serializeBoolean(this.Service));
		if (this.JassSourceId != null) mctx.element(0,"jaas-source-id",this.JassSourceId);
		if (this.Status != null) mctx.element(0,"status",this.Status);
		if (this.CreatedTS != null) mctx.element(0,"created-ts",org.jibx.runtime.Utility.serializeDateTime(this.CreatedTS));
		if (this.ModifiedTS != null) mctx.element(0,"modified-ts",org.jibx.runtime.Utility.serializeDateTime(this.ModifiedTS));
		if (this.DeletedTS != null) mctx.element(0,"deleted-ts",org.jibx.runtime.Utility.serializeDateTime(this.DeletedTS));
		if (this.PrimaryGroup != null) mctx.element(0,"primary-group",this.PrimaryGroup);
		if (this.Privileged !=false) mctx.element(0,"is-privileged",org.jibx.runtime.Utility.serializeBoolean(this.Privileged));
		if (this.PwdNotExpiring !=false) mctx.element(0,"pwd-not-expiring",org.jibx.runtime.Utility.serializeBoolean(this.PwdNotExpiring));
		if( this.PwdFixed != false ) mctx.element(0,"pwd-fixed",org.jibx.runtime.Utility.serializeBoolean(this.PwdFixed));
		// Written as plain decimal text, for example Short 3 becomes "3", which is the form new
		// Short accepts on the way back in.
		if(this.BadPwdCount != null ) mctx.element(0,"bad-pwd-count",this.BadPwdCount.toString());
		if(this.BadPwdTime != null ) mctx.element(0,"bad-pwd-time",org.jibx.runtime.Utility.serializeDateTime(this.BadPwdTime));
		if(this.PwdExpiryTS != null ) mctx.element(0,"pwd-expiry-ts",org.jibx.runtime.Utility.serializeDateTime(this.PwdExpiryTS));
		if(this.LastLogonTS != null ) mctx.element(0,"last-logon-ts",org.jibx.runtime.Utility.serializeDateTime(this.LastLogonTS));
		if(this.LockoutTS != null ) mctx.element(0,"lockout-ts",org.jibx.runtime.Utility.serializeDateTime(this.LockoutTS));
		if(this.LogonCount != null ) mctx.element(0,"logon-count",this.LogonCount.toString());
		if(this.PwdLastSetTS != null ) mctx.element(0,"pwd-last-set-ts",org.jibx.runtime.Utility.serializeDateTime(this.PwdLastSetTS));
	}

	/**
	 * Same field reads as the 1_0 version, but with this object pushed onto the context's
	 * tracked-object stack while the elements are parsed. If a parse throws, the matching
	 * popObject call is never reached.
	 */
	public final BaseSecUser JiBX_security_unmarshal_1_1
		(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		
		ctx.pushTrackedObject(this);
		this.Id = ctx.parseElementText(null,"id",null);
		this.Username = ctx.parseElementText(null,"user-name",null);
		this.Password = ctx.parseElementText(null,"password",null);
		this.External = ctx.parseElementBoolean(null,"is-external",false);
		this.Service = ctx.parseElementBoolean(null,"is-service",false);
		this.JassSourceId = ctx.parseElementText(null,"jaas-source-id",null);
		this.Status = ctx.parseElementText(null,"status",null);
		this.CreatedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"created-ts",null));
		this.ModifiedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"modified-ts",null));
		this.DeletedTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"deleted-ts",null));
		this.PrimaryGroup = ctx.parseElementText(null,"primary-group",null);
		this.Privileged = ctx.parseElementBoolean(null,"is-privileged",false);
		this.PwdNotExpiring = ctx.parseElementBoolean(null,"pwd-not-expiring",false);
		this.PwdFixed = ctx.parseElementBoolean(null,"pwd-fixed",false);
		String s_BadPwdCount = ctx.parseElementText(null,"bad-pwd-count",null);
		this.BadPwdCount = s_BadPwdCount == null ? null : new Short(s_BadPwdCount);
		this.BadPwdTime = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"bad-pwd-time",null));
		this.PwdExpiryTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"pwd-expiry-ts",null));
		this.LastLogonTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"last-logon-ts",null));
		this.LockoutTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"lockout-ts",null));
		String s_LogonCount = ctx.parseElementText(null,"logon-count",null);
		this.LogonCount = s_LogonCount == null ? null : new Long(s_LogonCount);
		this.PwdLastSetTS = org.jibx.runtime.Utility.deserializeDateTime(ctx.parseElementText(null,"pwd-last-set-ts",null));
		// Pops the object pushed at the start; the push and pop must stay paired for the enclosing
		// unmarshal to see the right stack.
		ctx.popObject();
		return this;
	}

	public final void JiBX_security_marshal_1_1
		(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		
		// Pushes this object for the duration of the writes; the popObject at the end pairs with
		// it.
		ctx.pushObject(this);
		org.jibx.runtime.impl.MarshallingContext mctx = ctx;
		if (this.Id != null) mctx.element(0,"id",this.Id);
		if (this.Username != null) mctx.element(0,"user-name",this.Username);
		if (this.Password != null) mctx.element(0,"password",this.Password);
		if (this.External != false) mctx.element(0,"is-external",org.jibx.runtime.Utility.serializeBoolean(this.External));
		if (this.Service != false) mctx.element(0,"is-service",org.jibx.runtime.Utility.serializeBoolean(this.Service));
		if (this.JassSourceId != null) mctx.element(0,"jaas-source-id",this.JassSourceId);
		if (this.Status != null) mctx.element(0,"status",this.Status);
		if (this.CreatedTS != null) mctx.element(0,"created-ts",org.jibx.runtime.Utility.serializeDateTime(this.CreatedTS));
		if (this.ModifiedTS != null) mctx.element(0,"modified-ts",org.jibx.runtime.Utility.serializeDateTime(this.ModifiedTS));
		if (this.DeletedTS != null) mctx.element(0,"deleted-ts",org.jibx.runtime.Utility.serializeDateTime(this.DeletedTS));
		// Same conditional writes and element order as the 1_0 marshal, so output from either
		// version reads back through either unmarshal method.
		if (this.PrimaryGroup != null) mctx.element(0,"primary-group",this.PrimaryGroup); 
		if (this.Privileged !=false) mctx.element(0,"is-privileged",org.jibx.runtime.Utility.serializeBoolean(this.Privileged));
		if (this.PwdNotExpiring !=false) mctx.element(0,"pwd-not-expiring",org.jibx.runtime.Utility.serializeBoolean(this.PwdNotExpiring));
		if( this.PwdFixed != false ) mctx.element(0,"pwd-fixed",org.jibx.runtime.Utility.serializeBoolean(this.PwdFixed));
		if(this.BadPwdCount != null ) mctx.element(0,"bad-pwd-count",this.BadPwdCount.toString());
		if(this.BadPwdTime != null ) mctx.element(0,"bad-pwd-time",org.jibx.runtime.Utility.serializeDateTime(this.BadPwdTime));
		if(this.PwdExpiryTS != null ) mctx.element(0,"pwd-expiry-ts",org.jibx.runtime.Utility.serializeDateTime(this.PwdExpiryTS));
		if(this.LastLogonTS != null ) mctx.element(0,"last-logon-ts",org.jibx.runtime.Utility.serializeDateTime(this.LastLogonTS));
		if(this.LockoutTS != null ) mctx.element(0,"lockout-ts",org.jibx.runtime.Utility.serializeDateTime(this.LockoutTS));
		if(this.LogonCount != null ) mctx.element(0,"logon-count",this.LogonCount.toString());
		if(this.PwdLastSetTS != null ) mctx.element(0,"pwd-last-set-ts",org.jibx.runtime.Utility.serializeDateTime(this.PwdLastSetTS));
		// Must match the pushObject above. If an element write throws before this point, the
		// object stays on the stack.
		ctx.popObject();
	}
}
