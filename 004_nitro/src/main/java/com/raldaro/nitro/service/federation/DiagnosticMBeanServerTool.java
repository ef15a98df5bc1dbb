/*
 * Mirrors MBeans from remote servers known to the federation connection manager into the local
 * MBean server, and removes those mirrors again, for diagnosis. diagnosticPullMBeans picks remote
 * servers by a regex on their JNDI URL and queries each with an ObjectName pattern. For every
 * match it registers an MBeanProxy locally, under a name prefixed by the munged URL.
 * diagnosticQueryMBeanNames only lists matching remote names, and the unregister methods remove
 * local MBeans whose implementation is an MBeanProxy. Every diagnostic method returns a text
 * report and writes any exception's stack trace into it instead of throwing.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.util.JmxHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Tool to diag remote MBeanServers.
 */
public class DiagnosticMBeanServerTool extends AbstractNitrogenService
        implements DiagnosticMBeanServerToolMBean {

    /**
     * Must be set through setConnectionManagerService before any diagnostic call, because every
     * lookup of remote servers goes through it.
     */
    private FederationConnectionManager mConnectionManager;

    public void setConnectionManagerService(FederationConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    @Override
    public String diagnosticPullMBeans(ObjectName query, String federationUrlRegEx) {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        Collection<ObjectName> res = new ArrayList<ObjectName>();
        try {
            Pattern re = Pattern.compile(federationUrlRegEx);
            for (RemoteServer rserver : mConnectionManager.queryAllRemoteServers()) {
                if (re.matcher(rserver.getJndiURL()).matches()) {
                    // The trailing dot is part of the prefix, which pullMBeans puts in front of
                    // each remote canonical name.
                    String prefix = JmxHelper.mungeName(rserver.getJndiURL() + ".");
                    MBeanServerConnection srv = rserver.getRemoteMBeanServer();
                    if (srv != null) {
                        pullMBeans(res, srv, query, prefix);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        for (ObjectName on : res) {
            pw.println("mbean: " + on.getCanonicalName());
        }
        pw.close();
        return wr.toString();
    }

    /**
     * Registers one proxy per remote name that matches query and appends each new local name to
     * mbeans so the caller can report it. Registering a name that is already present throws and
     * ends the whole pull.
     */
    private void pullMBeans(Collection<ObjectName> mbeans,
                            MBeanServerConnection srv,
                            ObjectName query,
                            String jmxDomainPrefix) throws Exception {
        MBeanServer localServer = getServer();
        Set<ObjectName> names = srv.queryNames(query, null);
        for (ObjectName on : names) {
            // For a remote "app:type=Cache" and prefix P, the local name is P + "app:type=Cache",
            // so the remote domain ends up inside the new domain.
            ObjectName newName = new ObjectName(jmxDomainPrefix + on.getCanonicalName());
            MBeanProxy proxy = new MBeanProxy(srv, on);
            localServer.registerMBean(proxy, newName);
            mbeans.add(newName);
        }
    }

    /**
     * Lists, per remote server, a header line and the canonical names matching query, without
     * registering anything. A server with a null connection gets only its header.
     */
    public String diagnosticQueryMBeanNames(ObjectName query) {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        try {
            for (RemoteServer rserver : mConnectionManager.queryAllRemoteServers()) {
                pw.println("---- Remote server: " + rserver.getJndiURL());
                MBeanServerConnection srv = rserver.getRemoteMBeanServer();
                if (srv != null) {
                    Set<ObjectName> names = srv.queryNames(query, null);
                    for (ObjectName on : names) {
                        pw.println(on.getCanonicalName());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        pw.close();
        return wr.toString();
    }

    @Override
    public String diagnosticUnregisterMBeans(String jmxNameRegexp) {
        return diagnosticUnregisterMBeansInternal(jmxNameRegexp);
    }

    @Override
    public String diagnosticUnregisterMBeans() {
        // ".*" matches every canonical name, so every registered MBeanProxy is removed.
        return diagnosticUnregisterMBeansInternal(".*");
    }

    /**
     * Scans every local MBean through the "*:*" pattern. It unregisters only those whose full
     * canonical name matches the regex and whose implementation is an MBeanProxy; other MBeans are
     * left alone. Each removal adds an "unregistered:" line to the report.
     */
    private String diagnosticUnregisterMBeansInternal(String jmxNameRegexp) {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        try {
            Pattern re = Pattern.compile(jmxNameRegexp);
            MBeanServer srv = getServer();
            Set<ObjectName> names = srv.queryNames(new ObjectName("*:*"), null);
            for (ObjectName on : names) {
                if (re.matcher(on.getCanonicalName()).matches()) {
                    Object impl = JmxHelper.getMBeanImpl(srv, on);
                    if (impl instanceof MBeanProxy) {
                        srv.unregisterMBean(on);
                        pw.println("unregistered: " + on.getCanonicalName());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        pw.close();
        return wr.toString();
    }

    /**
     * Forwards each DynamicMBean call to the remote connection under the remote MBean's original
     * name, so the local mirror reads, writes and invokes the remote MBean live.
     * InstanceNotFoundException and IOException, which the DynamicMBean signatures do not allow,
     * are wrapped in IllegalStateException.
     */
    private static final class MBeanProxy implements DynamicMBean {

        private final MBeanServerConnection mMBeanServer;
        private final ObjectName mDelegateObjectName;

        public MBeanProxy(MBeanServerConnection server, ObjectName delegateObjectName) {
            mMBeanServer = server;
            mDelegateObjectName = delegateObjectName;
        }

        @Override
        public Object getAttribute(String attribute)
                throws AttributeNotFoundException, MBeanException, ReflectionException {
            try {
                return mMBeanServer.getAttribute(mDelegateObjectName, attribute);
            } catch (InstanceNotFoundException ex) {
                throw new IllegalStateException(ex);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public void setAttribute(Attribute attribute)
                throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
            try {
                mMBeanServer.setAttribute(mDelegateObjectName, attribute);
            } catch (InstanceNotFoundException ex) {
                throw new IllegalStateException(ex);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * getAttributes declares no checked exceptions, so every failure, including a lost
         * connection, becomes IllegalStateException.
         */
        @Override
        public AttributeList getAttributes(String[] attributes) {
            try {
                return mMBeanServer.getAttributes(mDelegateObjectName, attributes);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public AttributeList setAttributes(AttributeList attributes) {
            try {
                return mMBeanServer.setAttributes(mDelegateObjectName, attributes);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public Object invoke(String actionName,
                             Object[] params,
                             String[] signature)
                throws MBeanException, ReflectionException {
            try {
                return mMBeanServer.invoke(mDelegateObjectName, actionName, params, signature);
            } catch (InstanceNotFoundException ex) {
                throw new IllegalStateException(ex);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * The MBeanInfo is fetched from the remote side on each call and is not cached.
         */
        @Override
        public MBeanInfo getMBeanInfo() {
            try {
                return mMBeanServer.getMBeanInfo(mDelegateObjectName);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
