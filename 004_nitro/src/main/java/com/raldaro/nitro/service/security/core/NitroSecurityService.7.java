package com.raldaro.nitro.service.security.core;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.security.acl.Group;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.management.NotificationListener;
import javax.security.auth.Subject;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;

public class NitroSecurityService
   extends AbstractNitrogenService
   implements NitroSecurityServiceMBean,DeploymentSupport, NotificationListener, Advised
{
   
   protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

   /**
    * Selects which cache area invalidateCache clears after a change.
    */
   public enum DataCategory
   {
      USER,
      GROUP,
      ROLE,
      RESOURCE,
      OBJECT,
      ROLEACL,
      USERACL,      
   }

   
   /**
    * Work done by execDbUpdate is supplied as one of these items; each receives the session and
    * transaction to use.
    */
   public interface IDbUpdateWorkItem
   {
      public void execute(Session session,Transaction tx);
   }


   /**
    * The object and the role must both exist; otherwise IllegalArgumentException is thrown. When
    * both exist but no entry is found, the method returns null.
    */
   public SecObjectPermission getObjAceByIds(String objId,String roleId)
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      if (SecUtils.isNullOrEmpty(roleId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
      SecObject obj = findObjectById(objId);
      SecRole role = findRoleById(roleId);
      if (obj == null || role == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
      SecObjectPermissionPK pk = new SecObjectPermissionPK(role,obj);
      SecObjectPermission sp = null;
      sp = findObjectPermissionByPK(pk);
      return sp;
   }

   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param resName - resource name.
    * @param userName - user logon name.
    * @return - SecUserResPermission object or null if not found.
    */
   public SecUserResPermission getUserResAceByNames(String resName,String userName)
   {
      if (SecUtils.isNullOrEmpty(resName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));
      if (SecUtils.isNullOrEmpty(userName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      SecResource res = findResourceByName(resName);
      SecUser user = findUserByName(userName);
      if (res == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
      SecUserResPermissionPK pk = new SecUserResPermissionPK(user,res);
      SecUserResPermission sp = null;
      sp = findUserResPermissionByPK(pk);
      return sp;
   }


   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param resId - resource Id.
    * @param userId - user Id.
    * @return - SecUserResPermission object or null if not found.
    */
   public SecUserResPermission getUserResAceByIds(String resId,String userId)
   {
      if (SecUtils.isNullOrEmpty(resId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));
      if (SecUtils.isNullOrEmpty(userId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
      SecResource res = findResourceById(resId);
      SecUser user = findUserById(userId);
      if (res == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
      SecUserResPermissionPK pk = new SecUserResPermissionPK(user,res);
      SecUserResPermission sp = null;
      sp = findUserResPermissionByPK(pk);
      return sp;
   }


   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param objName - object name.
    * @param userName - user logon name.
    * @return - SecUserObjPermission object or null if not found.
    */
   public SecUserObjPermission getUserObjAceByNames(String objName,String userName)
   {
      if (SecUtils.isNullOrEmpty(objName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));
      if (SecUtils.isNullOrEmpty(userName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      SecObject obj = findObjectByName(objName);
      SecUser user = findUserByName(userName);
      if (obj == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
      SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user,obj);
      SecUserObjPermission sp = null;
      sp = findUserObjPermissionByPK(pk);
      return sp;
   }


   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param objId - object Id.
    * @param userId - user Id.
    * @return - SecUserObjPermission object or null if not found.
    */
   public SecUserObjPermission getUserObjAceByIds(String objId,String userId)
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      if (SecUtils.isNullOrEmpty(userId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
      SecObject obj = findObjectById(objId);
      SecUser user = findUserById(userId);
      if (obj == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
      SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user,obj);
      SecUserObjPermission sp = null;
      sp = findUserObjPermissionByPK(pk);
      return sp;
   }


   /**
    * Makes the current user the owner of the object.
    * 
    * @param objId - object Id.
    * @throws Exception - on some runtime problems.
    */
   public void setObjectOwner(String objId) throws Exception
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      SecObject obj = findObjectById(objId);
      if (obj == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
      SecUser u = obj.getOwnerUuid();
      SecUser newowner = getCurrentPrincipal();
      // If the current user already owns the object, the method returns before the access check,
      // so no right is needed in that case.
      if (u.equals(newowner)) // already owner
         return;
      boolean canAccess = false;
      // The ownership change needs this access mask on the object. The object row is then
      // rewritten through storeObject.
      canAccess = checkObjectAccess(objId,32);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      obj.setOwnerUuid(newowner);
      storeObject(obj);
   }

   
   
   /**
    * Delete access control object and all its access control entries.
    * 
    * @param secObj - object to delete.
    */
   public void deleteObject(final SecObject secObj)
   {
      if (secObj == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullObjRef"));
      boolean canAccess = false;
      // Either of the two masks is enough to allow the delete.
      canAccess = checkObjectAccess(secObj.getId(),2)
                  || checkObjectAccess(secObj.getId(),8);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermToDelObj"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // The user and role entries for the object are removed before the object row. Deleting
            // the object first would leave rows that still point at it.
            session.createQuery("delete from SecUserObjPermission uop where uop.id.objUuid.Id = :objId")
                   .setString("objId",secObj.getId())
                   .executeUpdate();
            session.createQuery("delete from SecObjectPermission p where p.id.objUuid.Id = :objId")
                   .setString("objId",secObj.getId())
                   .executeUpdate();
            session.delete(secObj);
         }
      });
      // The cache is invalidated only after execDbUpdate returns. If the work item throws, this
      // line is not reached and the cache keeps the old entry.
      invalidateCache(DataCategory.OBJECT,secObj.getId(),true);
   }
   
   
   public void deleteResource(final SecResource secRes)
   {
      if (secRes == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullResRef"));
      boolean canAccess = false;
      // Either of the two masks on the resource is enough to allow the delete.
      canAccess = checkResourceAccess(secRes.getId(),32)
                  || checkResourceAccess(secRes.getId(),8);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermToDelRes"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // If it is object type then we need to delete related objects elements
            if (secRes.getResTypeId().intValue() == 210)
            {
               session.createQuery("delete from SecObject o where o.ObjTypeUuid = :resId")
                      .setString("resId",secRes.getId())
                      .executeUpdate();
               // The object type is looked up by the resource id, so the two rows are keyed by the
               // same value.
               SecObjectType objType = findObjectTypeById(secRes.getId()); 
               if (objType != null)
                  session.delete(objType);
            }
            // Remove user and role permissions on the resource before the resource itself
            session.createQuery("delete from SecUserResPermission urp where urp.Id.ResUuid.Id = :resId")
                   .setString("resId",secRes.getId())
                   .executeUpdate();
            session.createQuery("delete from SecPermission p where p.Id.ResUuid.Id = :resId")
                   .setString("resId",secRes.getId())
                   .executeUpdate();
            session.delete(secRes);
         }
      });
      invalidateCache(DataCategory.RESOURCE,secRes.getId(),true);
   }
   
   
   /**
    * Delete user and its dependent entries.
    * 
    * @param secUser - user object to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1, 
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Collect the dependent rows of the user
            List<SecUserObjPermission> userObjPerms = session.createQuery("select uop from SecUserObjPermission uop where uop.id.uUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<SecUserResPermission> userResPerms = session.createQuery("select urp from SecUserResPermission urp where urp.Id.UUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<?> userSecCreds = session.createQuery("select sc from SecUsersSecondaryCredential sc where sc.UserUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<?> userGroups = session.createQuery("select ug from SecUserGroup ug where ug.Id.userUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            // Delete the dependent rows first
            if (userObjPerms != null && userObjPerms.size() > 0)
            {
               for (SecUserObjPermission uop : userObjPerms)
               {
                  session.delete(uop);
               }   
            }
            if (userResPerms != null && userResPerms.size() > 0)
            {            
                for (SecUserResPermission urp : userResPerms)
                {
                   session.delete(urp);
                }   
            }
            if (userSecCreds != null && userSecCreds.size() > 0)
            {
               for (Object sc : userSecCreds)
               {
                  session.delete(sc);
               }   
            }
            if (userGroups != null && userGroups.size() > 0)
            {
               for (Object ug : userGroups)
               {
                  session.delete(ug);
               }   
            }
            // Delete user itself
            session.delete(secUser);
         }
      });
      // A null id is passed here, unlike the other deletes, which pass the id of the deleted row.
      invalidateCache(DataCategory.USER,null,true);
   }
   

   /**
    * Disable the user.
    * 
    * @param secUser - user object to disable.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to disable
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            u.setStatus("D");
            session.saveOrUpdate(u);
         }
      });
   }


   /**
    * Ask a user to change password at next logon.
    * 
    * @param secUser - user object to set this property.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to update
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            // This method writes the same status as unlockUser.
            u.setStatus("A");
            session.saveOrUpdate(u);
         }
      });
   }


   /**
    * Locks out the user and records the lockout time.
    * 
    * @param secUser - user object to lock out.
    */
   public void lockoutUser(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Unlike the methods around it, this one changes the caller's instance directly and
            // saves it, with no reload. It also carries no @ResourcePermissions annotation.
            secUser.setStatus("L");
            secUser.setLockoutTS(new Date());
            session.saveOrUpdate(secUser);
         }
      });
   }


   /**
    * Unlock previously locked out user.
    * 
    * @param secUser - user object to unlock.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to unlock
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            u.setStatus("A");
            session.saveOrUpdate(u);
         }
      });
   }


   /**
    * This method will unlock user identified by username specified.
    * 
    * @param username - user name. 
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1, 
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(String username)
   {
      if (SecUtils.isNullOrEmpty(username))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      // The name lookup ignores case. Its result is passed straight to unlockUser, which throws
      // IllegalArgumentException when the lookup returns null.
      SecUser secUser = findUserByNameIgnoreCase(username,false,false);
      unlockUser(secUser);
   }



   /**
    * Delete group.
    * 
    * @param secGroup - group to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageGroups")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(final SecGroup secGroup)
   {
      if (secGroup == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullGroupRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Group memberships and nesting entries are removed before the group row itself.
            session.createQuery("delete from SecUserGroup g where g.Id.groupUuid.Id = :groupId")
                   .setString("groupId",secGroup.getId())
                   .executeUpdate();
            // Remove the nesting entries of the group
            List<SecGroupNesting> groupNesting = session.createQuery("select gn from SecGroupNesting gn where gn.id.groupUuid.id = :groupId")
                         .setString("groupId",secGroup.getId())
                         .list();
            // Only a null list is guarded here; an empty list simply makes the loop do nothing.
            if (groupNesting != null)
            {
               for (SecGroupNesting g : groupNesting)
               {
                  session.delete(g);   
               }
            }
            session.delete(secGroup);
         }
      });
      invalidateCache(DataCategory.GROUP,secGroup.getId(),true);
   }


   /**
    * Delete specified group nesting instance.
    * 
    * @param secGroupNesting - group nesting instance to delete.
    */
   public void deleteGroupNesting(final SecGroupNesting secGroupNesting)
   {
      if (secGroupNesting == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullGroupNestingRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            session.delete(secGroupNesting);
         }
      });
   }

   
   /**
    * Delete role.
    * 
    * @param secRole - role to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageRoles")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(final SecRole secRole)
   {
      if (secRole == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullRoleRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Every row that refers to the role through this path is removed before the role,
            // including the resource and object permissions granted to it.
            session.createQuery("delete from SecUserGroup ug where ug.Id.roleUuid.id = :roleId")
                   .setString("roleId",secRole.getId())
                   .executeUpdate();
            // Remove the permissions granted to the role
            session.createQuery("delete from SecPermission p where p.Id.roleUuid.id = :roleId")
                   .setString("roleId",secRole.getId())
                   .executeUpdate();
            session.createQuery("delete from SecObjectPermission p where p.id.roleUuid.id = :roleId")
                   .setString("roleId",secRole.getId())
                   .executeUpdate();
            session.delete(secRole);
         }
      });
      invalidateCache(DataCategory.ROLE,secRole.getId(),true);
   }


   /**
    * Store resource permission in persistent memory.
    * 
    * @param perm - object to set or update in persistent memory.
    */
   public void storeResPermission(final SecPermission perm)
   {
      // The check uses the resource named by the permission's key, so perm and its id must not be
      // null; a null there throws NullPointerException before the check runs.
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      // Role ACL caching is keyed by the resource id, and object permissions use the same category
      // keyed by the object id.
      invalidateCache(DataCategory.ROLEACL,perm.getId().getResUuid().getId(),true);
   }

   
   /**
    * Delete resource ACE.
    * 
    * @param perm - object to delete from persistent memory.
    */
   public void deleteResPermission(final SecPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getResUuid().getId(),true);
   }


   /**
    * Store user resource permission in persistent memory. Fails if the current user
    * does not hold the required right on the resource.
    * 
    * @param perm - object to set or update in persistent memory.
    */
   public void storeUserResPermission(final SecUserResPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getResUuid().getId(),true);
   }

   
   /**
    * Delete user resource ACE.
    * 
    * @param perm - object to delete from persistent memory.
    */
   public void deleteUserResPermission(final SecUserResPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getResUuid().getId(),true);
   }


   /**
    * Store object permission in persistent memory. Fails if the current user
    * does not hold the required right on the object.
    * 
    * @param perm - access control object to set or update in persistent memory.
    */
   public void storeObjPermission(final SecObjectPermission perm)
   {
      // The right is checked on the object the permission refers to, not on any resource.
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getObjUuid().getId(),true);
   }


   /**
    * Delete security object ACE.
    * 
    * @param perm - perm object to delete from persistent memory.
    */
   public void deleteObjPermission(final SecObjectPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getObjUuid().getId(),true);
   }


   /**
    * Store user object permission in persistent memory. Fails if the current user
    * does not hold the required right on the object.
    * 
    * @param perm - access control object to set or update in persistent memory.
    */
   public void storeUserObjPermission(final SecUserObjPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getObjUuid().getId(),true);
   }


   /**
    * Delete user object ACE.
    * 
    * @param perm - perm object to delete from persistent memory.
    */
   public void deleteUserObjPermission(final SecUserObjPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getObjUuid().getId(),true);
   }


   /**
    * Returns a fresh, uncached copy of the given security object for update.
    * 
    * @param obj - security object to prepare for updating.
    * @return - copy of the object loaded without the cache.
    */
   @SuppressWarnings("unchecked")
   public <T> T forUpdate(T obj)
   {
      T result = null;
      if (obj instanceof SecUser)
      {
         SecUser usr = (SecUser)obj;
         result = (T)findUserByIdNoCache(usr.getId());
      }
      else if (obj instanceof SecGroup)
      {
         SecGroup grp = (SecGroup)obj;
         result = (T)findGroupByIdNoCache(grp.getId());
      }
      else if (obj instanceof SecRole)
      {
         SecRole role = (SecRole)obj;
         result = (T)findRoleByIdNoCache(role.getId());
      }
      else if (obj instanceof SecObject)
      {
         SecObject so = (SecObject)obj;
         result = (T)findObjectByIdNoCache(so.getId());
      }
      else if (obj instanceof SecResource)
      {
         SecResource res = (SecResource)obj;
         result = (T)findResourceByIdNoCache(res.getId());
      }
      else if (obj instanceof SecObjectPermission)
      {
         SecObjectPermission perm = (SecObjectPermission)obj;
         result = (T)findObjectPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecUserObjPermission)
      {
         SecUserObjPermission perm = (SecUserObjPermission)obj;
         result = (T)findUserObjPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecPermission)
      {
         SecPermission perm = (SecPermission)obj;
         result = (T)findPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecUserResPermission)
      {
         SecUserResPermission perm = (SecUserResPermission)obj;
         result = (T)findUserResPermissionByPKNoCache(perm.getId());
      }
      else
      {
         throw new SecurityException("Unknown security artifact type: " + obj.getClass().getName());
      }
      return result;
   }
   
   
   /**
    * Returns the roles of the current subject, taken from the members of its "Roles" group principal.
    * 
    * @return - set of SecRole objects (could be empty but not null) from the current active subject of this thread.
    * @exception SecurityException - if there is no active subject.
    */
   public Set<SecRole> getCurrentRoles()
   {
      // A new set is built on every call and holds only the SecRole members of the group named
      // "Roles". If no such group exists, the result is an empty set.
      Set<SecRole> roleSet = new HashSet<SecRole>(4);
      Subject sub = SecUtils.getSecurityIntegrationAdapter().getSubject();
      if (sub == null)
         throw new SecurityException(i18n.getString("NitroSecurityService.NoActiveSubject"));
      Set<Group> grps = sub.getPrincipals(Group.class);        
      Group roles = null;
      for(Group g:grps)
      {
        // If several groups are named "Roles", the last one seen wins.
        if (g.getName().equals("Roles"))
           roles = g;  
      }
      if (roles != null)
      {
         Enumeration e = roles.members();
         Object o;
         while (e.hasMoreElements())
         {
            o = e.nextElement();
            if (o instanceof SecRole)
               roleSet.add((SecRole)o);
         }
      }
      return roleSet;
   }


   /**
    * Gets current subject's active user.
    * 
    * @return
    *    SecUser principal of the current subject, or null if no such is present. 
    * @exception SecurityException - if there is no active subject.
    * @see #getCurrentRoles()
    */
   public SecUser getCurrentPrincipal()
   {
     Subject sub = SecUtils.getSecurityIntegrationAdapter().getSubject();
     if (sub == null)
         throw new SecurityException(i18n.getString("NitroSecurityService.NoActiveSubject"));     
     Set<SecUser> principals = sub.getPrincipals(SecUser.class);
     SecUser user = null;
     // Only the first SecUser principal is used. Set iteration order decides which one that is
     // when the subject holds more than one.
     for(SecUser u:principals)
     {
        if (user == null)
        {
           user = u; // take the first user principal
           break;
        }
     }
     return user;
   }


   /**
    * Check whether user can perform action on resource represented by given action to check.
    * 
    * @param resId - resource Id to check permission for.
    * @param actions - actions to check, e.g. "read,write,control".
    * @return
    *    true if any permission granted to the current user's roles implies the requested actions.
    */
   public boolean checkResourceAccess(String resId,String actions)
   {
      if (SecUtils.isNullOrEmpty(resId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));
      if (findResourceById(resId) == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchRes"));
      if (SecUtils.isNullOrEmpty(actions))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyActions"));
      Set<SecRole> roles = getCurrentRoles();
      SecRole secAdminRole = findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d");
      
      // The role with this fixed id passes every check, whatever resource or action string is
      // asked for. It is tested before the per-resource permissions are loaded, so those are never
      // read for that role.
      if (roles.contains(secAdminRole))
         return true; // this role is granted every action
      SecRole secSuperAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
      // The second fixed role id only bypasses the check when the action string is exactly
      // "control". A combined string such as "read,control" does not match and falls through to
      // the normal permission walk.
      if (actions.equals("control") && roles.contains(secSuperAdminRole))
         return true; // this role is granted "control" on every resource
      // A null list from getResPermissions is treated as no grant, so the call is denied rather
      // than failing; an empty list reaches the same result through the loop below.
      List<NitroResourcePermission> resPerms = getResPermissions(roles,resId);
      if (resPerms == null)
         return false;
      boolean canAccess = false;
      // The requested permission is named "rid:" plus the resource id, so any stored permission
      // must use the same prefix for implies() to match.
      NitroResourcePermission perm = new NitroResourcePermission("rid:" + resId, actions);
      for(NitroResourcePermission p:resPerms)
      {
         if (p.implies(perm))
         {
            canAccess = true;
            break;
         }
      }
      if (!canAccess)            
      {
         return false;
      }
      return true;
   }


   /**
    * Check whether user can perform action on resource represented by given mask to check.
    * 
    * @param resId - resource Id to check permission for.
    * @param accessMask - mask for actions.
    * @return
    *    true if any permission granted to the current user's roles implies the requested actions.
    * @see SecUtils
    */
   public boolean checkResourceAccess(String resId,int accessMask)
   {
      // The mask is turned into an action string by SecUtils.maskToActions, so every mask-based
      // check goes through the string overload above. A mask that maps to an empty string is
      // rejected there with IllegalArgumentException, not denied.
      boolean canAccess = checkResourceAccess(resId,SecUtils.maskToActions(accessMask));
      return canAccess;
   }


}
