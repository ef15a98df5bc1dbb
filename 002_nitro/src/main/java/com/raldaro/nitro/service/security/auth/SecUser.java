/*
 * Models a user account as a persisted security entity that also acts as a java.security.Principal
 * named by its username. Equality, hashing and ordering all go through getName, which returns the
 * username held in the base class. A one-letter status code drives getStatusDesc, which turns it
 * into a message, and allowedToLogon, which decides whether logon is permitted; toString calls
 * getStatusDesc and so needs the same status data. The group, role and object accessors adapt the
 * interface types to the concrete SecGroup, SecRole and SecObject sets, and the JiBX methods hand
 * XML binding of the inherited fields to BaseSecUser.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUser;
import com.raldaro.nitro.service.sl.interfaces.security.SecurityIdentity;
import com.raldaro.nitro.service.sl.interfaces.security.entity.Role;
import com.raldaro.nitro.service.sl.interfaces.security.entity.SecurityGroup;
import com.raldaro.nitro.service.sl.interfaces.security.entity.SecurityObject;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.security.Principal;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecUser extends BaseSecUser implements User, IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 1L;
    /**
     * Bar-delimited list of the JiBX binding factory class names that can bind this class.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.permission.JiBX_securityFactory|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";
    

    public SecUser() {
        super();
    }

    public SecUser(String id) {
        // Builds a placeholder for an unknown id: for id 42 the username is "Unknown (id=42)", the
        // password is empty, the user is neither external nor a service, and the status is "D",
        // which getStatusDesc reports as disabled and allowedToLogon rejects.
        this(id, "Unknown (id=" + id + ")", "", false, false, "D");
        }

    public SecUser(String id, String username, String password, boolean external, boolean service, String status) {
        super(id, username, password, external, service, status);
    }

    /**
     * get name method for Principal object
     * 
     * @return String
     */
    public String getName() {
        return super.getUsername();
    }

    /**
     * equals method for Principal object
     * 
     * @param o Object
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        else if (!(o instanceof Principal)) {
            return false;
        }
        else {
            Principal aSecUser = (Principal) o;
            // A null name on either side never compares equal, not even against the same object;
            // any Principal implementation with the same name equals this user, not only a
            // SecUser.
            if (null != getName() && null != aSecUser.getName()) {
                return getName().equals(aSecUser.getName());
            }
            else {
                return false;
            }
        }
    }

    /**
     * hashCode method for Principal object
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Requires a non-null username, unlike equals; users that are equal by name get the same
        // hash.
        return getName().hashCode();
    }

    /**
     * compareTo method for Principal object
     * 
     * @param object Object
     * @return int
     */
    @Override
    public int compareTo(Object object) {
        // The argument must be a Principal or the cast throws ClassCastException; ordering is by
        // username in String natural order.
        return getName().compareTo(((Principal) object).getName());
    }

    /**
     * Returns readable data about this object
     * 
     * @return
     */
    @Override
    public String toString() {
        // getStatusDesc is called below, so the status must be non-null, and for status "S" the
        // password expiry timestamp must be set as well.
        StringBuilder buf = new StringBuilder();
        buf.append(this.getClass().getSimpleName()).append("[");
        buf.append("userId: ").append(this.getId());
        buf.append(", ");
        buf.append("userName: ").append(this.getUsername());
        buf.append(", ");
        buf.append("isExternal: ").append(this.isExternal());
        buf.append(", ");
        buf.append("isService: ").append(this.isService());
        buf.append(", ");
        buf.append("statusDesc: ").append(this.getStatusDesc());
        buf.append(", ");
        buf.append("badPwdCnt: ").append(this.getBadPwdCount());
        buf.append(", ");
        buf.append("badPwdTime: ").append(this.getBadPwdTime());
        buf.append(", ");
        buf.append("createdTS: ").append(this.getCreatedTS());
        buf.append(", ");
        buf.append("lastLogonTS: ").append(this.getLastLogonTS());
        buf.append(", ");
        buf.append("lockoutTS: ").append(this.getLockoutTS());
        buf.append(", ");
        buf.append("logonCount: ").append(this.getLogonCount());
        buf.append(", ");
        buf.append("modifiedTS: ").append(this.getModifiedTS());
        buf.append(", ");
        buf.append("pwdExpiryTS: ").append(this.getPwdExpiryTS());
        buf.append(", ");
        buf.append("pwdLastSetTS: ").append(this.getPwdLastSetTS());
        buf.append(", ");
        buf.append("status: ").append(this.getStatus());
        buf.append("]");

        return buf.toString();
    }

    /**
     * Interprets the current status and returns a string describing
     * the status.
     * @return
     */
    public String getStatusDesc() {
        String result = "";
        // Each branch calls getStatus().equals, so a null status throws NullPointerException; any
        // code other than C, D, L, E and S leaves the empty string.
        if (this.getStatus().equals("C")) {
            result = "Please change the password.";
        }
        else if (this.getStatus().equals("D")) {
            result = "The user account is disabled.";
        }
        else if (this.getStatus().equals("L")) {
            result = "The user account is locked.";
        }
        else if (this.getStatus().equals("E")) {
            result = "The password has expired.";
        }
        else if (this.getStatus().equals("S")) {
            result = "The password will expire in ";
            // Remaining lifetime in milliseconds, which the next line divides by 86,400,000 with
            // truncation: an expiry 2.5 days ahead (216,000,000 ms) gives 2 days.
            long pwdLife = this.getPwdExpiryTS().getTime() - System.currentTimeMillis();
            //convert to days
            int pwdDays = (int) (pwdLife / (24 * 60 * 60 * 1000));
            // Less than one full day left truncates to 0, which is shown as 1 day.
            if (pwdDays == 0) {
                pwdDays++;
            }
            result += pwdDays + " days. Please change it soon.";
        }
        return result;
    }

    /**
     * Determines if the user is allowed to login at this time.  The status
     * has to be one of three states, or in the case of an expired password,
     * the password has to be set to not expire.
     * 
     * @return
     */
    public boolean allowedToLogon() {
        boolean canLogon = false;
        String status = this.getStatus();
        // Statuses A, C and S allow logon at once; every other code, including D and L, falls
        // through to the E check below and ends up false.
        canLogon = status.equals("A") || status.equals("C") || status.equals("S");

        if (!canLogon) {
            //An expired status only allows logon if the password is not set to expire
            canLogon = status.equals("E") && isPwdNotExpiring();
        }
        return canLogon;
    }

    /**
     * A helper method to determine if a user's password
     * has expired
     * @return
     */
    public boolean hasPwdExpired() {
        boolean expired = false;
        // Only internal users whose password is set to expire are checked; external users and
        // non-expiring passwords report false, and the status code is not consulted.
        if (!isPwdNotExpiring() && !isExternal()) {
            long pwdExpiry = getPwdExpiryTS().getTime();
            // Expired means the expiry instant lies strictly before now; an expiry equal to the
            // current millisecond still counts as valid.
            expired = pwdExpiry < System.currentTimeMillis();
        }
        return expired;
    }

    /**
     * Returns the type for this security object
     */
    public SecurityIdentity.Type getType() {
        return SecurityIdentity.Type.user;
    }

    public Set<? extends SecurityGroup> getGroups() {
        return getSecGroups();
    }

    public void setGroups(Set<? extends SecurityGroup> secGroups) {
        // Unchecked cast: elements are not checked here, so a set holding other SecurityGroup
        // implementations fails only later, when an element is read as a SecGroup.
        setSecGroups((Set<SecGroup>) secGroups);
    }

    public void addToGroups(SecurityGroup secGroup) {
        // Casts at once, so passing a SecurityGroup that is not a SecGroup throws
        // ClassCastException; the role and object methods below follow the same two patterns.
        addToSecGroups((SecGroup) secGroup);
    }

    public Set<? extends Role> getRoles() {
        return getSecRoles();
    }

    public void setRoles(Set<? extends Role> secRoles) {
        setSecRoles((Set<SecRole>) secRoles);
    }

    public void addToRoles(Role secRole) {
        addToSecRoles((SecRole) secRole);
    }

    public Set<? extends SecurityObject> getSecurityObjects() {
        return getSecObjects();
    }

    public void setSecurityObjects(Set<? extends SecurityObject> secObjects) {
        setSecObjects((Set<SecObject>) secObjects);
    }

    public void addToSecurityObjects(SecurityObject secObject) {
        addToSecObjects((SecObject) secObject);
    }

    // JiBX binding support

    public static SecUser JiBX_security_newinstance_2_0(SecUser ret, UnmarshallingContext ctx) throws JiBXException {
        // Reuses the instance JiBX supplies and creates one with the no-arg constructor only when
        // none is given.
        if (ret == null) {
            ret = new SecUser();
        }
        return ret;
    }

    public static SecUser JiBX_security_unmarshal_2_0(SecUser ret, UnmarshallingContext ctx) throws JiBXException {
        // Tracking the object before reading lets the context resolve references to it; the pop
        // afterwards restores the object stack for the caller.
        ctx.pushTrackedObject(ret);
        // This level reads nothing itself; every field comes from the base class binding.
        BaseSecUser.JiBX_security_unmarshal_1_0(ret, ctx);
        ctx.popObject();
        return ret;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Looks up the unmarshaller registered under this class name string, the same string
        // JiBX_getName returns, so the two must match the binding's registered name.
        ctx.getUnmarshaller("com.raldaro.nitro.service.security.auth.SecUser").unmarshal(this, ctx);
    }

    public String JiBX_getName() {
        return "com.raldaro.nitro.service.security.auth.SecUser";
    }

    public static void JiBX_security_marshal_2_0(SecUser obj, MarshallingContext ctx) throws JiBXException {
        // Mirrors the unmarshal path: push this object, let the base class write the inherited
        // fields, then pop.
        ctx.pushObject(obj);
        BaseSecUser.JiBX_security_marshal_1_0(obj, ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller("com.raldaro.nitro.service.security.auth.SecUser").marshal(this, ctx);
    }

}
