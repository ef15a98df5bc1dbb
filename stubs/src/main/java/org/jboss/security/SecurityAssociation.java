// Stand-in for JBoss SX org.jboss.security.SecurityAssociation (not served by any registry):
// the caller identity of the current thread, kept as a stack of subject contexts.
package org.jboss.security;

import java.security.Principal;
import java.util.ArrayList;

import javax.security.auth.Subject;

public final class SecurityAssociation
{
    private static class SubjectContext
    {
        final Subject subject;
        final Principal principal;
        final Object credential;

        SubjectContext(Subject subject, Principal principal, Object credential)
        {
            this.subject = subject;
            this.principal = principal;
            this.credential = credential;
        }
    }

    private static final ThreadLocal<ArrayList<SubjectContext>> STACK = new InheritableThreadLocal<ArrayList<SubjectContext>>()
    {
        protected ArrayList<SubjectContext> initialValue()
        {
            return new ArrayList<SubjectContext>();
        }

        protected ArrayList<SubjectContext> childValue(ArrayList<SubjectContext> parent)
        {
            return new ArrayList<SubjectContext>(parent);
        }
    };

    private SecurityAssociation()
    {
    }

    private static SubjectContext current()
    {
        ArrayList<SubjectContext> stack = STACK.get();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public static Principal getPrincipal()
    {
        SubjectContext sc = current();
        return sc == null ? null : sc.principal;
    }

    public static Object getCredential()
    {
        SubjectContext sc = current();
        return sc == null ? null : sc.credential;
    }

    public static Subject getSubject()
    {
        SubjectContext sc = current();
        return sc == null ? null : sc.subject;
    }

    public static void pushSubjectContext(Subject subject, Principal principal, Object credential)
    {
        STACK.get().add(new SubjectContext(subject, principal, credential));
    }

    /** Pops the current subject context; does nothing when none was pushed. */
    public static void popSubjectContext()
    {
        ArrayList<SubjectContext> stack = STACK.get();
        if (!stack.isEmpty())
            stack.remove(stack.size() - 1);
    }

    public static void clear()
    {
        STACK.get().clear();
    }
}
