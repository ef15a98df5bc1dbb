// Stand-in for JBoss SX org.jboss.security.NobodyPrincipal (not served by any registry):
// the principal that equals no principal.
package org.jboss.security;

import java.io.Serializable;
import java.security.Principal;

public class NobodyPrincipal implements Comparable, Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String NOBODY = "<NOBODY>";
    public static final NobodyPrincipal NOBODY_PRINCIPAL = new NobodyPrincipal();

    public String getName()
    {
        return NOBODY;
    }

    public boolean equals(Object another)
    {
        return false;
    }

    public int hashCode()
    {
        return NOBODY.hashCode();
    }

    public int compareTo(Object o)
    {
        return 1;
    }

    public String toString()
    {
        return NOBODY;
    }
}
