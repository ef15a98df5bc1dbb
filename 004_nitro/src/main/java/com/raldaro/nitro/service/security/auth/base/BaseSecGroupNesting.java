/*
 * Links a parent group to a child group by their identifiers, and both identifiers together form
 * its identity for equals, hashCode and compareTo. Both must be non-null before hashing or
 * comparing, since hashCode dereferences each. The JiBX methods map the identifiers to the
 * parent-group-id and child-group-id elements, both optional. The 1_1 pair also pushes and pops
 * this object on the binding context.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public abstract class BaseSecGroupNesting implements Comparable, Serializable {

	public BaseSecGroupNesting () {
		initialize();
	}

	public BaseSecGroupNesting (
			String groupUuid,
			String childGroupUuid) {
		this.groupUuid = groupUuid;
		this.childGroupUuid = childGroupUuid;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	private String groupUuid;

	private String childGroupUuid;

	public String getGroupUuid() {
		return groupUuid;
	}
	
	public String getChildGroupUuid() {
		return childGroupUuid;
	}

	/**
	 * Equal only when the parent and child identifiers are non-null on both sides and match
	 * pairwise; a null or differing parent fails before the child is checked.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof SecGroupNesting)) return false;
		else {
			SecGroupNesting secGroupNesting = (SecGroupNesting) obj;
			if (null == this.getGroupUuid() || null == secGroupNesting.getGroupUuid()) return false;
			else if (!this.getGroupUuid().equals(secGroupNesting.getGroupUuid())) return false;
			else if(null == this.getChildGroupUuid() || null == secGroupNesting.getChildGroupUuid()) return false;
			else return (this.getChildGroupUuid().equals(secGroupNesting.getChildGroupUuid()));
		}
	}

	/**
	 * Adds the two string hashes, so swapping parent and child gives the same value. Parent hash
	 * 10 with child hash 3 and parent 3 with child 10 both yield 13, while equals still tells them
	 * apart. The sum wraps on int overflow.
	 */
	public int hashCode () {
		return this.getChildGroupUuid().hashCode() + this.getGroupUuid().hashCode();
	}

	/**
	 * Same largest-hash-first order as BaseSecGroup; nestings whose sums are equal compare as 0.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > this.hashCode()) return 1;
		else if (obj.hashCode() < this.hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

	/**
	 * Both elements are optional and stay null when missing, mirroring the marshal methods, which
	 * omit null identifiers.
	 */
	public final BaseSecGroupNesting JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		this.groupUuid = ctx.parseElementText(null, "parent-group-id", null);
		this.childGroupUuid = ctx.parseElementText(null, "child-group-id", null);
		return this;
	}
	
	public final void JiBX_security_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		if (this.groupUuid != null)
		{
			ctx.element(0, "parent-group-id", this.groupUuid);
		}
		if (this.childGroupUuid != null)
		{
			ctx.element(0, "child-group-id", this.childGroupUuid);
		}
	}
	
	public final BaseSecGroupNesting JiBX_security_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		this.groupUuid = ctx.parseElementText(null, "parent-group-id", null);
		this.childGroupUuid = ctx.parseElementText(null, "child-group-id", null);
		ctx.popObject();
		return this;
	}
	
	public final void JiBX_security_marshal_1_1(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		if (this.groupUuid != null)
		{
			ctx.element(0, "parent-group-id", this.groupUuid);
		}
		if (this.childGroupUuid != null)
		{
			ctx.element(0, "child-group-id", this.childGroupUuid);
		}
		ctx.popObject();
	}
	
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
