/*
 * Persistent security object entity that adds a readable toString and JiBX XML hooks on top of
 * BaseSecObject. The constructors only forward to the base class, so the fields and the inherited
 * JiBX_security_*_1_0 field mapping live there. When reading XML, JiBX calls the static factory to
 * get an empty instance and then calls the _2_0 unmarshal method, which runs the inherited _1_0
 * mapping between a push and a pop on the context's object stack.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObject;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecObject extends BaseSecObject implements IUnmarshallable, IMarshallable {

	private static final long serialVersionUID = 1L;

	public SecObject() {
		super();
	}

	public SecObject(String id) {
		super(id);
	}

	/**
	 * Passes every value straight to the base class in the same order, without checks.
	 */
	public SecObject(String id, SecGroup groupUuid, SecObjectType objTypeUuid,
			SecUser ownerUuid, String objName, String createdBy,
			Date createdTS, Integer ownerPerm, Integer groupPerm,
			Integer otherPerm, boolean deleted) {
		super(id, groupUuid, objTypeUuid, ownerUuid, objName, createdBy,
				createdTS, ownerPerm, groupPerm, otherPerm, deleted);
	}
	
	@Override
	public String toString() {
		// Builds a one-line summary such as SecObject[objId: ..., objName: ..., ...];
		// getSimpleName means a subclass prints its own class name.
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName() + "[");
		result.append("objId: " + this.getId() + ", ");
		result.append("objName: " + this.getObjName() + ", ");
		result.append("objDesc: " + this.getObjDesc() + ", ");
		result.append("createdBy: " + this.getCreatedBy() + ", ");
		result.append("createdTS: " + this.getCreatedTS() + "]");
		return result.toString();
	}

	// JiBX binding support
	public static final String JiBX_bindingList =
		"|com.raldaro.nitro.service.security.auth.JiBX_securityFactory"+
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory"+
		"|";

	/**
	 * JiBX calls this factory for the empty instance that the _2_0 unmarshal method then fills.
	 */
	public static SecObject JiBX_security_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
		return new SecObject();
	}

	public final SecObject JiBX_security_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
		// Pushing this before the inherited mapping runs puts it on the context's object stack,
		// and the popObject afterwards balances that push.
		ctx.pushTrackedObject(this);
		JiBX_security_unmarshal_1_0(ctx);
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Looks the unmarshaller up by index 39, the value JiBX_getIndex returns and marshal uses,
		// so the three must change together.
		ctx.getUnmarshaller(39).unmarshal(this, ctx);
	}

	/**
	 * Mirrors the unmarshal wrapper: this is pushed while the inherited mapping writes its fields,
	 * then popped.
	 */
	public final void JiBX_security_marshal_2_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_security_marshal_1_0(ctx);
		ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(39, "com.raldaro.nitro.service.security.auth.SecObject").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 39;
	}
}
