/*
 * A user account that acts as a Principal and a SecurityIdentity. It carries contact and address
 * details, a password, account flags, lifecycle timestamps, logon and password-policy counters,
 * and links to security objects, groups and roles. Each link comes in two forms: a deprecated one
 * typed to the concrete Sec* entity classes, and one typed to this package's interfaces. The two
 * methods at the end derive a logon decision and password expiry from the account state.
 */
package com.raldaro.nitro.service.sl.interfaces.security.entity;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;

import java.security.Principal;
import java.util.Date;
import java.util.Set;

public interface User extends Principal, SecurityIdentity {

    String getId();

    String getUsername();

    void setUsername(String username);

    String getEmailAddress();

    void setEmailAddress(String emailAddress);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getMobileNumber();

    void setMobileNumber(String mobileNumber);

    String getPagerNumber();

    void setPagerNumber(String pagerNumber);

    String getFaxNumber();

    void setFaxNumber(String faxNumber);

    String getStreetAddress();

    void setStreetAddress(String streetAddress);

    String getCity();

    void setCity(String city);

    String getState();

    void setState(String state);

    String getCountry();

    void setCountry(String country);

    String getPostalCode();

    void setPostalCode(String postalCode);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getMiddleName();

    void setMiddleName(String middleName);

    /**
     * Returns the stored password as a plain String; nothing here states whether it is hashed.
     */
    String getPassword();

    void setPassword(String password);

    /**
     * Unlike SecurityGroup, this account's external flag can be both read and written.
     */
    boolean isExternal();

    void setExternal(boolean external);

    boolean isService();

    void setService(boolean service);

    String getJassSourceId();

    void setJassSourceId(String jassSourceId);

    /**
     * The status is a free String with no enum behind it; getStatusDesc further down gives its
     * description but has no matching setter.
     */
    String getStatus();

    void setStatus(String status);

    Date getCreatedTS();

    void setCreatedTS(Date createdTS);

    Date getModifiedTS();

    void setModifiedTS(Date modifiedTS);

    Date getDeletedTS();

    void setDeletedTS(Date deletedTS);

    String getPrimaryGroup();

    void setPrimaryGroup(String primaryGroup);

    /**
     * Deprecated in favour of getSecurityObjects, which is typed to the SecurityObject interface
     * instead of the SecObject entity.
     */
    @Deprecated
    Set<SecObject> getSecObjects();

    /**
     * The wildcard set cannot take additions through this reference, except null; use
     * addToSecurityObjects to add one object.
     */
    Set<? extends SecurityObject> getSecurityObjects();

    @Deprecated
    void setSecObjects(Set<SecObject> secObjects);

    /**
     * Accepts a set of any SecurityObject subtype and replaces the whole collection, unlike the
     * addTo methods, which add one element.
     */
    void setSecurityObjects(Set<? extends SecurityObject> securityObjects);

    @Deprecated
    void addToSecObjects(SecObject secObject);

    void addToSecurityObjects(SecurityObject securityObject);

    @Deprecated
    Set<SecGroup> getSecGroups();

    /**
     * Replaces getSecGroups; the same wildcard rule applies, so add groups through addToGroups.
     */
    Set<? extends SecurityGroup> getGroups();

    @Deprecated
    void setSecGroups(Set<SecGroup> secGroups);

    void setGroups(Set<? extends SecurityGroup> groups);

    @Deprecated
    void addToSecGroups(SecGroup secGroup);

    void addToGroups(SecurityGroup group);

    @Deprecated
    Set<SecRole> getSecRoles();

    /**
     * Replaces getSecRoles; add roles through addToRoles, since the wildcard set cannot accept
     * them directly.
     */
    Set<? extends Role> getRoles();

    @Deprecated
    void setSecRoles(Set<SecRole> secRoles);

    void setRoles(Set<? extends Role> roles);

    @Deprecated
    void addToSecRoles(SecRole secRole);

    void addToRoles(Role role);

    /**
     * A nullable Short, so an account that has never been counted can return null rather than
     * zero.
     */
    Short getBadPwdCount();

    void setBadPwdCount(Short badPwdCount);

    Date getBadPwdTime();

    void setBadPwdTime(Date badPwdTime);

    Date getLastLogonTS();

    void setLastLogonTS(Date lastLogonTS);

    Date getLockoutTS();

    void setLockoutTS(Date lockoutTS);

    /**
     * A nullable Long that counts logons; callers must handle null before doing arithmetic.
     */
    Long getLogonCount();

    void setLogonCount(Long logonCount);

    /**
     * A boolean account flag held alongside the service and external flags.
     */
    boolean isPrivileged();

    void setPrivileged(boolean privileged);

    Date getPwdExpiryTS();

    void setPwdExpiryTS(Date pwdExpiryTS);

    /**
     * Together with isPwdNotExpiring, this flag is held separately from the expiry timestamp
     * pwdExpiryTS.
     */
    boolean isPwdFixed();

    void setPwdFixed(boolean pwdFixed);

    Date getPwdLastSetTS();

    void setPwdLastSetTS(Date pwdLastSetTS);

    boolean isPwdNotExpiring();

    void setPwdNotExpiring(boolean pwdNotExpiring);

    /**
     * Read-only here: no setter exists, so the description comes from the implementation.
     */
    String getStatusDesc();

    /**
     * Unlike the getters above, this returns a derived decision rather than a stored field; the
     * rule combining status, lockout and expiry lies in the implementation.
     */
    boolean allowedToLogon();

    /**
     * A derived answer with no stored field of its own; it may draw on the expiry timestamp and
     * the non-expiring flag.
     */
    boolean hasPwdExpired();

}
