/*
 * Role entity that also serves as a java.security.Principal, so equality, hashing and ordering all
 * go through getName, which returns the role name. A single-character role type holds built-in and
 * cartridge status: 'T' and 'C' both count as built-in, only 'C' counts as cartridge, and
 * setBuiltinRole(false) writes 'F'. JiBX hooks at index 30 read and write the role as XML through
 * the inherited _1_0 mapping.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecRole;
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
public class SecRole extends BaseSecRole implements Principal, IUnmarshallable, IMarshallable {

	private static final long serialVersionUID = 1L;

	public SecRole() {
		super();
	}

	public SecRole(String id) {
		super(id);
	}

	public SecRole(String id, String roleName, String roleDesc, boolean builtinRole) {
		super(id, roleName, roleDesc, builtinRole);
	}

	@Override
	public String getName() {
		return super.getRoleName();
	}

	@Override
	public boolean equals(Object obj) {
		if(null==obj)
			return false;
		
		if(!(obj instanceof Principal))
			return false;
		
		Principal p=(Principal) obj;
		
		if(null==getName() || null==p.getName())
			return false;
		
		return getName().equals(p.getName());
	}

	@Override
	public int hashCode() {
		// Hashes only the name to stay consistent with equals; this requires a non-null role name.
		return getName().hashCode();
	}
	
	@Override
	public int compareTo(Object obj) {
		// Orders by name and casts the argument to Principal, so comparing with a non-Principal
		// throws ClassCastException.
		return getName().compareTo(((Principal)obj).getName());
	}

	public boolean isBuiltinRole() {
		// setCartridgeRole also makes this true, while setBuiltinRole(true) replaces 'C' with 'T'
		// and so drops cartridge status.
		return (getRoleType() == 'T' || getRoleType() == 'C');
	}

	public void setBuiltinRole(boolean builtinRole) {
		setRoleType(builtinRole ? 'T' : 'F');
	}

	public boolean isCartridgeRole() {
		return getRoleType() == 'C';
	}

	public void setCartridgeRole() {
		setRoleType('C');
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("roleId: "+this.getId()+", ");
		result.append("roleName: "+this.getRoleName()+", ");
		result.append("roleDesc: "+this.getRoleDesc()+", ");
		result.append("roleType: "+this.getRoleType()+"]");
		return result.toString();
	}

	// JiBX binding support
	public static final String JiBX_bindingList =
		"|com.raldaro.nitro.service.security.auth.JiBX_securityFactory"+
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory"+
		"|";

	public static SecRole JiBX_security_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
		return new SecRole();
	}

	public final SecRole JiBX_security_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		JiBX_security_unmarshal_1_0(ctx);
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Index 30 must match JiBX_getIndex and the marshaller lookup below.
		ctx.getUnmarshaller(30).unmarshal(this, ctx);
	}

	public final void JiBX_security_marshal_2_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_security_marshal_1_0(ctx);
		ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(30, "com.raldaro.nitro.service.security.auth.SecRole").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 30;
	}
}
