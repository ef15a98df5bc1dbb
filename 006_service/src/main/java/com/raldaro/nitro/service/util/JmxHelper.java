package com.raldaro.nitro.service.util;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * <p>
 * Utility methods for working with MBeans.
 */
public class JmxHelper {

    private static final ObjectName JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");

    /**
     * Characters that carry meaning in ObjectName syntax or quoting; each becomes '_', for example
     * "a=b,c" turns into "a_b_c".
     */
    private static final char[] RESERVED_OBJECT_NAME_CHARS = new char[]{
            ',',
            '=',
            '*',
            '"',
            '\'',
            '?',
            ':',
            '\t'};

    private static final char RESERVED_OBJECT_NAME_CHAR_REPLACEMENT = '_';
    
    /** Returns this instance's implementing object (not the MBean server stub). */
    public static Object getMBeanImpl(final MBeanServer srv, final ObjectName objectName) {
        try {
            MBeanEntry entry = getMBeanEntry(srv, objectName);
            
            // Return the underlying instance.
            return entry.getResourceInstance();
        }
        catch (Exception ex) {
            // Unlike getResourceInstance, every failure, including not found, becomes an unchecked
            // exception.
            throw new IllegalStateException("Failed to resolve MBean: " + objectName, ex);
        }    	
    }

    /**
     * Returns the MBean instance whose ObjectName is specified.
     * <p>
     * If the bean isn't in the MBeanServer @throws InstanceNotFoundException. If
     * there was some other error, @throws IllegalStateException.
     */
    public static Object getResourceInstance(final MBeanServer srv, final ObjectName objectName) throws InstanceNotFoundException {
        try {
        	MBeanEntry entry = getMBeanEntry(srv, objectName);
        	
            // Return the underlying instance.
            return entry.getResourceInstance();
        }
        catch (MBeanException ex) {
            // Registry lookups wrap a not-found error in MBeanException; it is rethrown unwrapped
            // so callers can catch InstanceNotFoundException directly, with the original kept as
            // the cause.
            Exception te = ex.getTargetException();
            if (te instanceof InstanceNotFoundException) {
                InstanceNotFoundException notFound = (InstanceNotFoundException) te;
                InstanceNotFoundException rethrown = new InstanceNotFoundException( notFound.getMessage() );
                rethrown.initCause(ex);
                throw rethrown;
            }
            throw new IllegalStateException("Failed to resolve MBean: " + objectName, ex);
        }
    }

    /**
     * Returns the MBeanEntry representing the specified MBean in the MBeanServer.
     *
     * @throws MBeanException if the bean isn't findable. This may mean that the ObjectName
     *    doesn't describe an MBean registered in the server, or that the direct JBoss mechanism
     *    for getting access to the underlying instance which implements the MBean failed.
     */
    public static MBeanEntry getMBeanEntry(final MBeanServer srv, final ObjectName objectName) throws MBeanException {
        try {
            // The entry is obtained by calling the JBoss registry MBean's "get" operation, so this
            // only works inside a JBoss MBeanServer.
            if ( JBOSS_REGISTRY_SERVICE == null || !srv.isRegistered(JBOSS_REGISTRY_SERVICE)) {
                throw new IllegalStateException("MBeanRegistry not present: " + JBOSS_REGISTRY_SERVICE);
            }

            return (MBeanEntry)srv.invoke(
                    JBOSS_REGISTRY_SERVICE,
                    "get",
                    new Object[]{objectName},
                    new String[]{objectName.getClass().getName()});
        }
        catch (MBeanException ex) {
            // MBeanException is passed through unchanged so callers can inspect its target
            // exception; anything else becomes IllegalStateException.
            throw ex;
        }
        catch (Exception ex) {
            throw new IllegalStateException("Failed to resolve MBean: " + objectName, ex);
        }
    }

    /** ObjectName and some other JMX calls have problems with certain reserved characters. */
    public static String mungeName(String name) {
        // Runs one full replace per reserved character. A null name throws NullPointerException.
        for (int i = 0; i < RESERVED_OBJECT_NAME_CHARS.length; i++) {
            name = name.replace( RESERVED_OBJECT_NAME_CHARS[i], RESERVED_OBJECT_NAME_CHAR_REPLACEMENT );
        }

        return name;
    }

}
