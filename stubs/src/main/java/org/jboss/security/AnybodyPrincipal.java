// Stand-in for JBoss SX org.jboss.security.AnybodyPrincipal (not served by any registry):
// the principal that equals every other principal.
package org.jboss.security;

import java.io.Serializable;
import java.security.Principal;

public class AnybodyPrincipal implements Comparable, Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String ANYBODY = "<ANYBODY>";
    public static final AnybodyPrincipal ANYBODY_PRINCIPAL = new AnybodyPrincipal();

    public String getName()
    {
        return ANYBODY;
    }

    public boolean equals(Object another)
    {
        return true;
    }

    public int hashCode()
    {
        return ANYBODY.hashCode();
    }

    public int compareTo(Object o)
    {
        return 0;
    }

    public String toString()
    {
        return ANYBODY;
    }
}
