package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jboss.security.AnybodyPrincipal;
import org.jboss.security.NobodyPrincipal;
import org.jboss.security.SimplePrincipal;

/**
 * A cached group of roles that checks whether its role set is still fresh
 * and reloads the current user's roles when the security data has changed.
 */
public class AutoRefreshedGroup extends SimplePrincipal implements Group
{
    private static final long serialVersionUID = 1L;
    private static final LogCategory CAT = LogCategory.getInstance(AutoRefreshedGroup.class);
    /**
     * This is the security data update sequence number that the member set was last loaded at; a
     * larger value from the service means the roles are stale.
     */
    private long mLastUsn;
    /**
     * This flag stops the public methods from starting a second refresh while a refresh is already
     * running.
     */
    protected boolean mChecking;
    private HashSet<Principal> members = new HashSet<Principal>(4);

    /**
     * Create a group with the given name.
     */
    public AutoRefreshedGroup(String groupName)
    {
        super(groupName);
        // The constructor starts at the current sequence number, so no reload happens until the
        // security data changes again.
        long ts = SecUtils.getSecSvcMBean().getLastUsn();
        setLastUsn(ts);
    }

    protected synchronized long getLastUsn()
    {
        return mLastUsn;
    }
    protected synchronized void setLastUsn(long ts)
    {
        this.mLastUsn = ts;
    }
    
    /**
     * When the service's sequence number has moved past mLastUsn, the whole member set is replaced
     * by the current principal's roles, and any members added directly since the last load are
     * dropped.
     */
    protected synchronized void checkForUpdates()
    {
        mChecking = true;        
        try {
            long usn = SecUtils.getSecSvcMBean().getLastUsn();
            if (mLastUsn < usn)
            {
                CAT.debug("Local Roles updated at   : " + mLastUsn);
                CAT.debug("Security Roles updated at: " + usn);
                setLastUsn(usn);
                Set<Principal> roles = members;
                CAT.debug("Old Roles: " + roles);
                HashSet<Principal> newSet = new HashSet<Principal>(4);
                SecUser secUser = SecUtils.getSecSvcMBean().getCurrentPrincipal();
                List<SecRole> allRoles = SecUtils.getSecSvcMBean().getAllRolesForUser(secUser.getUsername());
                for (SecRole r : allRoles)
                {
                    newSet.add(r);
                }
                // A new set is swapped in rather than the old one being edited, so an Enumeration
                // returned earlier by members() still walks the old set.
                members = newSet;
                CAT.debug("New Roles: " + allRoles);
            }
        }
        finally
        {
            mChecking = false;
        }
    }
    /**
     * Add a new user to the group.
     * @param user - the user to be added to the group
     * @return true if the user was not already part of the group
     */
    public synchronized boolean addMember(Principal user)
    {
        // Every public accessor refreshes first, so a change made in the security service is seen
        // on the next call.
        if (!mChecking)
            checkForUpdates();
        
        boolean hasKey = members.contains(user);
        if (hasKey == false)
        {
            members.add(user);
        }
        return hasKey == false;
    }

    /**
     * Remove a user from the group
     * @param user - the user to be removed from the group
     * @return true if the user was a member of the group and is removed from the group
     */
    public synchronized boolean removeMember(Principal user)
    {
        if (!mChecking)
            checkForUpdates();
        return members.remove(user);
    }

    /**
     * Test the passed member belongs to the group.
     * @param member - the principal to test group membership on
     * @return True if the member is a member of the group either directly or
     * indirectly, false otherwise.
     */
    public synchronized boolean isMember(Principal member)
    {
        if (!mChecking)
                checkForUpdates();
        boolean hasKey = members.contains(member);
        if (hasKey == false)
        {
            // AnybodyPrincipal is a member of every group and NobodyPrincipal of none, and these
            // checks come before the nested group search.
            if (member instanceof AnybodyPrincipal)
            {   // The anybody principal is flagged as a member of every role
                hasKey = true;
            }
            else if (member instanceof NobodyPrincipal)
            {   // The nobody principal is flagged as a member of no role
                hasKey = false;
                return hasKey;
            }
        }

        if (hasKey == false)
        {
            // Members that are themselves Groups are searched recursively, so membership can be
            // indirect.
            Iterator iter = members.iterator();
            while (hasKey == false && iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof Group)
                {
                    Group group = (Group)next;
                    hasKey = group.isMember(member);
                }
            }
        }
        return hasKey;
    }

    /**
     * Return the members of this group
     * @return an Enumeration of the group members
     */
    public synchronized Enumeration<? extends Principal> members()
    {
        if (!mChecking)
                checkForUpdates();
        return Collections.enumeration(members);
    }

    /**
     * Get a string view of the Group.
     * @return A list of the group members as a String.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder(getName());
        sb.append("(members:");
        Iterator iter = members.iterator();
        while( iter.hasNext() )
        {
            sb.append(iter.next());
            sb.append(',');
        }
        sb.setCharAt(sb.length()-1, ')');
        return sb.toString();
    }
}
