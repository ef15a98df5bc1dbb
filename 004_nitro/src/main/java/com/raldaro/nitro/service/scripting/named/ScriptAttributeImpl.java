package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAttribute;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Name and value pair bound to XML, with the name as an attribute and the value as a child
 * element.
 */
public class ScriptAttributeImpl implements ScriptAttribute, IUnmarshallable, IMarshallable {

    private String mName;
    private String mValue;
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public void setName(String name) {
        mName = name;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    // Generated based on com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl

    /**
     * JiBX generated deserialization support. Direct use of constructor must be by deserialization code only.
     * @return new object for deserialization
     * @throws JiBXException if error occurs in creating object
     */
    public static ScriptAttributeImpl JiBX_MonitoringPolicies_newinstance_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        return new ScriptAttributeImpl();
    }

    /**
     * JiBX generated deserialization support for attribute unmarshalling.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptAttributeImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(this); 
        // A missing name attribute leaves the name null.
        mName = ictx.attributeText(null, "name", null); 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptAttributeImpl JiBX_MonitoringPolicies_unmarshal_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushObject(this); 
        // The value element is optional on read. When it is absent, the value keeps what it held
        // before, which is null for a fresh instance.
        if (ictx.isAt(null, "value")) { 
            ictx.parsePastStartTag(null, "value"); 
            mValue = ictx.parseContentText(); 
            ictx.parsePastCurrentEndTag(null, "value"); 
        } 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 142 must stay the same here, in marshal and in JiBX_getIndex.
        ctx.getUnmarshaller(142).unmarshal(this, ctx); 
    }

    /**
     * JiBX generated serialization support for attribute marshalling.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // A null name omits the attribute, and a missing attribute reads back as null.
        if (mName != null) 
            octx.attribute(0, "name", mName);
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // The value element is always written, even when the value is null. A null value is
        // therefore read back with the element present rather than skipped.
        octx.startTag(0, "value"); 
        if (mValue != null) 
            try { octx.writeCData(mValue); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        octx.endTag(0, "value"); 
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(142, "com.raldaro.nitro.service.scripting.named.ScriptAttributeImpl").marshal(this, ctx); 
    }

    /**
     * JiBX generated detached method invocation support.
     */
    public int JiBX_getIndex() {
        return 142; 
    }

}
