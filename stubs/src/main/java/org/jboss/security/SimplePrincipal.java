// Stand-in for JBoss SX org.jboss.security.SimplePrincipal (not served by any registry):
// a principal identified by its name only.
package org.jboss.security;

import java.io.Serializable;
import java.security.Principal;

public class SimplePrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public SimplePrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /** Two principals are equal when their names are equal (both null counts as equal). */
    public boolean equals(Object another)
    {
        if (!(another instanceof Principal))
            return false;
        String anotherName = ((Principal) another).getName();
        return name == null ? anotherName == null : name.equals(anotherName);
    }

    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
