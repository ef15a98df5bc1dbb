/*
 * User account entity that also serves as a java.security.Principal named by its username, with
 * equality, hashing and ordering all based on that name. A single-letter status drives the logon
 * rules: getStatusDesc turns it into a message, allowedToLogon decides whether logon is permitted,
 * and hasPwdExpired compares the password expiry timestamp with the current time. toString lists
 * the account counters and timestamps for logging but leaves out the password. JiBX hooks at index
 * 24 read and write the user as XML.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUser;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.security.Principal;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecUser extends BaseSecUser implements Principal, IUnmarshallable, IMarshallable {

	private static final long serialVersionUID = 1L;

	public SecUser() {
		super();
	}

	public SecUser(String id) {
		super(id);
	}

	public SecUser(String id, String username, String password,
			boolean external, boolean service, String status) {
		super(id, username, password, external, service, status);
	}

	@Override
	public String getName() {
		return super.getUsername();
	}

	@Override
	public boolean equals(Object obj) {
		if(null==obj)
			return false;
		
		if(!(obj instanceof Principal))
			return false;
		
		Principal secUser=(Principal) obj;
		
		if(null==getName() || null==secUser.getName())
			return false;
		
		return getName().equals(secUser.getName());
	}

	@Override
	public int hashCode() {
		// Hashes only the name to match equals; this requires a non-null username.
		return getName().hashCode();
	}
	
	@Override
	public int compareTo(Object obj) {
		// Casts the argument to Principal, so a non-Principal argument throws ClassCastException.
		return getName().compareTo(((Principal)obj).getName());
	}

	@Override
	public String toString() {
		// Calls getStatusDesc, so it needs a non-null status and, for status S, a set password
		// expiry timestamp.
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("userId: "+this.getId()+", ");
		result.append("userName: "+this.getUsername()+", ");
		result.append("isExternal: "+this.isExternal()+", ");
		result.append("isService: "+this.isService()+", ");
		result.append("statusDesc: "+this.getStatusDesc()+", ");
		result.append("badPwdCnt: "+this.getBadPwdCount()+", ");
		result.append("badPwdTime: "+this.getBadPwdTime()+", ");
		result.append("createdTS: "+this.getCreatedTS()+", ");
		result.append("lastLogonTS: "+this.getLastLogonTS()+", ");
		result.append("lockoutTS: "+this.getLockoutTS()+", ");
		result.append("logonCount: "+this.getLogonCount()+", ");
		result.append("modifiedTS: "+this.getModifiedTS()+", ");
		result.append("pwdExpiryTS: "+this.getPwdExpiryTS()+", ");
		result.append("pwdLastSetTS: "+this.getPwdLastSetTS()+", ");
		result.append("status: "+this.getStatus()+"]");
		return result.toString();
	}

	/**
	 * This method returns the status of user.
	 * 
	 * @return string
	 */
	public String getStatusDesc() {
		// Statuses with no branch below, including A, give an empty string.
		String result = "";
		if (getStatus().equals("C"))
			result = "Please change the password.";
		else if (getStatus().equals("D"))
			result = "The user account is diabled.";
		else if (getStatus().equals("L"))
			result = "The user account is locked.";
		else if (getStatus().equals("E"))
			result = "The password has expired.";
		else if (getStatus().equals("S")) {
			result = "The password will expire in ";
			// Turns the time left into whole days by dividing by 86,400,000 ms, which truncates:
			// 36 hours left gives 1 day, and 10 hours gives 0, which is then raised to 1 so the
			// message never says 0 days.
			long pwdLife = getPwdExpiryTS().getTime()
					- System.currentTimeMillis();
			int pwdDays = (int) (pwdLife / (1000 * 3600 * 24));
			if (pwdDays == 0)
				pwdDays++;
			result += pwdDays + " days. Please change it soon.";
		}
		return result;
	}

	/**
	 * This method returns true if a user is allowed to log on to the system.
	 * 
	 * @return a boolean
	 */
	public boolean allowedToLogon() {
		boolean canLogon = false;
		String status = getStatus();
		// A, C and S may log on; D, L and unknown statuses may not. E is allowed only when
		// isPwdNotExpiring is true.
		canLogon = status.equals("A") || status.equals("C")
				|| status.equals("S");
		if (!canLogon)
			canLogon = status.equals("E") && isPwdNotExpiring();
		return canLogon;
	}

	/**
	 * This method returns true if a user's password has expired.
	 * 
	 * @return a boolean
	 */
	public boolean hasPwdExpired() {
		boolean expired = false;
		// Accounts whose password does not expire, and external accounts, are never reported as
		// expired; any other account must have an expiry timestamp set.
		if (isPwdNotExpiring() || isExternal())
			return false;
		long pwdExpiry = getPwdExpiryTS().getTime();
		// An expiry exactly equal to the current millisecond does not count as expired.
		expired = pwdExpiry < System.currentTimeMillis();
		return expired;
	}	

	// JiBX binding support
	public static final String JiBX_bindingList =
		"|com.raldaro.nitro.service.security.auth.JiBX_securityFactory"+
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory"+
		"|";

	public static SecUser JiBX_security_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
		return new SecUser();
	}

	public final SecUser JiBX_security_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		JiBX_security_unmarshal_1_0(ctx);
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Index 24 must match JiBX_getIndex and the marshaller lookup below.
		ctx.getUnmarshaller(24).unmarshal(this, ctx);
	}

	public final void JiBX_security_marshal_2_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_security_marshal_1_0(ctx);
		ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(24, "com.raldaro.nitro.service.security.auth.SecUser").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 24;
	}
}
