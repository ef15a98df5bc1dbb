// Stand-in for JBoss AOP org.jboss.aop.Advised (not served by any registry): implemented by a
// woven class.
package org.jboss.aop;

public interface Advised
{
    Advisor _getAdvisor();

    InstanceAdvisor _getInstanceAdvisor();

    void _setInstanceAdvisor(InstanceAdvisor newAdvisor);
}
