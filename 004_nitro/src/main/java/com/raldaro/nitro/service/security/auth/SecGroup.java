/*
 * Models a named security group as a java.security.acl.Group whose members are the SecUser set
 * held by the base class, and lets it be read and written as XML through JiBX. Membership changes
 * go straight to that set. isMember also admits AnybodyPrincipal and searches Group entries in the
 * set. Equality, hashing and ordering depend only on the group name, so the name must be set
 * before a group goes into a hashed collection or is sorted. toString lists members only when the
 * Hibernate collection holding them is already loaded.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecGroup;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Hibernate;
import org.jboss.security.AnybodyPrincipal;
import org.jboss.security.NobodyPrincipal;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecGroup
    extends BaseSecGroup
    implements Group, IUnmarshallable, IMarshallable
{
    /**
     * Names the two binding factories this class takes part in, each delimited by '|'.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    
    private static final long serialVersionUID = 1L;

    public SecGroup()
    {
    }

    public SecGroup(String id)
    {
        super(id);
    }

    public SecGroup(String id, String groupName, String groupDesc, String jassSourceId, boolean builtinGroup)
    {
        super(id, groupName, groupDesc, jassSourceId, builtinGroup);
    }

    /**
     * Specifies any extra default initiliaztion which needs to 
     * be performed after basic constructor initialization.
     */
    @Override
    protected void initialize()
    {
        // Keeps the member set non-null so the membership methods never see null; a set that is
        // already present is left as is. The initial capacity is 4.
        if (super.getSecUsers() == null)
            super.setSecUsers(new HashSet<>(4));         // empty set
    }

    /**
     * Add a new user to the Group - checks if user already exists in the group
     *
     * @param user The user to be added
     * @return <tt>true</tt> if newly added otherwise <tt>false</tt>
     * If user is already existing in the group
     */
    public boolean addMember(Principal user)
    {
        // The duplicate check relies on SecUser equality. Only an absent principal is cast, so it
        // must be a SecUser or the cast throws ClassCastException.
        boolean isMember = super.getSecUsers().contains(user);
        if (!isMember)
        {
            super.getSecUsers().add((SecUser) user);
        }
        return !isMember;
    }

    public boolean removeMember(Principal user)
    {

        Set<SecUser> members = super.getSecUsers();
        // True only if the set held the user and removed it.
        return members.remove(user);
    }

    public boolean isMember(Principal member)
    {
        Set<SecUser> members = super.getSecUsers();
        boolean isMember = members.contains(member);
        // A principal missing from the set still counts when it is an AnybodyPrincipal. A
        // NobodyPrincipal returns false at once and skips the nested search.
        if (false == isMember)
        {
            isMember = member instanceof AnybodyPrincipal;
            if (false == isMember)
            {
                if (member instanceof NobodyPrincipal)
                    // Nobody is never a member (this check for completeness)
                    return false;
            }
        }
        if (false == isMember)
        {
            Collection values = members;
            // Asks each entry that is itself a Group, recursing through its isMember, and stops at
            // the first match.
            for (Iterator iter = values.iterator();(isMember == false) && iter.hasNext();)
            {
                Object next = iter.next();
                if (next instanceof Group)
                {
                    Group group = (Group) next;
                    isMember = group.isMember(member);
                }
            }
        }
        return isMember;
    }

    /**
     * Is this group an external one?
     * 
     * @return <code>true</code> - if the group is neither built-in
     * nor from the source with the fixed id, <code>false</code> otherwise
     */
    public boolean isExternal()
    {
        // External means not built-in and not tied to the one fixed source id. For a group that is
        // not built-in, a null source id throws NullPointerException here.
        return !isBuiltinGroup() && !getJassSourceId().equals("68a76cfa-ba4e-44fa-9de3-77d415efbe7c");
    }

    public Enumeration<? extends Principal> members()
    {
        Set<SecUser> members = super.getSecUsers();
        // Enumerates the live member set, not a snapshot.
        return Collections.enumeration(members);
    }

    public String getName()
    {
        return super.getGroupName();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (null == obj)
            return false;
        if (!(obj instanceof SecGroup))
            return false;
        SecGroup secGroup = (SecGroup) obj;
        // Groups match by name alone. If either name is null the result is false, even when obj is
        // this same instance.
        if (null != this.getName() && null != secGroup.getName())
            return this.getName().equals(secGroup.getName());
        return false;
    }

    @Override
    public int hashCode()
    {
        // Stays consistent with equals because both use only the name; a null name throws
        // NullPointerException.
        return getName().hashCode();
    }

    @Override
    public int compareTo(Object obj)
    {
        // Orders groups lexicographically by name. obj must be a SecGroup, and both names must be
        // non-null.
        return this.getName().compareTo(((SecGroup) obj).getName());
    }

    @Override
    public String toString()
    {
        String s = this.getClass().getSimpleName() + "[" + "groupId: " + this.getId() + ", " + "groupName: "
                + this.getGroupName() + ", " + "groupDesc: " + this.getGroupDesc() + ", " + "isExternal: "
                + this.isExternal() + ", " + "isBuiltin: " + this.isBuiltinGroup() + "]";

        StringBuffer tmp = new StringBuffer(s);
        tmp.append("(members:");
        Set<SecUser> members = super.getSecUsers();
        // Members are appended only when the collection is already loaded, so printing does not
        // force a lazy load.
        if (members != null)
            if (Hibernate.isInitialized(members))
            {
                // Toss all the members in the toString()
                for (Iterator iter = members.iterator(); iter.hasNext();)
                {
                    tmp.append(iter.next());
                    tmp.append(',');
                }
            }
        // Drops the comma after the last member. For example, two members give "a,b," and then
        // "a,b". With no members the buffer ends in ':', so nothing is removed.
        if (tmp.charAt(tmp.length() - 1) == ',')
            tmp.deleteCharAt(tmp.length() - 1);
        tmp.append(")");

        return tmp.toString();
    }

    // JiBX 

    public static SecGroup JiBX_security_newinstance_2_0(UnmarshallingContext ctx)
                                                   throws JiBXException
    {
        return new SecGroup();
    }


    public final SecGroup JiBX_security_unmarshal_2_0(UnmarshallingContext ctx)
                              throws JiBXException
    {
        // Makes this object the current one on the context while its content is read. popObject
        // restores the previous one, so the two calls must stay paired.
        ctx.pushTrackedObject(this);

        JiBX_security_unmarshal_1_0(ctx);

        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // Delegates to the unmarshaller registered under index 28, the same value JiBX_getIndex
        // returns.
        ctx.getUnmarshaller(28).unmarshal(this, ctx);
    }

    public final void JiBX_security_marshal_2_0(MarshallingContext ctx)
                     throws JiBXException
    {
        // Wraps the content writer in the same push and pop pairing used when reading.
        ctx.pushObject(this);
        JiBX_security_marshal_1_0(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        // Looks up the marshaller for index 28 under this class name and hands this object to it.
        ctx.getMarshaller(28, "com.raldaro.nitro.service.security.auth.SecGroup").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 28;
    }

    
}
