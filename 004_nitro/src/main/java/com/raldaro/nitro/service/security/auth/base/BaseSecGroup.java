/*
 * Holds a security group's identity, descriptive fields, hidden and built-in flags, and lazily
 * created sets of linked objects, users, roles and object types, for persistence and XML binding.
 * Identity rests on Id alone: equals, hashCode and compareTo all derive from it, so Id must be set
 * before a group goes into a hash-based or tree-based collection. The JiBX methods come in pairs
 * that read and write the same elements in the same order. On write they skip optional elements
 * that are null or false, and on read they restore those defaults. Each constructor calls
 * initialize as its last step.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public abstract class BaseSecGroup implements Comparable, Serializable {

	public BaseSecGroup () {
		initialize();
	}

	/**
	 * Creates a group with only its key set; the other fields stay null or false until assigned.
	 */
	public BaseSecGroup (String Id) {
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		initialize();
	}

	/**
	 * Fields go through the setters before initialize runs, so an overriding initialize sees them
	 * already populated.
	 */
	public BaseSecGroup (String Id, String GroupName, String GroupDesc, String JassSourceId, boolean BuiltinGroup) {
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		this.setGroupName(GroupName);
		this.setGroupDesc(GroupDesc);
		this.setJassSourceId(JassSourceId);
		this.setBuiltinGroup(BuiltinGroup);
		initialize();
	}

	/**
	 * Empty hook that each constructor calls after assigning fields; subclasses can override it
	 * for extra setup.
	 */
	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;
	/**
	 * Carried in XML as the optional is-hidden element, written only when true.
	 */
	private boolean Hidden;

	// primary key
	private String Id;
	private String GroupName;
	private String GroupDesc;
	private String JassSourceId;
	private boolean BuiltinGroup;

	private Set<SecObject> SecObjects;
	private Set<SecUser> SecUsers;
	private Set<SecRole> SecRoles;
	private Set<SecObjectType> SecObjectTypes;

	public String getId () {
		return this.Id;
	}

	public String getGroupName () {
		return this.GroupName;
	}

	public void setGroupName (String GroupName) {
		this.GroupName = GroupName;
	}

	public String getGroupDesc () {
		return this.GroupDesc;
	}

	public void setGroupDesc (String GroupDesc) {
		this.GroupDesc = GroupDesc;
	}

	public String getJassSourceId () {
		return this.JassSourceId;
	}

	public void setJassSourceId (String JassSourceId) {
		this.JassSourceId = JassSourceId;
	}

	public boolean isBuiltinGroup () {
		return this.BuiltinGroup;
	}

	public void setBuiltinGroup (boolean BuiltinGroup) {
		this.BuiltinGroup = BuiltinGroup;
	}

	public Set<SecObject> getSecObjects () {
		return this.SecObjects;
	}

	public void setSecObjects (Set<SecObject> SecObjects) {
		this.SecObjects = SecObjects;
	}

	/**
	 * Creates the set on first use, so getSecObjects may return null until something is added or a
	 * set is assigned. A TreeSet keeps elements ordered and drops duplicates by their compareTo,
	 * not by equals.
	 */
	public void addToSecObjects (SecObject secObject) {
		if (null == getSecObjects()) setSecObjects(new TreeSet<SecObject>());
		getSecObjects().add(secObject);
	}

	public Set<SecUser> getSecUsers () {
		return this.SecUsers;
	}

	public void setSecUsers (Set<SecUser> SecUsers) {
		this.SecUsers = SecUsers;
	}

	/**
	 * Same lazy TreeSet creation as addToSecObjects, for users.
	 */
	public void addToSecUsers (SecUser secUser) {
		if (null == getSecUsers()) setSecUsers(new TreeSet<SecUser>());
		getSecUsers().add(secUser);
	}

	public Set<SecRole> getSecRoles () {
		return this.SecRoles;
	}

	public void setSecRoles (Set<SecRole> SecRoles) {
		this.SecRoles = SecRoles;
	}

	/**
	 * Same lazy TreeSet creation as addToSecObjects, for roles.
	 */
	public void addToSecRoles (SecRole secRole) {
		if (null == getSecRoles()) setSecRoles(new TreeSet<SecRole>());
		getSecRoles().add(secRole);
	}

	public Set<SecObjectType> getSecObjectTypes () {
		return this.SecObjectTypes;
	}

	public void setSecObjectTypes (Set<SecObjectType> SecObjectTypes) {
		this.SecObjectTypes = SecObjectTypes;
	}

	/**
	 * Same lazy TreeSet creation as addToSecObjects, for object types.
	 */
	public void addToSecObjectTypes (SecObjectType secObjectType) {
		if (null == getSecObjectTypes()) setSecObjectTypes(new TreeSet<SecObjectType>());
		getSecObjectTypes().add(secObjectType);
	}

	/**
	 * Equal only when the other object is a SecGroup, both Ids are non-null and the Ids match; a
	 * group whose Id is null is not equal even to itself.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof SecGroup)) return false;
		else {
			SecGroup secGroup = (SecGroup) obj;
			if (null == this.getId() || null == secGroup.getId()) return false;
			else return (this.getId().equals(secGroup.getId()));
		}
	}

	/**
	 * Uses the Id's hash, so calling it while Id is null throws NullPointerException.
	 */
	public int hashCode () {
		return this.getId().hashCode();
	}

	/**
	 * Orders by hash code, largest first: with this hash 5 and the other's 9 it returns 1, placing
	 * this after the other. Distinct groups whose Id hashes are equal compare as 0, so a TreeSet
	 * keeps only one of them.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > this.hashCode()) return 1;
		else if (obj.hashCode() < this.hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

	public boolean isHidden() {
		return Hidden;
	}

	public void setHidden(boolean hidden) {
		Hidden = hidden;
	}

	/**
	 * Reads elements in a fixed order. id uses the form without a default, while the other
	 * elements fall back to null or false when absent.
	 */
	public final BaseSecGroup JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		this.Id = ctx.parseElementText(null, "id");
		this.GroupName = ctx.parseElementText(null, "group-name", null);
		this.GroupDesc = ctx.parseElementText(null, "group-desc", null);
		this.BuiltinGroup = ctx.parseElementBoolean(null, "is-builtin", false);
		this.JassSourceId = ctx.parseElementText(null, "jaas-source-id", null);
		Hidden = ctx.parseElementBoolean(null, "is-hidden", false);
		return this;
	}
	
	/**
	 * Writes id every time and each other element only when it is non-null or true. This matches
	 * the defaults the unmarshal methods apply, so a round trip restores the same values.
	 */
	public final void JiBX_security_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.element(0, "id", this.Id);
		if (this.GroupName != null)
		{
			ctx.element(0, "group-name", this.GroupName);
		}
		if (this.GroupDesc != null)
		{
			ctx.element(0, "group-desc", this.GroupDesc);
		}
		if (this.BuiltinGroup)
		{
			ctx.element(0, "is-builtin", org.jibx.runtime.Utility.serializeBoolean(this.BuiltinGroup));
		}
		if (this.JassSourceId != null)
		{
			ctx.element(0, "jaas-source-id", this.JassSourceId);
		}
		if (this.Hidden) {
		    ctx.element(0, "is-hidden", org.jibx.runtime.Utility.serializeBoolean(this.Hidden));
		}
	}
	
	/**
	 * Same reads as the 1_0 version, bracketed by pushTrackedObject and popObject so the context
	 * holds this object while its elements are parsed; the pop must follow the push.
	 */
	public final BaseSecGroup JiBX_security_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		this.Id = ctx.parseElementText(null, "id");
		this.GroupName = ctx.parseElementText(null, "group-name", null);
		this.GroupDesc = ctx.parseElementText(null, "group-desc", null);
		this.BuiltinGroup = ctx.parseElementBoolean(null, "is-builtin", false);
		this.JassSourceId = ctx.parseElementText(null, "jaas-source-id", null);
		Hidden = ctx.parseElementBoolean(null, "is-hidden", false);
		ctx.popObject();
		return this;
	}
	
	public final void JiBX_security_marshal_1_1(MarshallingContext ctx) throws JiBXException
	{
		// Pushes this object onto the context for the duration of the writes and pops it at the
		// end; otherwise the same as the 1_0 marshal.
		ctx.pushObject(this);
		ctx.element(0, "id", this.Id);
		if (this.GroupName != null)
		{
			ctx.element(0, "group-name", this.GroupName);
		}
		if (this.GroupDesc != null)
		{
			ctx.element(0, "group-desc", this.GroupDesc);
		}
		if (this.BuiltinGroup)
		{
			ctx.element(0, "is-builtin", org.jibx.runtime.Utility.serializeBoolean(this.BuiltinGroup));
		}
		if (this.JassSourceId != null)
		{
			ctx.element(0, "jaas-source-id", this.JassSourceId);
		}
		if (this.Hidden) {
		    ctx.element(0, "is-hidden", org.jibx.runtime.Utility.serializeBoolean(this.Hidden));
		}
		ctx.popObject();
	}
	
	/**
	 * Names binding factory classes separated by '|' characters.
	 */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
