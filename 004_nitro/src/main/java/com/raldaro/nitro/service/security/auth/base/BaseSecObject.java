/*
 * Abstract persistent base for a secured object record: an id key, name and description, an audit
 * trail of who created, modified and deleted it and when, three Integer permission values for
 * owner, group and others, a deleted flag, and references to a group, an object type and an owning
 * user. Identity rests entirely on the id, because equals, hashCode and compareTo all derive from
 * it, so the id must be set before an instance goes into a hash-based collection or is sorted. The
 * JiBX hook methods map only the scalar fields to and from XML child elements in one fixed order,
 * and the group, type and owner references are neither written nor read there.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Date;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Base class for secured objects; its equals accepts only SecObject instances, so comparisons
 * succeed only against objects of that type.
 */
@Hibernated
abstract public class BaseSecObject implements Comparable, Serializable {
	/**
	 * Leaves every field at its default, with a null id, so equals returns false against anything
	 * and hashCode throws until an id is present. This class declares no setId, so the id arrives
	 * only through the other constructors or the JiBX unmarshal hooks.
	 */
	public BaseSecObject() {
		this.initialize();
	}

	public BaseSecObject(String Id) {
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		this.initialize();
	}

	/**
	 * Fills the id and the given columns through the setters, then calls initialize() last so an
	 * overriding hook sees the populated values. ObjDesc, ModifiedBy, DeletedBy and the modified
	 * and deleted timestamps are not parameters and stay null.
	 */
	public BaseSecObject(
			String Id, 
			com.raldaro.nitro.service.security.auth.SecGroup GroupUuid, 
			com.raldaro.nitro.service.security.auth.SecObjectType ObjTypeUuid, 
			com.raldaro.nitro.service.security.auth.SecUser OwnerUuid, 
			String ObjName, 
			String CreatedBy, 
			Date CreatedTS, 
			Integer OwnerPerm, 
			Integer GroupPerm, 
			Integer OtherPerm,
			boolean Deleted)
	{
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		setGroupUuid(GroupUuid);
		setObjTypeUuid(ObjTypeUuid);
		setOwnerUuid(OwnerUuid);
		setObjName(ObjName);
		setCreatedBy(CreatedBy);
		setCreatedTS(CreatedTS);
		setOwnerPerm(OwnerPerm);
		setGroupPerm(GroupPerm);
		setOtherPerm(OtherPerm);
		setDeleted(Deleted);
		this.initialize();
	}
 
	/**
	 * Empty hook called as the final step of every constructor. A subclass override runs during
	 * base-class construction, before the subclass's own field initializers have run.
	 */
	protected void initialize() {}

	
	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private String Id;

	// fields
	private String ObjName;
	private String ObjDesc;
	private String CreatedBy;
	private String ModifiedBy;
	private String DeletedBy;
	private Date   CreatedTS;
	private Date   ModifiedTS;
	private Date   DeletedTS;
	/**
	 * Nullable permission values; a null value is written to XML as no element at all and reads
	 * back as null.
	 */
	private Integer OwnerPerm;
	private Integer GroupPerm;
	private Integer OtherPerm;
	/**
	 * Primitive, so it is never null and starts out false.
	 */
	private boolean Deleted;

	/**
	 * Entity references; the JiBX hooks below do not carry them.
	 */
	private com.raldaro.nitro.service.security.auth.SecGroup GroupUuid;
	private com.raldaro.nitro.service.security.auth.SecObjectType ObjTypeUuid;
	private com.raldaro.nitro.service.security.auth.SecUser OwnerUuid;

	/**
	 * Pipe-delimited list of the JiBX binding factory class names associated with this class.
	 */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";


	/**
	 * id
	 */
	public String getId() {
		return Id;
	}

	/**
	 * the name of the object
	 */
	public String getObjName () {
		return ObjName;
	}

	/**
	 * the name of the object
	 */
	public void setObjName (String ObjName) {
		this.ObjName = ObjName;
	}

	/**
	 * the description of the object
	 */
	public String getObjDesc () {
		return ObjDesc;
	}

	/**
	 * the description of the object
	 */
	public void setObjDesc (String ObjDesc) {
		this.ObjDesc = ObjDesc;
	}

	/**
	 * who created the object
	 */
	public String getCreatedBy () {
		return CreatedBy;
	}

	/**
	 * who created the object
	 */
	public void setCreatedBy (String CreatedBy) {
		this.CreatedBy = CreatedBy;
	}

	/**
	 * who modified the object
	 */
	public String getModifiedBy () {
		return ModifiedBy;
	}

	/**
	 * who modified the object
	 */
	public void setModifiedBy (String ModifiedBy) {
		this.ModifiedBy = ModifiedBy;
	}

	/**
	 * who deleted the object
	 */
	public String getDeletedBy () {
		return DeletedBy;
	}

	/**
	 * who deleted the object
	 */
	public void setDeletedBy (String DeletedBy) {
		this.DeletedBy = DeletedBy;
	}

	/**
	 * when the object is created
	 */
	public Date getCreatedTS () {
		return CreatedTS;
	}

	/**
	 * when the object is created
	 */
	public void setCreatedTS (Date CreatedTS) {
		this.CreatedTS = CreatedTS;
	}

	/**
	 * when the object is modified
	 */
	public Date getModifiedTS () {
		return ModifiedTS;
	}

	/**
	 * when the object is modified
	 */
	public void setModifiedTS (Date ModifiedTS) {
		this.ModifiedTS = ModifiedTS;
	}

	/**
	 * when the object is deleted
	 */
	public Date getDeletedTS () {
		return DeletedTS;
	}

	/**
	 * when the object is deleted
	 */
	public void setDeletedTS (Date DeletedTS) {
		this.DeletedTS = DeletedTS;
	}

	/**
	 * the permission of the owner on the object
	 */
	public Integer getOwnerPerm () {
		return OwnerPerm;
	}

	/**
	 * the permission of the owner on the object
	 */
	public void setOwnerPerm (Integer OwnerPerm) {
		this.OwnerPerm = OwnerPerm;
	}

	/**
	 * the permission of the group on the object
	 */
	public Integer getGroupPerm () {
		return GroupPerm;
	}

	/**
	 * the permission of the group on the object
	 */
	public void setGroupPerm (Integer GroupPerm) {
		this.GroupPerm = GroupPerm;
	}

	/**
	 * the permission of other users on the object
	 */
	public Integer getOtherPerm () {
		return OtherPerm;
	}

	/**
	 * the permission of other users on the object
	 */
	public void setOtherPerm (Integer OtherPerm) {
		this.OtherPerm = OtherPerm;
	}

	/**
	 * if the object is deleted or not
	 */
	public boolean isDeleted () {
		return Deleted;
	}

	/**
	 * if the object is deleted or not
	 */
	public void setDeleted (boolean Deleted) {
		this.Deleted = Deleted;
	}

	/**
	 * the group this object belongs to
	 */
	public com.raldaro.nitro.service.security.auth.SecGroup getGroupUuid () {
		return GroupUuid;
	}

	/**
	 * the group this object belongs to
	 */
	public void setGroupUuid (com.raldaro.nitro.service.security.auth.SecGroup GroupUuid) {
		this.GroupUuid = GroupUuid;
	}

	/**
	 * the type of this object
	 */
	public com.raldaro.nitro.service.security.auth.SecObjectType getObjTypeUuid () {
		return ObjTypeUuid;
	}

	/**
	 * the type of this object
	 */
	public void setObjTypeUuid (com.raldaro.nitro.service.security.auth.SecObjectType ObjTypeUuid) {
		this.ObjTypeUuid = ObjTypeUuid;
	}

	/**
	 * the owner of this object
	 */
	public com.raldaro.nitro.service.security.auth.SecUser getOwnerUuid () {
		return OwnerUuid;
	}
	

	/**
	 * the owner of this object
	 */
	public void setOwnerUuid (com.raldaro.nitro.service.security.auth.SecUser OwnerUuid) {
		this.OwnerUuid = OwnerUuid;
	}

	/**
	 * Equal only when obj is a SecObject and both ids are non-null and equal; a null id on either
	 * side gives false, even when obj is this same instance. Every other field, including the
	 * permissions and the deleted flag, is ignored.
	 */
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecObject)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecObject secObject = (com.raldaro.nitro.service.security.auth.base.BaseSecObject) obj;
			if (null == this.getId() || null == secObject.getId())
				return false;
			else return (this.getId().equals(secObject.getId()));
		}
	}


	/**
	 * Uses the id string's hash, consistent with equals; the id must be non-null, or
	 * getId().hashCode() throws NullPointerException.
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}


	/**
	 * Orders by hash code in reverse: the result is 1 when obj's hash is larger. For example, this
	 * hash 5 and obj hash 9 give 1, so an ascending sort places higher hashes first. Distinct ids
	 * whose hashes collide compare as 0, and a null obj throws NullPointerException.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	/**
	 * Object's default form, class name plus hex hash; since hashCode is overridden it calls
	 * getId(), so it also needs a non-null id.
	 */
	public String toString() {
		return super.toString();
	}


	// JiBX binding hooks: read/write the object's fields as XML elements
	public final BaseSecObject JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		// Elements are read in this fixed sequence and each one is optional: when the named
		// element is absent, parseElementText returns the supplied null default. The marshal
		// methods must therefore emit them in the same order.
		Id = ctx.parseElementText(null, "id", null);
		ObjName = ctx.parseElementText(null, "obj-name", null);
		ObjDesc = ctx.parseElementText(null, "obj-desc", null);
		CreatedBy = ctx.parseElementText(null, "created-by", null);
		ModifiedBy = ctx.parseElementText(null, "modified-by", null);
		DeletedBy = ctx.parseElementText(null, "deleted-by", null);
		// Date-time text is converted by JiBX's Utility, the counterpart of serializeDateTime in
		// the marshal methods.
		CreatedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "created-ts", null));
		ModifiedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "modified-ts", null));
		DeletedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "deleted-ts", null));
		// Permission elements hold decimal text: <owner-perm>7</owner-perm> gives OwnerPerm 7, an
		// absent element leaves null, and non-numeric text makes new Integer throw
		// NumberFormatException.
		String ownerPermText = ctx.parseElementText(null, "owner-perm", null);
		OwnerPerm = ownerPermText == null ? null : new Integer(ownerPermText);
		String groupPermText = ctx.parseElementText(null, "group-perm", null);
		GroupPerm = groupPermText == null ? null : new Integer(groupPermText);
		String otherPermText = ctx.parseElementText(null, "other-perm", null);
		OtherPerm = otherPermText == null ? null : new Integer(otherPermText);
		// A missing is-deleted element yields false, which matches the marshal side writing the
		// element only when the flag is true.
		Deleted = ctx.parseElementBoolean(null, "is-deleted", false);
		// Returns the same instance, filled in place.
		return this;
	}

	public final void JiBX_security_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		// context is reassigned from each element call, which returns the marshalling context so
		// the calls chain.
		MarshallingContext context = ctx;
		// Each field is written only when non-null, so null fields produce no element and read
		// back as null.
		if (Id != null) {
			context = context.element(0, "id", Id);
		}
		if (ObjName != null) {
			context = context.element(0, "obj-name", ObjName);
		}
		if (ObjDesc != null) {
			context = context.element(0, "obj-desc", ObjDesc);
		}
		if (CreatedBy != null) {
			context = context.element(0, "created-by", CreatedBy);
		}
		if (ModifiedBy != null) {
			context = context.element(0, "modified-by", ModifiedBy);
		}
		if (DeletedBy != null) {
			context = context.element(0, "deleted-by", DeletedBy);
		}
		if (CreatedTS != null) {
			context = context.element(0, "created-ts", Utility.serializeDateTime(CreatedTS));
		}
		if (ModifiedTS != null) {
			context = context.element(0, "modified-ts", Utility.serializeDateTime(ModifiedTS));
		}
		if (DeletedTS != null) {
			context = context.element(0, "deleted-ts", Utility.serializeDateTime(DeletedTS));
		}
		// Integers are written with toString, so 7 becomes "7", the text new Integer parses back
		// on unmarshal.
		if (OwnerPerm != null) {
			context = context.element(0, "owner-perm", OwnerPerm.toString());
		}
		if (GroupPerm != null) {
			context = context.element(0, "group-perm", GroupPerm.toString());
		}
		if (OtherPerm != null) {
			context = context.element(0, "other-perm", OtherPerm.toString());
		}
		// false writes nothing; because reading defaults to false, both values survive a round
		// trip.
		boolean deleted = Deleted;
		if (deleted) {
			context.element(0, "is-deleted", Utility.serializeBoolean(deleted));
		}
	}

	/**
	 * Same field mapping as the _1_0 variant.
	 */
	public final BaseSecObject JiBX_security_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException {
		// Makes this object the tracked current object on the context stack while its elements are
		// parsed; it must stay paired with the popObject below.
		ctx.pushTrackedObject(this);
		Id = ctx.parseElementText(null, "id", null);
		ObjName = ctx.parseElementText(null, "obj-name", null);
		ObjDesc = ctx.parseElementText(null, "obj-desc", null);
		CreatedBy = ctx.parseElementText(null, "created-by", null);
		ModifiedBy = ctx.parseElementText(null, "modified-by", null);
		DeletedBy = ctx.parseElementText(null, "deleted-by", null);
		CreatedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "created-ts", null));
		ModifiedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "modified-ts", null));
		DeletedTS = Utility.deserializeDateTime(ctx.parseElementText(null, "deleted-ts", null));
		String ownerPermText = ctx.parseElementText(null, "owner-perm", null);
		OwnerPerm = ownerPermText == null ? null : new Integer(ownerPermText);
		String groupPermText = ctx.parseElementText(null, "group-perm", null);
		GroupPerm = groupPermText == null ? null : new Integer(groupPermText);
		String otherPermText = ctx.parseElementText(null, "other-perm", null);
		OtherPerm = otherPermText == null ? null : new Integer(otherPermText);
		Deleted = ctx.parseElementBoolean(null, "is-deleted", false);
		// Removes the entry pushed at the start, restoring the previous stack top before
		// returning.
		ctx.popObject();
		return this;
	}

	public final void JiBX_security_marshal_1_1(MarshallingContext ctx) throws JiBXException {
		// Makes this object the current one while its elements are written; the output is
		// otherwise identical to _1_0, and the popObject at the end must stay paired with this
		// push.
		ctx.pushObject(this);
		MarshallingContext context = ctx;
		if (Id != null) {
			context = context.element(0, "id", Id);
		}
		if (ObjName != null) {
			context = context.element(0, "obj-name", ObjName);
		}
		if (ObjDesc != null) {
			context = context.element(0, "obj-desc", ObjDesc);
		}
		if (CreatedBy != null) {
			context = context.element(0, "created-by", CreatedBy);
		}
		if (ModifiedBy != null) {
			context = context.element(0, "modified-by", ModifiedBy);
		}
		if (DeletedBy != null) {
			context = context.element(0, "deleted-by", DeletedBy);
		}
		if (CreatedTS != null) {
			context = context.element(0, "created-ts", Utility.serializeDateTime(CreatedTS));
		}
		if (ModifiedTS != null) {
			context = context.element(0, "modified-ts", Utility.serializeDateTime(ModifiedTS));
		}
		if (DeletedTS != null) {
			context = context.element(0, "deleted-ts", Utility.serializeDateTime(DeletedTS));
		}
		if (OwnerPerm != null) {
			context = context.element(0, "owner-perm", OwnerPerm.toString());
		}
		if (GroupPerm != null) {
			context = context.element(0, "group-perm", GroupPerm.toString());
		}
		if (OtherPerm != null) {
			context = context.element(0, "other-perm", OtherPerm.toString());
		}
		boolean deleted = Deleted;
		if (deleted) {
			context.element(0, "is-deleted", Utility.serializeBoolean(deleted));
		}
		// Balances the pushObject at the start of the method.
		ctx.popObject();
	}


}
