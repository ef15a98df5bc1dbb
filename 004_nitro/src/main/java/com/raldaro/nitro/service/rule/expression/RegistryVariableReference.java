/*
 * Holds a reference to a registry value as two strings, a name and a registry value name, and maps
 * them to and from XML attributes through JiBX. JiBX creates an instance through the static
 * newinstance method and fills it in unmarshalAttr, while marshalAttr writes the same two
 * attributes back. unmarshal and marshal look up the handlers registered under binding index 60.
 */
package com.raldaro.nitro.service.rule.expression;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This class represents a reference to the registry.
 */
@Hibernated
public class RegistryVariableReference 
    implements Serializable, IUnmarshallable, IMarshallable {

    /**
     * Constructor.
     * @param name
     * @param registryValueName
     */
    public RegistryVariableReference(String name, String registryValueName) {
        this.mName = name;
        this.mRegistryValueName = registryValueName;
    }
    
    /**
     * No-argument form for the JiBX factory method; both fields stay null until they are set or
     * unmarshalled.
     */
    protected RegistryVariableReference() { /* nothing to do */ }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
    
    public String getRegistryValueName() {
        return mRegistryValueName;
    }

    public void setRegistryValueName(String name) {
        this.mRegistryValueName = name;
    }
    
    //	JiBX: auto generated unmarshalling and marshalling code follows...
    /** @exclude */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	/** @exclude */
    public int JiBX_getIndex() { return 60; }
    /** @exclude */
    public static RegistryVariableReference JiBX_MonitoringPolicies_newinstance_1_0
        (UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Uses the protected constructor, so both fields start null and are filled afterwards by
        // unmarshalAttr.
        return new RegistryVariableReference();
    }
    /** @exclude */
    public void unmarshal(IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException { ctx.getUnmarshaller(60).unmarshal(this, ctx); }
    /** @exclude */
    public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException { ctx.getMarshaller(60, "com.raldaro.nitro.service.rule.expression.RegistryVariableReference").marshal(this, ctx); }
	/** @exclude */
    public final RegistryVariableReference JiBX_MonitoringPolicies_unmarshalAttr_1_0
		(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException { 
		// Registers this object on the context stack while its attributes are read; the popObject
		// call below must match this push.
		ctx.pushTrackedObject(this);
		// A missing attribute gives null rather than an error, because the default value passed is
		// null.
		mName = ctx.attributeText(null, "name", (String)null);
		mRegistryValueName = ctx.attributeText(null, "registry-value-name", (String)null);
		ctx.popObject(); 
		return this; 
	}
    /** @exclude */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0
		(MarshallingContext ctx) throws org.jibx.runtime.JiBXException { 
		// Pushes this object for the duration of the write; the popObject below restores the
		// previous context object.
		ctx.pushObject(this);
        MarshallingContext mctx = ctx;
		// Null fields are left out, so an instance read from XML with an attribute missing writes
		// it back still missing.
		if (mName != null) mctx.attribute(0, "name", mName);
		if (mRegistryValueName != null) mctx.attribute(0, "registry-value-name", mRegistryValueName);
		ctx.popObject(); 
	}

    private String mName;
    private String mRegistryValueName;
}
