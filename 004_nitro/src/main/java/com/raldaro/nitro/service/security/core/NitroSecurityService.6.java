package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.util.UUID;
import javax.management.NotificationListener;
import org.jboss.aop.Advised;

public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean,
		DeploymentSupport, NotificationListener, Advised {

	/**
	 * Every exception message in this class is looked up by key through this bundle.
	 */
	protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

	/**
	 * ROLEACL and USERACL have no event field below, so the listener and notify methods ignore
	 * them.
	 */
	public static enum DataCategory {USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL};

	private SecDataChangeEvent evUserChanged = new SecDataChangeEvent();
	private SecDataChangeEvent evGroupChanged = new SecDataChangeEvent();
	private SecDataChangeEvent evRoleChanged = new SecDataChangeEvent();
	private SecDataChangeEvent evResChanged = new SecDataChangeEvent();
	private SecDataChangeEvent evObjChanged = new SecDataChangeEvent();

	/* Data Change Related */
	public void addDataChangeListerner(DataCategory dct, ISecDataListener listener){
		// Categories other than the five with event fields, such as ROLEACL and USERACL, fall
		// through every branch, so the listener is silently not registered.
		if(dct.equals(DataCategory.USER))
			evUserChanged.addListener(listener);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.addListener(listener);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.addListener(listener);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.addListener(listener);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.addListener(listener);
	}
	
	/**
	 * Removal follows the same mapping; an unmatched category, or a listener never added, leads to
	 * no call.
	 */
	public void removeDataChangeListerner(DataCategory dct, ISecDataListener listener){
		if(dct.equals(DataCategory.USER))
			evUserChanged.removeListener(listener);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.removeListener(listener);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.removeListener(listener);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.removeListener(listener);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.removeListener(listener);
	}
	
	/**
	 * Listeners only hear about a change when the code changing the data calls this. The matching
	 * event object is chosen by category, and unmatched categories fire nothing.
	 */
	public void notifyDataAdded(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataAddedEvent(id);
	}
	
	/**
	 * Same category mapping as notifyDataAdded, firing the removed event.
	 */
	public void notifyDataRemoved(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataRemovedEvent(id);
	}
	
	/**
	 * Same category mapping as notifyDataAdded, firing the changed event.
	 */
	public void notifyDataModified(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataChangedEvent(id);
	}
	
	/**
	 * Creating a group needs bit 1 on this resource. The message key names groups, while
	 * createRole below uses the same resource and mask.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
	public SecGroup createGroup(String id, String groupname,String groupDesc, boolean isBuitInGroup){
		// the "__internal__" id marks a group of the internal source; a fresh id is generated for it
		boolean isExternal = true;
		// The "__internal__" marker is cleared here, so the id check below generates a fresh UUID,
		// and the group gets the internal source id even when it is not built-in.
		if(id != null && id.equals("__internal__")){
			isExternal = false;
			id = null;
		}
		
		// Name and description are both required; null or empty input is rejected before any
		// lookup or store.
		if(SecUtils.isNullOrEmpty(groupname))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyGroupName"));
		if(SecUtils.isNullOrEmpty(groupDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyGroupDesc"));
	
		// A caller-supplied id must not exist yet. The lookup bypasses the cache so a group stored
		// moments ago still counts as a duplicate.
		if(SecUtils.isNullOrEmpty(id))
			id = UUID.randomUUID().toString();
		else if(findGroupByIdNoCache(id) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupId"));
		
		// Group names are unique regardless of case, so "Admins" is refused if "admins" exists.
		if(findGroupByNameIgnoreCase(groupname) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupName"));
		
		// source id: external source for non built-in external groups, internal source otherwise
		String srcId = null;
		// Only groups that are neither built-in nor marked internal get the first source id. Every
		// other combination falls to the second.
		if(isBuitInGroup == false && isExternal == true )
			srcId = "3544adcb-9b5a-4f81-a347-8536d05c71ad";
		else
			srcId = "68a76cfa-ba4e-44fa-9de3-77d415efbe7c";
		
		SecGroup g = new SecGroup(id, groupname, groupDesc, srcId, isBuitInGroup);
		// The group is read back without the cache, so the caller receives the stored state rather
		// than the instance built above.
		storeGroup(g);
		g = findGroupByIdNoCache(g.getId());
		return g;
	}
	
	/**
	 * Both groups must be non-null. Only their ids are used, so they need not be freshly loaded.
	 */
	public SecGroupNesting createGroupNesting(SecGroup childGroup, SecGroup parentGroup){
		if(childGroup == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullChildGroup"));

		if(parentGroup == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullParentGroup"));
		
		// The lookup takes (child, parent) while the SecGroupNesting constructor below takes
		// (parent, child). Keep both orders as they are when editing either call.
		if(this.findGroupNestingById(childGroup.getId(), parentGroup.getId()) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupNesting"));
		
		SecGroupNesting gn = new SecGroupNesting(parentGroup.getId(), childGroup.getId());
		this.storeGroupNesting(gn);
		return gn;
	}
	
	/**
	 * Role creation is gated by the same resource id and action mask as createGroup.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageRoles")
	public SecRole createRole(String id, String rolename, String roleDesc, boolean isBuitInRole){
		
		if(SecUtils.isNullOrEmpty(rolename))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		if(SecUtils.isNullOrEmpty(roleDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleDesc"));
		
		// An empty id gets a random UUID; a supplied id already present in the store is refused.
		if(SecUtils.isNullOrEmpty(id))
			id = UUID.randomUUID().toString();
		else if(this.findRoleByIdNoCache(id) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupRoleId"));
		
		// Unlike groups, role names are checked through findRoleByNameNoCache, so the case rule is
		// whatever that lookup applies.
		if(this.findRoleByNameNoCache(rolename) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupRoleName"));
		
		SecRole r = new SecRole(id, rolename, roleDesc, isBuitInRole);
		
		storeRole(r);

		// The role is re-read without the cache so the returned instance reflects what storeRole
		// persisted.
		r = this.findRoleByIdNoCache(r.getId());
		
		return r;
	}
	
	/* Permission Related */
	public void setResAceByNames(String resName, String roleName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceByName(resName);
		SecRole role = this.findRoleByName(roleName);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		// Bit 32 on the target resource is required to change its entries; a failure raises
		// SecurityException rather than IllegalArgumentException.
		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		
		// Only the low seven bits of the mask are stored; for example 200 & 127 = 72 and -1 & 127
		// = 127. The allow or deny flag is persisted as the string "T" or "F".
		SecPermission sp = new SecPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeResPermission(sp);
	}
	
	/**
	 * Same as setResAceByNames, but the resource and role are looked up by id.
	 */
	public void setResAceByIds(String resId, String roleId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceById(resId);
		SecRole role = this.findRoleById(roleId);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));

		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		
		SecPermission sp = new SecPermission(pk, permDesc, 
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeResPermission(sp);
	}
	
	/**
	 * Sets a role's entry on an object, with the same validation order. The permission check here
	 * is against the object, via checkObjectAccess.
	 */
	public void setObjAceByNames(String objName, String roleName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectByName(objName);
		SecRole role = this.findRoleByName(roleName);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
		
		// Bit 32 is checked on the object id, not on any resource.
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		
		// As with resource entries, the mask is cut to its low seven bits and the flag is stored
		// as "T" or "F".
		SecObjectPermission sp = new SecObjectPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeObjPermission(sp);
	}

	/**
	 * Id-based variant of setObjAceByNames, with identical checks and storage.
	 */
	public void setObjAceByIds(String objId, String roleId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectById(objId);
		SecRole role = this.findRoleById(roleId);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
				
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		
		SecObjectPermission sp = new SecObjectPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeObjPermission(sp);
	}

	/**
	 * Grants to a single user instead of a role. The user is found by name, and the entry is
	 * stored through storeUserResPermission.
	 */
	public void setUserResAceByNames(String resName, String userName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(userName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceByName(resName);
		SecUser user = this.findUserByName(userName);
		
		if(res == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
		
		// Even for user entries, the caller must hold bit 32 on the resource itself.
		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserResPermissionPK pk = new SecUserResPermissionPK(user, res);
		
		// Masking and the "T"/"F" encoding match the role-based setters, so both kinds of entry
		// hold values from 0 to 127.
		SecUserResPermission sp = new SecUserResPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserResPermission(sp);
	}
	
	/**
	 * Id-based variant of setUserResAceByNames.
	 */
	public void setUserResAceByIds(String resId, String userId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(userId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceById(resId);
		SecUser user = this.findUserById(userId);
		
		if(res == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));

		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserResPermissionPK pk = new SecUserResPermissionPK(user, res);
		
		SecUserResPermission sp = new SecUserResPermission(pk, permDesc, 
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserResPermission(sp);
	}
	
	/**
	 * Per-user entry on an object, looked up by name. Access is checked on the object with bit 32.
	 */
	public void setUserObjAceByNames(String objName, String userName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(userName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectByName(objName);
		SecUser user = this.findUserByName(userName);
		
		if(obj == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
		
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user, obj);
		
		SecUserObjPermission sp = new SecUserObjPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserObjPermission(sp);
	}
	
	/**
	 * Id-based variant of setUserObjAceByNames.
	 */
	public void setUserObjAceByIds(String objId, String userId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));

		if(SecUtils.isNullOrEmpty(userId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectById(objId);
		SecUser user = this.findUserById(userId);
		
		if(obj == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
				
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user, obj);
		
		SecUserObjPermission sp = new SecUserObjPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserObjPermission(sp);
	}
	
	
	/**
	 * Reads a role's entry on a resource. Unlike the setters, no bit 32 check is made before
	 * reading. An unknown resource or role raises IllegalArgumentException, while a missing entry
	 * returns whatever findPermissionByPK gives.
	 */
	public SecPermission getResAceByNames(String resName, String roleName){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		SecResource res = this.findResourceByName(resName);
		SecRole role = this.findRoleByName(roleName);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		// The key is built from the loaded role and resource, not the raw names, so it matches the
		// key used by the setters.
		SecPermissionPK pk = new SecPermissionPK(role, res);
		SecPermission sp = null;
		
		sp = this.findPermissionByPK(pk);
		
		return sp;
	}
	
	/**
	 * Id-based variant of getResAceByNames, with the same checks.
	 */
	public SecPermission getResAceByIds(String resId, String roleId){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		SecResource res = this.findResourceById(resId);
		SecRole role = this.findRoleById(roleId);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		SecPermission sp = null;
		
		sp = this.findPermissionByPK(pk);
		
		return sp;
	}
	
	/**
	 * Reads a role's entry on an object. Unknown object or role names raise
	 * IllegalArgumentException before the key lookup.
	 */
	public SecObjectPermission getObjAceByNames(String objName, String roleName){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		SecObject obj = this.findObjectByName(objName);
		SecRole role = this.findRoleByName(roleName);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		SecObjectPermission sp = null;
		
		sp = this.findObjectPermissionByPK(pk);
		
		return sp;
	}

}
