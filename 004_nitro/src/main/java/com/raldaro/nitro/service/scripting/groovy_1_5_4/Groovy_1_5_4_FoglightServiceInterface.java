package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.FoglightServiceInterface;

import groovy.lang.GroovyFoglightServiceInterface;
import groovy.lang.GroovyInterceptable;
import groovy.lang.MetaClass;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Wraps an existing service interface so Groovy code can see it as a
 * GroovyFoglightServiceInterface. A script's calls and property reads on it go to the
 * service-layer object (to the MBean when there is none).
 */
public class Groovy_1_5_4_FoglightServiceInterface
        extends FoglightServiceInterface
        implements GroovyFoglightServiceInterface, GroovyInterceptable {
    private transient MetaClass mMetaClass = InvokerHelper.getMetaClass(getClass());

    public Groovy_1_5_4_FoglightServiceInterface(FoglightServiceInterface wrapped) {
        super(wrapped);
    }

    private Object getTarget() {
        return getServiceLayerObject() != null ? getServiceLayerObject() : getMBean();
    }

    /**
     * The target's calls are looked up in the meta class of its interface, so a service-layer
     * proxy is called through the interface, not through its proxy class.
     */
    private MetaClass getTargetMetaClass() {
        Class targetClass = getServiceLayerObject() != null ? getServiceLayerInterfaceClass() : getMBeanInterfaceClass();
        return InvokerHelper.getMetaClass(targetClass != null ? targetClass : getTarget().getClass());
    }

    public Object invokeMethod(String name, Object args) {
        return getTargetMetaClass().invokeMethod(getTarget(), name, args);
    }

    public Object getProperty(String propertyName) {
        return getTargetMetaClass().getProperty(getTarget(), propertyName);
    }

    public void setProperty(String propertyName, Object newValue) {
        getTargetMetaClass().setProperty(getTarget(), propertyName, newValue);
    }

    public MetaClass getMetaClass() {
        return mMetaClass;
    }

    public void setMetaClass(MetaClass metaClass) {
        mMetaClass = metaClass;
    }
}
