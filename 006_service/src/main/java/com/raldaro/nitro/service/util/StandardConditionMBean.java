/*
 * Exposes a Condition as a standard MBean whose evaluate() can be forced by a system property
 * named after its JMX object name; when that property is unset, or before registration, the
 * subclass's evaluateImpl decides.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.nitro.util.Condition;

import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public abstract class StandardConditionMBean extends StandardMBean implements Condition {
    private String mOverridingSysPropName;


    protected StandardConditionMBean() throws NotCompliantMBeanException {
        super(Condition.class);
    }

    public final boolean evaluate() {
        if (mOverridingSysPropName != null) {
            String value = System.getProperty(mOverridingSysPropName);
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
        }

        return evaluateImpl();
    }

    protected abstract boolean evaluateImpl();

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        // The name is fixed at registration, and any property text other than "true", in any case,
        // forces false.
        mOverridingSysPropName = "foglight.condition." + JmxHelper.mungeName(name.getCanonicalName());

        return super.preRegister(server, name);
    }
}
