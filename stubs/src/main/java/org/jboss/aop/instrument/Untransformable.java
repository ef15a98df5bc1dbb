// Stand-in for JBoss AOP org.jboss.aop.instrument.Untransformable (not served by any registry):
// marks a class that must not be woven.
package org.jboss.aop.instrument;

public interface Untransformable
{
}
