// Stand-in for JBoss SX org.jboss.security.SimpleGroup (not served by any registry):
// a named group of principals. AnybodyPrincipal is a member of every group, NobodyPrincipal of
// none, and members of nested groups are members too.
package org.jboss.security;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SimpleGroup extends SimplePrincipal implements Group, Cloneable
{
    private static final long serialVersionUID = 1L;

    private HashMap<Principal, Principal> members = new LinkedHashMap<Principal, Principal>();

    public SimpleGroup(String groupName)
    {
        super(groupName);
    }

    /** Adds a member; returns false when it was already a member. */
    public boolean addMember(Principal user)
    {
        boolean isMember = members.containsKey(user);
        if (!isMember)
            members.put(user, user);
        return !isMember;
    }

    public boolean removeMember(Principal user)
    {
        return members.remove(user) != null;
    }

    public boolean isMember(Principal member)
    {
        boolean isMember = members.containsKey(member);
        if (!isMember)
        {
            isMember = member instanceof AnybodyPrincipal;
            if (!isMember)
            {
                if (member instanceof NobodyPrincipal)
                    return false;
                for (Iterator<Principal> iter = members.values().iterator(); iter.hasNext() && !isMember;)
                {
                    Principal p = iter.next();
                    if (p instanceof Group)
                        isMember = ((Group) p).isMember(member);
                }
            }
        }
        return isMember;
    }

    public Enumeration<? extends Principal> members()
    {
        return Collections.enumeration(members.values());
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        SimpleGroup clone = (SimpleGroup) super.clone();
        clone.members = new LinkedHashMap<Principal, Principal>(members);
        return clone;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder(getName());
        sb.append("(members:");
        Iterator<Principal> iter = members.keySet().iterator();
        while (iter.hasNext())
        {
            sb.append(iter.next());
            sb.append(',');
        }
        sb.setCharAt(sb.length() - 1, ')');
        return sb.toString();
    }
}
