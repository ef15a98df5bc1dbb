/*
 * Holds a role name pattern paired with a group name pattern, adding constructors and a readable
 * toString to its base class.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecGroupRoleMatch;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecGroupRoleMatch
    extends BaseSecGroupRoleMatch
{
    private static final long serialVersionUID = 1L;

    public SecGroupRoleMatch()
    {
    }

    public SecGroupRoleMatch(String roleNamePat, String groupNamePat)
    {
        // The arguments go to the base in role-then-group order, while toString prints the group
        // pattern first.
        super(roleNamePat, groupNamePat);
    }

    @Override
    public String toString()
    {
        String s = this.getClass().getSimpleName() + "[" + "groupNamePat: " + this.getGroupNamePat() + ", "
                + "roleNamePat: " + this.getRoleNamePat() + "]";

        return s;
    }
}
