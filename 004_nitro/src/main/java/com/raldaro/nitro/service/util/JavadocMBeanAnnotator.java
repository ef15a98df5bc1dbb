/*
 * Watches the JMX server for MBean registrations and, for MBeans whose resource class name starts
 * with a configured prefix (or for all of them when no prefixes are set), inserts an interceptor
 * at the front of the JBoss invoker's getMBeanInfo interceptor chain. On its first call the
 * interceptor lets the rest of the chain build the MBeanInfo, passes it to MBeanInfoUtil.annotate
 * with the MBean's class loader, and caches the result. The listener is added in postRegister and
 * removed in postDeregister, so only MBeans registered in between are handled, unless
 * overrideGetMBeanInfo is called directly.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.util.MBeanInfoUtil;

import java.lang.reflect.Field;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.mx.interceptor.AbstractInterceptor;
import org.jboss.mx.server.AbstractMBeanInvoker;
import org.jboss.mx.server.Invocation;
import org.jboss.mx.server.InvocationContext;
import org.jboss.mx.server.MBeanInvoker;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;

public class JavadocMBeanAnnotator extends NitrogenService implements JavadocMBeanAnnotatorMBean, NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(JavadocMBeanAnnotator.class);
    private static final ObjectName MBEAN_SERVER_DELEGATE = ObjectNameFactory.create("JMImplementation:type=MBeanServerDelegate");

    /**
     * Null means every non-null class name matches; the setter stores a copy, so a caller changing
     * its array later has no effect here.
     */
    private String[] mPackagePrefixes;

    @Override
    public void setClassNamePrefixes(String[] prefixes) {
        mPackagePrefixes = prefixes.clone();
    }

    private boolean shouldOverrideMBeanInfo(String className) {
        if (className == null)
            return false;
        String[] prefixes = mPackagePrefixes;
        if (prefixes == null)
            return true;
        // Plain prefix matching: a prefix "com.x." matches "com.x.Foo" but not "com.xy.Foo".
        for (String prefix : prefixes)
            if (className.startsWith(prefix))
                return true;
        return false;
    }

    @Override
    public void overrideGetMBeanInfo(ObjectName on) throws MBeanException {
        try {
            MBeanEntry entry = JmxHelper.getMBeanEntry(getServer(), on);
            if (!shouldOverrideMBeanInfo(entry.getResourceClassName()))
                return;
            MBeanInvoker inv = entry.getInvoker();

            // Get a class loader for this MBean.
            ClassLoader ldr = entry.getClassLoader();
            // Falls back to the loader of the resource object's class; with no loader from either
            // source the MBean is left unchanged.
            if (ldr == null) {
                Object resource = entry.getResourceInstance();
                if (resource != null)
                    ldr = resource.getClass().getClassLoader();
            }
            if (ldr == null)
                return;

            MBeanInfoInterceptor interceptor = new MBeanInfoInterceptor(ldr);

            // Modify the MBeanInvoker to insert an interceptor.
            Field fldInvCtx = AbstractMBeanInvoker.class.getDeclaredField("getMBeanInfoCtx");
            fldInvCtx.setAccessible(true);

            InvocationContext invCtx = (InvocationContext)fldInvCtx.get(inv);
            if (invCtx == null)
                return;
            List iList = invCtx.getInterceptors();
            if (iList == null)
                return;
            // Placed at index 0 so it runs before the other interceptors; each call for the same
            // MBean adds another interceptor.
            iList.add(0, interceptor);
        } catch (Exception ex) {
            // Every failure is logged and swallowed, so despite the throws clause this method does
            // not report errors to its caller.
            CAT.errorUnexpected("Unable to add MBeanInfo insterceptor: " + ex, ex);
        }
    }

    @Override
    public void postRegister(Boolean aBoolean) {
        super.postRegister(aBoolean);
        try {
            // With a null filter every delegate notification is delivered, and handleNotification
            // keeps only registrations; failing to subscribe aborts registration with an
            // IllegalStateException.
            getServer().addNotificationListener(MBEAN_SERVER_DELEGATE, this, null, null);
        } catch (InstanceNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void postDeregister() {
        try {
            getServer().removeNotificationListener(MBEAN_SERVER_DELEGATE, this);
        } catch (JMException ex) {
            CAT.errorUnexpected("Unable to remove JMX notification listener: " + ex, ex);
        }
        super.postDeregister();
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        if (MBeanServerNotification.REGISTRATION_NOTIFICATION.equals(notification.getType())) {
            MBeanServerNotification ntf = (MBeanServerNotification)notification;
            ObjectName mbean = ntf.getMBeanName();
            try {
                overrideGetMBeanInfo(mbean);
            } catch (MBeanException ex) {
                CAT.errorUnexpected("Error while processing JMX notification: " + ex, ex);
            }
        }
    }

    private static final class MBeanInfoInterceptor extends AbstractInterceptor {
        private final ClassLoader mLoader;
        /**
         * Filled on the first getMBeanInfo call and returned on every later one, so later changes
         * to the MBean's own info are not reflected.
         */
        private MBeanInfo mMBeanInfo;

        public MBeanInfoInterceptor(ClassLoader loader) {
            mLoader = loader;
        }

        @Override
        public Object invoke(Invocation invocation) throws Throwable {
            if ("getMBeanInfo".equals(invocation.getType())) {
                if (mMBeanInfo != null)
                    return mMBeanInfo;
                MBeanInfo info = (MBeanInfo)super.invoke(invocation);
                mMBeanInfo = MBeanInfoUtil.annotate(info, mLoader);
                return mMBeanInfo;
            }
            return super.invoke(invocation);
        }
    }
}
