/*
 * Filters role, group and user collections before they are handed on. Roles and groups are dropped
 * when their id matches one of a fixed set of ids, and users are dropped when their name both
 * starts and ends with two underscores. Each filter copies the kept entries into a set from
 * CollectionFactory, so entries that are equal collapse to one. Each AsList variant copies that
 * set into a new ArrayList. A null or empty input yields an empty collection, never null.
 */
package com.raldaro.nitro.wcf.type.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SecurityFilter
{
   public static Set<SecRole> filterRoles(Collection<SecRole> roles)
   {
      Set<SecRole> filteredRoles = CollectionFactory.getSet();
      SecRole originalRole;

      // A null or empty input skips the loop, so the empty set is returned.
      if (roles != null && roles.size() > 0)
      {
         for (Iterator<SecRole> it = roles.iterator(); it.hasNext(); )
         {
            // getId() is called on every entry, so a null role or a role with a null id would end
            // in a NullPointerException; ids are compared by exact, case-sensitive string
            // equality.
            originalRole = it.next();
            // reserved role ids are left out
            if (!originalRole.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d") &&
                  !originalRole.getId().equals("5155ec46-0d91-48cd-bbf0-79f01d5f8f01") &&
                  !originalRole.getId().equals("963b4d54-6ce0-400f-a383-ed0a7444f40c"))
            {
               filteredRoles.add(originalRole);
            }
         }
      }
      return filteredRoles;
   }

   public static List<SecRole> filterRolesAsList(Collection<SecRole> roles)
   {
      // The list holds the filtered set's entries in that set's iteration order, not the order of
      // the input collection.
      List<SecRole> returnList = new ArrayList<SecRole>();
      returnList.addAll(filterRoles(roles));
      return returnList;
   }

   public static Set<SecGroup> filterGroups(Collection<SecGroup> groups)
   {
      Set<SecGroup> filteredGroups = CollectionFactory.getSet();
      SecGroup originalGroup;
      if (groups != null && groups.size() > 0)
      {
         for (Iterator<SecGroup> it = groups.iterator(); it.hasNext(); )
         {
            originalGroup = it.next();
            // reserved group ids are left out
            if (!originalGroup.getId().equals("de448713-9409-4993-92e6-db3cdc486cb0") &&
                  !originalGroup.getId().equals("4f044b0b-adc7-464b-9ff5-f93590ec0792"))
            {
               filteredGroups.add(originalGroup);
            }
         }
      }

      return filteredGroups;
   }

   public static List<SecGroup> filterGroupsAsList(Collection<SecGroup> groups)
   {
      List<SecGroup> returnList = new ArrayList<SecGroup>();
      returnList.addAll(filterGroups(groups));
      return returnList;
   }

   public static Set<SecUser> filterUsers(Collection<SecUser> users)
   {
      Set<SecUser> filteredUsers = CollectionFactory.getSet();
      SecUser originalUser;
      if (users != null && users.size() > 0)
      {
         for (Iterator<SecUser> it = users.iterator(); it.hasNext(); )
         {
            // Both ends must match, so "__abc__" is skipped while "__abc" and "abc__" are kept; a
            // name of exactly "__" passes both checks and is skipped too.
            originalUser = it.next();
            // names wrapped in "__" mark internal users
            if (originalUser.getName().startsWith("__") && originalUser.getName().endsWith("__"))
               continue;
            filteredUsers.add(originalUser);
         }
      }

      return filteredUsers;
   }

   public static List<SecUser> filterUsersAsList(Collection<SecUser> users)
   {
      List<SecUser> returnList = new ArrayList<SecUser>();
      returnList.addAll(filterUsers(users));
      return returnList;
   }

}
