/*
 * Holds the stored data of a security user: id, credentials, account flags, contact and address
 * details, account and password timestamps, and sets of linked objects, groups and roles. Every
 * Date getter and setter copies its value, so callers never share a Date instance with the entity.
 * Equality and hashing go by the id alone, and ordering compares hash codes. Static JiBX methods
 * map the scalar fields to and from flat XML elements in one fixed order, and instance creation
 * for unmarshalling needs an object passed in because the class is abstract.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Base class holding the data of a security user.
 */

@Hibernated
public abstract class  BaseSecUser implements Comparable, Serializable {

    /**
     * Leaves every field at its Java default before the initialize hook runs.
     */
    public BaseSecUser() {
        initialize();
    }

    /**
     * Resets the hashCode field to Integer.MIN_VALUE, the same value its initializer already
     * gives.
     */
    public BaseSecUser(String id) {
        this.Id = id;
        this.hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /**
     * Fills the core account fields through their setters before initialize runs, so an overriding
     * initialize already sees them set.
     */
    public BaseSecUser(String id, String username, String password, boolean isExternal, boolean isService, String status) {
        this.Id = id;
        this.hashCode = Integer.MIN_VALUE;
        setUsername(username);
        setPassword(password);
        setExternal(isExternal);
        setService(isService);
        setStatus(status);
        initialize();
    }

    /**
     * Called by the constructor to perform custom initialization code.
     */
    protected void initialize() {
    }

    /**
     * Starts at Integer.MIN_VALUE; hashCode() below works its result out from the id and does not
     * read this field.
     */
    private int hashCode = Integer.MIN_VALUE;

    // id
    private String Id;

    private String Username;

    private String EmailAddress;

    private String PhoneNumber;

    private String MobileNumber;

    private String PagerNumber;

    private String FaxNumber;

    private String StreetAddress;

    private String City;

    private String State;

    private String Country;

    private String PostalCode;

    private String FirstName;

    private String LastName;

    private String MiddleName;

    /**
     * Held exactly as given; the marshal method writes it as the password element whenever it is
     * non-null.
     */
    private String Password;

    /**
     * Written to XML only when true; an absent element reads back as false.
     */
    private boolean External;

    private boolean Service;

    /**
     * Mapped to the XML element jaas-source-id.
     */
    private String JassSourceId;

    private String Status;

    private Date CreatedTS;

    private Date ModifiedTS;

    private Date DeletedTS;

    private String PrimaryGroup;

    private boolean Privileged;

    private boolean PwdNotExpiring;

    private boolean PwdFixed;

    /**
     * Boxed so null means no value; null fields are left out of the XML.
     */
    private Short BadPwdCount;

    private Date BadPwdTime;

    private Date PwdExpiryTS;

    private Date LastLogonTS;

    private Date LockoutTS;

    /**
     * Boxed so null means no value; parsed from XML with new Long.
     */
    private Long LogonCount;

    private Date PwdLastSetTS;

    /**
     * Stays null until a set or the first addToSecObjects call, and the getter does not store a
     * substitute.
     */
    private Set<SecObject> SecObjects;

    private Set<SecGroup> SecGroups;

    private Set<SecRole> SecRoles;

    /**
     * @return the SecUser ID
     */
    public String getId() {
        // There is no public setter; in this class the id is assigned only by the id constructors
        // and by JiBX unmarshalling.
        return Id;
    }

    /**
     * return the User Name
     */
    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    /**
     * return the Email Address
     */
    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String email) {
        this.EmailAddress = email;
    }

    /**
     * return the Phone Number
     */
    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }

    /**
     * return the Mobile Number
     */
    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.MobileNumber = mobileNumber;
    }

    /**
     * return the Pager Number
     */
    public String getPagerNumber() {
        return PagerNumber;
    }

    public void setPagerNumber(String pagerNumber) {
        this.PagerNumber = pagerNumber;
    }

    /**
     * return the Fax Number
     */
    public String getFaxNumber() {
        return FaxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.FaxNumber = faxNumber;
    }

    /**
     * return the Street Address
     */
    public String getStreetAddress() {
        return StreetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.StreetAddress = streetAddress;
    }

    /**
     * return the City
     */
    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    /**
     * return the State
     */
    public String getState() {
        return State;
    }

    public void setState(String state) {
        this.State = state;
    }

    /**
     * return the Country
     */
    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    /**
     * return the Postal Code
     */
    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.PostalCode = postalCode;
    }

    /**
     * return the First Name
     */
    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstname) {
        this.FirstName = firstname;
    }

    /**
     * return the Last Name
     */
    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastname) {
        this.LastName = lastname;
    }

    /**
     * return the Middle Name
     */
    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    /**
     * return the Password
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    /**
     * return the External flag.
     */
    public boolean isExternal() {
        return External;
    }

    public void setExternal(boolean isExternal) {
        this.External = isExternal;
    }

    /**
     * return the Service flag.
     */
    public boolean isService() {
        return Service;
    }

    public void setService(boolean isService) {
        this.Service = isService;
    }

    /**
     * return the JassSourceId
     */
    public String getJassSourceId() {
        return JassSourceId;
    }

    public void setJassSourceId(String JassSourceId) {
        this.JassSourceId = JassSourceId;
    }

    /**
     * return the Status
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    /**
     * return the CreatedTS
     */
    public Date getCreatedTS() {
        // Returns a copy, so changing the returned Date cannot alter the stored timestamp; null
        // stays null.
        return (CreatedTS == null) ? null : new Date(CreatedTS.getTime());
    }

    public void setCreatedTS(Date CreatedTS) {
        // Stores a copy, so later changes to the caller's Date do not reach this user.
        this.CreatedTS = (CreatedTS == null) ? null : new Date(CreatedTS.getTime());
    }

    /**
     * return the ModifiedTS
     */
    public Date getModifiedTS() {
        return (ModifiedTS == null) ? null : new Date(ModifiedTS.getTime());
    }

    public void setModifiedTS(Date ModifiedTS) {
        this.ModifiedTS = (ModifiedTS == null) ? null : new Date(ModifiedTS.getTime());
    }

    /**
     * return the DeletedTS
     */
    public Date getDeletedTS() {
        return (DeletedTS == null) ? null : new Date(DeletedTS.getTime());
    }

    public void setDeletedTS(Date DeletedTS) {
        this.DeletedTS = (DeletedTS == null) ? null : new Date(DeletedTS.getTime());
    }

    /**
     * return the PrimaryGroup
     */
    public String getPrimaryGroup() {
        return PrimaryGroup;
    }

    public void setPrimaryGroup(String PrimaryGroup) {
        this.PrimaryGroup = PrimaryGroup;
    }

    /**
     * Child object
     */
    public Set<SecObject> getSecObjects() {
        // While the field is null the result comes from CollectionFactory and is not stored, so
        // adding to it does not link anything to this user; use addToSecObjects instead.
        if (SecObjects == null) {
            return CollectionFactory.getSet();
        }  else {
            return this.SecObjects;
        }
    }

    /**
     * Keeps the caller's set itself, without copying, so later changes to that set show up here.
     */
    public void setSecObjects(Set<SecObject> set) {
        this.SecObjects = set;
    }

    public void addToSecObjects(SecObject secObject) {
        if (null == SecObjects) {
            // The raw TreeSet orders members by their natural ordering, so every added SecObject
            // must be comparable to the others, and two that compare as 0 count as one member.
            setSecObjects(new TreeSet());
        }
        // Goes through the getter, which now returns the stored set because the field was just
        // filled.
        getSecObjects().add(secObject);
    }

    /**
     * Child object
     */
    public Set<SecGroup> getSecGroups() {
        if (SecGroups == null) {
            // As with the objects, a set returned while the field is null is not kept, so adding
            // to it has no lasting effect.
            return CollectionFactory.getSet();
        }  else {
            return this.SecGroups;
        }
    }

    public void setSecGroups(Set<SecGroup> set) {
        SecGroups = set;
    }

    public void addToSecGroups(SecGroup secGroup) {
        if (null == SecGroups) {
            // Same TreeSet rule as for objects: groups are ordered by their own compareTo and a 0
            // result means a duplicate.
            setSecGroups(new TreeSet());
        }
        getSecGroups().add(secGroup);
    }

    /**
     * Child object
     */
    public Set<SecRole> getSecRoles() {
        if (SecRoles == null) {
            // A set returned while the field is null is not kept; addToSecRoles is the way to
            // start the collection.
            return CollectionFactory.getSet();
        }  else {
            return this.SecRoles;
        }
    }

    public void setSecRoles(Set<SecRole> set) {
        SecRoles = set;
    }

    public void addToSecRoles(SecRole secRole) {
        if (null == SecRoles) {
            // Roles are ordered by their own compareTo, and a 0 result means a duplicate.
            setSecRoles(new TreeSet());
        }
        getSecRoles().add(secRole);
    }

    /**
     * Equal only when obj is a SecUser and both ids are non-null and equal; any user whose id is
     * null is never equal to anything.
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecUser)) return false;
        else {
            // The cast relies on the SecUser instance also being a BaseSecUser.
            BaseSecUser secUser = (BaseSecUser) obj;
            if (null == this.getId() || null == secUser.getId()) return false;
            else return (this.getId().equals(secUser.getId()));
        }
    }

    /**
     * Uses the id's own hashCode when the id is set, and the identity hash while it is null. Users
     * that are equal by id therefore get the same hash.
     */
    public int hashCode() {
        if (null == this.getId()) return super.hashCode();
        return this.getId().hashCode();
    }

    /**
     * Sorts by hash code in descending order: with this at 5 and obj at 9 the result is 1, so this
     * sorts after obj; equal hash codes give 0.
     */
    public int compareTo(Object obj) {
        if (obj.hashCode() > hashCode()) return 1;
        else if (obj.hashCode() < hashCode()) return -1;
        else return 0;
    }

    public String toString() {
        // Object's form prints the class name and the hex of hashCode(), which here is the id's
        // hash once an id is set.
        return super.toString();
    }

    /**
     * return the Bad Password Count
     */
    public Short getBadPwdCount() {
        return BadPwdCount;
    }

    public void setBadPwdCount(Short BadPwdCount) {
        this.BadPwdCount = BadPwdCount;
    }

    /**
     * return the Bad Password time
     */
    public Date getBadPwdTime() {
        return (BadPwdTime == null) ? null : new Date(BadPwdTime.getTime());
    }

    public void setBadPwdTime(Date BadPwdTime) {
        this.BadPwdTime = (BadPwdTime == null) ? null : new Date(BadPwdTime.getTime());
    }

    /**
     * return the Last Login Time
     */
    public Date getLastLogonTS() {
        return (LastLogonTS == null) ? null : new Date(LastLogonTS.getTime());
    }

    public void setLastLogonTS(Date LastLogonTS) {
        this.LastLogonTS = (LastLogonTS == null) ? null : new Date(LastLogonTS.getTime());
    }

    /**
     * return the Lockout Time
     */
    public Date getLockoutTS() {
        return (LockoutTS == null) ? null : new Date(LockoutTS.getTime());
    }

    public void setLockoutTS(Date LockoutTS) {
        this.LockoutTS = (LockoutTS == null) ? null : new Date(LockoutTS.getTime());
    }

    /**
     * return the LogonCount
     */
    public Long getLogonCount() {
        return LogonCount;
    }

    public void setLogonCount(Long LogonCount) {
        this.LogonCount = LogonCount;
    }

    /**
     * return the Privileged Flag
     */
    public boolean isPrivileged() {
        return Privileged;
    }

    public void setPrivileged(boolean Privileged) {
        this.Privileged = Privileged;
    }

    /**
     * return the Password Expiry Time
     */
    public Date getPwdExpiryTS() {
        return (PwdExpiryTS == null) ? null : new Date(PwdExpiryTS.getTime());
    }

    public void setPwdExpiryTS(Date PwdExpiryTS) {
        this.PwdExpiryTS = (PwdExpiryTS == null) ? null : new Date(PwdExpiryTS.getTime());
    }

    /**
     * return the Password Fixed Flag
     */
    public boolean isPwdFixed() {
        return PwdFixed;
    }

    public void setPwdFixed(boolean PasswordFixed) {
        this.PwdFixed = PasswordFixed;
    }

    /**
     * return the Password Last Set Time
     */
    public Date getPwdLastSetTS() {
        return (PwdLastSetTS == null) ? null : new Date(PwdLastSetTS.getTime());
    }

    public void setPwdLastSetTS(Date PwdLastSetTS) {
        this.PwdLastSetTS = (PwdLastSetTS == null) ? null : new Date(PwdLastSetTS.getTime());
    }

    /**
     * return the Not Expiring Flag
     */
    public boolean isPwdNotExpiring() {
        return PwdNotExpiring;
    }

    public void setPwdNotExpiring(boolean PwdNotExpiring) {
        this.PwdNotExpiring = PwdNotExpiring;
    }

    /**
     * Lists, separated and enclosed by '|', the JiBX binding factory class names recorded for this
     * class.
     */
    public final static String JiBX_bindingList =
        "|com.raldaro.nitro.service.security.permission.JiBX_securityFactory" +
        "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory" + "|";

    /** generated by JiBX, do not touch */
    public static BaseSecUser JiBX_security_unmarshal_1_0
        (BaseSecUser obj, UnmarshallingContext ictx) throws JiBXException {
        String text;
        // Registers obj as the object being filled; popObject at the end closes this.
        ictx.pushTrackedObject(obj);
        // Each parseElementText call reads the named element when it comes next and otherwise
        // yields the default given, here null, so elements must appear in the order below and any
        // missing one leaves its field null.
        obj.Id = ictx.parseElementText(null, "id", null);
        obj.Username = ictx.parseElementText(null, "user-name", null);
        obj.Password = ictx.parseElementText(null, "password", null);
        // A missing boolean element yields false, matching the marshal method, which writes these
        // flags only when true.
        obj.External = ictx.parseElementBoolean(null, "is-external", false);
        obj.Service = ictx.parseElementBoolean(null, "is-service", false);
        obj.JassSourceId = ictx.parseElementText(null, "jaas-source-id", null);
        obj.Status = ictx.parseElementText(null, "status", null);
        // Dates arrive as text; null text (element absent) keeps the field null, otherwise
        // Utility.deserializeDateTime converts it.
        text = ictx.parseElementText(null, "created-ts", null);
        // Fields are assigned directly, so the copying setters are bypassed and no extra Date copy
        // is made.
        obj.CreatedTS = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "modified-ts", null);
        obj.ModifiedTS = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "deleted-ts", null);
        obj.DeletedTS = (text == null) ? null : Utility.deserializeDateTime(text);
        obj.PrimaryGroup = ictx.parseElementText(null, "primary-group", null);
        obj.Privileged = ictx.parseElementBoolean(null, "is-privileged", false);
        obj.PwdNotExpiring = ictx.parseElementBoolean(null, "pwd-not-expiring", false);
        obj.PwdFixed = ictx.parseElementBoolean(null, "pwd-fixed", false);
        text = ictx.parseElementText(null, "bad-pwd-count", null);
        // new Short throws NumberFormatException for text that is not a number or lies outside the
        // short range, for example 40000 (above 32767).
        obj.BadPwdCount = (text == null) ? null : new Short(text);
        text = ictx.parseElementText(null, "bad-pwd-time", null);
        obj.BadPwdTime = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "pwd-expiry-ts", null);
        obj.PwdExpiryTS = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "last-logon-ts", null);
        obj.LastLogonTS = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "lockout-ts", null);
        obj.LockoutTS = (text == null) ? null : Utility.deserializeDateTime(text);
        text = ictx.parseElementText(null, "logon-count", null);
        // new Long likewise fails on non-numeric text or a value outside the long range.
        obj.LogonCount = (text == null) ? null : new Long(text);
        text = ictx.parseElementText(null, "pwd-last-set-ts", null);
        obj.PwdLastSetTS = (text == null) ? null : Utility.deserializeDateTime(text);
        // Contact, address and name elements come last, after all account and password elements.
        obj.EmailAddress = ictx.parseElementText(null, "email-addr", null);
        obj.PhoneNumber = ictx.parseElementText(null, "phone-number", null);
        obj.MobileNumber = ictx.parseElementText(null, "mobile-number", null);
        obj.PagerNumber = ictx.parseElementText(null, "pager-number", null);
        obj.FaxNumber = ictx.parseElementText(null, "fax-number", null);
        obj.StreetAddress = ictx.parseElementText(null, "street-addr", null);
        obj.City = ictx.parseElementText(null, "city", null);
        obj.State = ictx.parseElementText(null, "state", null);
        obj.Country = ictx.parseElementText(null, "country", null);
        obj.PostalCode = ictx.parseElementText(null, "postal-code", null);
        obj.FirstName = ictx.parseElementText(null, "first-name", null);
        obj.LastName = ictx.parseElementText(null, "last-name", null);
        obj.MiddleName = ictx.parseElementText(null, "middle-name", null);
        ictx.popObject();
        // Returns the same instance passed in, now filled.
        return obj;
    }

    /** generated by JiBX, do not touch */
    public static void JiBX_security_marshal_1_0
        (BaseSecUser obj, MarshallingContext ictx) throws JiBXException {
        // Pairs with the popObject call at the end.
        ictx.pushObject(obj);
        // Each element call returns the context used for the next write, so the writes chain
        // through mctx.
        MarshallingContext mctx = ictx;
        // Every field is written only when non-null, or for flags only when true, so a field left
        // at its default produces no element and unmarshalling restores that default.
        if (obj.Id != null) {
            mctx = mctx.element(0, "id", obj.Id);
        }
        if (obj.Username != null) {
            mctx = mctx.element(0, "user-name", obj.Username);
        }
        if (obj.Password != null) {
            mctx = mctx.element(0, "password", obj.Password);
        }
        // A false flag is skipped entirely rather than written as false.
        boolean external = obj.External;
        if (external) {
            mctx = mctx.element(0, "is-external", Utility.serializeBoolean(external));
        }
        boolean service = obj.Service;
        if (service) {
            mctx = mctx.element(0, "is-service", Utility.serializeBoolean(service));
        }
        if (obj.JassSourceId != null) {
            mctx = mctx.element(0, "jaas-source-id", obj.JassSourceId);
        }
        if (obj.Status != null) {
            mctx = mctx.element(0, "status", obj.Status);
        }
        // Dates go out through Utility.serializeDateTime, the matching form of the
        // deserializeDateTime call used when reading.
        if (obj.CreatedTS != null) {
            mctx = mctx.element(0, "created-ts", Utility.serializeDateTime(obj.CreatedTS));
        }
        if (obj.ModifiedTS != null) {
            mctx = mctx.element(0, "modified-ts", Utility.serializeDateTime(obj.ModifiedTS));
        }
        if (obj.DeletedTS != null) {
            mctx = mctx.element(0, "deleted-ts", Utility.serializeDateTime(obj.DeletedTS));
        }
        if (obj.PrimaryGroup != null) {
            mctx = mctx.element(0, "primary-group", obj.PrimaryGroup);
        }
        boolean privileged = obj.Privileged;
        if (privileged) {
            mctx = mctx.element(0, "is-privileged", Utility.serializeBoolean(privileged));
        }
        boolean pwdNotExpiring = obj.PwdNotExpiring;
        if (pwdNotExpiring) {
            mctx = mctx.element(0, "pwd-not-expiring", Utility.serializeBoolean(pwdNotExpiring));
        }
        boolean pwdFixed = obj.PwdFixed;
        if (pwdFixed) {
            mctx = mctx.element(0, "pwd-fixed", Utility.serializeBoolean(pwdFixed));
        }
        if (obj.BadPwdCount != null) {
            // Written with toString, the decimal form that new Short reads back.
            mctx = mctx.element(0, "bad-pwd-count", obj.BadPwdCount.toString());
        }
        if (obj.BadPwdTime != null) {
            mctx = mctx.element(0, "bad-pwd-time", Utility.serializeDateTime(obj.BadPwdTime));
        }
        if (obj.PwdExpiryTS != null) {
            mctx = mctx.element(0, "pwd-expiry-ts", Utility.serializeDateTime(obj.PwdExpiryTS));
        }
        if (obj.LastLogonTS != null) {
            mctx = mctx.element(0, "last-logon-ts", Utility.serializeDateTime(obj.LastLogonTS));
        }
        if (obj.LockoutTS != null) {
            mctx = mctx.element(0, "lockout-ts", Utility.serializeDateTime(obj.LockoutTS));
        }
        if (obj.LogonCount != null) {
            mctx = mctx.element(0, "logon-count", obj.LogonCount.toString());
        }
        if (obj.PwdLastSetTS != null) {
            mctx = mctx.element(0, "pwd-last-set-ts", Utility.serializeDateTime(obj.PwdLastSetTS));
        }
        // The element order here must match the order in the unmarshal method, because reading is
        // sequential.
        if (obj.EmailAddress != null) {
            mctx = mctx.element(0, "email-addr", obj.EmailAddress);
        }
        if (obj.PhoneNumber != null) {
            mctx = mctx.element(0, "phone-number", obj.PhoneNumber);
        }
        if (obj.MobileNumber != null) {
            mctx = mctx.element(0, "mobile-number", obj.MobileNumber);
        }
        if (obj.PagerNumber != null) {
            mctx = mctx.element(0, "pager-number", obj.PagerNumber);
        }
        if (obj.FaxNumber != null) {
            mctx = mctx.element(0, "fax-number", obj.FaxNumber);
        }
        if (obj.StreetAddress != null) {
            mctx = mctx.element(0, "street-addr", obj.StreetAddress);
        }
        if (obj.City != null) {
            mctx = mctx.element(0, "city", obj.City);
        }
        if (obj.State != null) {
            mctx = mctx.element(0, "state", obj.State);
        }
        if (obj.Country != null) {
            mctx = mctx.element(0, "country", obj.Country);
        }
        if (obj.PostalCode != null) {
            mctx = mctx.element(0, "postal-code", obj.PostalCode);
        }
        if (obj.FirstName != null) {
            mctx = mctx.element(0, "first-name", obj.FirstName);
        }
        if (obj.LastName != null) {
            mctx = mctx.element(0, "last-name", obj.LastName);
        }
        if (obj.MiddleName != null) {
            mctx.element(0, "middle-name", obj.MiddleName);
        }
        // Ends the object pushed at the start.
        ictx.popObject();
    }

    /** generated by JiBX, do not touch */
    public static BaseSecUser JiBX_security_newinstance_1_0( BaseSecUser obj,
            UnmarshallingContext ctx ) throws JiBXException {

        // JiBX cannot create this abstract class itself, so unmarshalling needs an existing
        // object; with none it fails with a JiBXException.
        if ( obj == null ) {
            throw new JiBXException
                ( "Cannot create instance of interface or abstract class "
                + "com.raldaro.nitro.service.security.auth.base.BaseSecUser" );
        } else return obj;
    }

    /** generated by JiBX, do not touch */
    public static boolean JiBX_security_test_1_0
        (UnmarshallingContext ictx) throws JiBXException {
        // True when the reader is at any of the element names the unmarshal method reads, checked
        // in the same order.
        return ictx.isAt(null, "id")
            || ictx.isAt(null, "user-name")
            || ictx.isAt(null, "password")
            || ictx.isAt(null, "is-external")
            || ictx.isAt(null, "is-service")
            || ictx.isAt(null, "jaas-source-id")
            || ictx.isAt(null, "status")
            || ictx.isAt(null, "created-ts")
            || ictx.isAt(null, "modified-ts")
            || ictx.isAt(null, "deleted-ts")
            || ictx.isAt(null, "primary-group")
            || ictx.isAt(null, "is-privileged")
            || ictx.isAt(null, "pwd-not-expiring")
            || ictx.isAt(null, "pwd-fixed")
            || ictx.isAt(null, "bad-pwd-count")
            || ictx.isAt(null, "bad-pwd-time")
            || ictx.isAt(null, "pwd-expiry-ts")
            || ictx.isAt(null, "last-logon-ts")
            || ictx.isAt(null, "lockout-ts")
            || ictx.isAt(null, "logon-count")
            || ictx.isAt(null, "pwd-last-set-ts")
            || ictx.isAt(null, "email-addr")
            || ictx.isAt(null, "phone-number")
            || ictx.isAt(null, "mobile-number")
            || ictx.isAt(null, "pager-number")
            || ictx.isAt(null, "fax-number")
            || ictx.isAt(null, "street-addr")
            || ictx.isAt(null, "city")
            || ictx.isAt(null, "state")
            || ictx.isAt(null, "country")
            || ictx.isAt(null, "postal-code")
            || ictx.isAt(null, "first-name")
            || ictx.isAt(null, "last-name")
            || ictx.isAt(null, "middle-name")
            ;
    }



}
