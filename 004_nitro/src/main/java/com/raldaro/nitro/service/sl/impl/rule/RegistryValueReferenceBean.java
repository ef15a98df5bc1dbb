/*
 * Wraps a RegistryVariableReference and passes each getter and setter straight to it. The wrapped
 * object is shared, not copied.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.expression.RegistryVariableReference;
import com.raldaro.nitro.service.sl.interfaces.rule.RegistryValueReference;

/**
 * wrapper for registry-value reference <br>
 *
 * 
 */
public class RegistryValueReferenceBean implements RegistryValueReference {

    protected RegistryVariableReference mRegistryVariableReference;

    public RegistryVariableReference getEntityObject() {
        return mRegistryVariableReference;
    }

    /**
     * Keeps the given reference as is, so the same object can be unwrapped later through
     * getEntityObject.
     */
    public RegistryValueReferenceBean(RegistryVariableReference registryVariableReference) {
        mRegistryVariableReference = registryVariableReference;
    }

    //  === reader methods ===
    public String getName() {
        return mRegistryVariableReference.getName();
    }

    // === setter methods ====
    public void setName(String name) {
        // Changes the wrapped object itself, so any handler already holding it sees the new name.
        mRegistryVariableReference.setName(name);
    }

    public String getRegistryValueName() {
        return mRegistryVariableReference.getRegistryValueName();
    }
    
    public void setRegistryValueName(String name) {
        mRegistryVariableReference.setRegistryValueName(name);
    }
}
