package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptExample;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * implements ScriptExample interface
 *
 */
public class ScriptExampleImpl implements ScriptExample, IUnmarshallable, IMarshallable {

    private String mDescription;
    private String mUsage;
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public String getDescription() {
        return mDescription;
    }

    public String getUsage() {
        return mUsage;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUsage(String usage) {
        mUsage = usage;
    }

    // Generated based on com.raldaro.nitro.service.scripting.named.ScriptExampleImpl

    /**
     * JiBX generated deserialization support. Direct use of constructor must be by deserialization code only.
     * @return new object for deserialization
     * @throws JiBXException if error occurs in creating object
     */
    public static ScriptExampleImpl JiBX_MonitoringPolicies_newinstance_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        return new ScriptExampleImpl();
    }

    /**
     * JiBX generated deserialization support.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptExampleImpl JiBX_MonitoringPolicies_unmarshal_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        // This type has no attribute step, so the content step itself uses the tracked push.
        ictx.pushTrackedObject(this); 
        // Elements are checked in a fixed order, usage then description. If description comes
        // before usage in the input, usage is not picked up by this method.
        if (ictx.isAt(null, "usage")) { 
            ictx.parsePastStartTag(null, "usage"); 
            mUsage = ictx.parseContentText(); 
            ictx.parsePastCurrentEndTag(null, "usage"); 
        } 
        if (ictx.isAt(null, "description")) { 
            ictx.parsePastStartTag(null, "description"); 
            mDescription = ictx.parseContentText(); 
            ictx.parsePastCurrentEndTag(null, "description"); 
        } 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 143 must stay the same here, in marshal and in JiBX_getIndex.
        ctx.getUnmarshaller(143).unmarshal(this, ctx); 
    }

    /**
     * JiBX generated serialization support.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // Both elements are always written in the order the reader expects, and a null field gives
        // an empty element.
        octx.startTag(0, "usage"); 
        if (mUsage != null) 
            try { octx.writeCData(mUsage); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        octx.endTag(0, "usage"); 
        octx.startTag(0, "description"); 
        if (mDescription != null) 
            try { octx.writeCData(mDescription); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        octx.endTag(0, "description"); 
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(143, "com.raldaro.nitro.service.scripting.named.ScriptExampleImpl").marshal(this, ctx); 
    }

    /**
     * JiBX generated detached method invocation support.
     */
    public int JiBX_getIndex() {
        return 143; 
    }

}
