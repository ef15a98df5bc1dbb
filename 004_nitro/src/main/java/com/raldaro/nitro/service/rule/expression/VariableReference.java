/*
 * Ties a name to the name of a variable used in an expression, both plain strings, and converts
 * them to and from the XML attributes name and variable-name with JiBX. The static newinstance
 * method creates an empty instance, unmarshalAttr fills it, marshalAttr writes it out, and
 * unmarshal and marshal delegate to the handlers at binding index 61.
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
 * This class represents a reference to a
 * variable in an actual expression
 */
@Hibernated
public class VariableReference
    implements Serializable, IUnmarshallable, IMarshallable {

    /**
     * Constructor.
     * @param name
     * @param variableName
     */
    public VariableReference(String name, String variableName)
    {
        mName = name;
        mVariableName = variableName;
    }

    /**
     * Public no-argument form, also used by the JiBX factory method; mVariableName keeps its
     * non-null default.
     */
    public VariableReference() { /* nothing to do */ }
    
    public String getVariableName() {
        return mVariableName;
    }

    public void setVariableName(String text) {
        mVariableName = text;
    }

    public String getName()
    {
        return mName;
    }
    
    public void setName(String name)
    {
        mName = name;
    }
    
	//	JiBX: auto generated unmarshalling and marshalling code follows...
    /** @exclude */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	/** @exclude */
    public int JiBX_getIndex() { return 61; }
    /** @exclude */
    public static VariableReference JiBX_MonitoringPolicies_newinstance_1_0
        (UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new VariableReference();
    }
    /** @exclude */
    public void unmarshal(IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException { ctx.getUnmarshaller(61).unmarshal(this, ctx); }
    /** @exclude */
    public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException { ctx.getMarshaller(61, "com.raldaro.nitro.service.rule.expression.VariableReference").marshal(this, ctx); }
	/** @exclude */
    public final VariableReference JiBX_MonitoringPolicies_unmarshalAttr_1_0
		(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException { 
		// Pushes this object as the tracked context object; popObject below restores the previous
		// one, so the two calls must stay paired.
		ctx.pushTrackedObject(this);
		mName = ctx.attributeText(null, "name", (String)null);
		// A missing variable-name attribute replaces the non-null default with null.
		mVariableName = ctx.attributeText(null, "variable-name", (String)null);
		ctx.popObject(); 
		return this; 
	}
    /** @exclude */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0
		(MarshallingContext ctx) throws org.jibx.runtime.JiBXException { 
		ctx.pushObject(this);
        MarshallingContext mctx = ctx;
		if (mName != null) mctx.attribute(0, "name", mName);
		// Writes only non-null values, so a default-built instance still emits variable-name
		// because its default is not null.
		if (mVariableName != null) mctx.attribute(0, "variable-name", mVariableName);
		ctx.popObject(); 
	}

    protected String mName;
    /**
     * Initialised non-null, so a fresh instance has a variable name before any setter or
     * unmarshalling runs.
     */
    protected String mVariableName = "";
}
