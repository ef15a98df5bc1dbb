package com.raldaro.nitro.service.scripting.named;

import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptReturn;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * implements ScriptReturn interface
 *
 */
public class ScriptReturnImpl implements ScriptReturn, IUnmarshallable, IMarshallable {

    private String mType;
    private String mDescription;
    private ScriptAnnotationContainerImpl mAnnotationContainer = new ScriptAnnotationContainerImpl();
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public ScriptAnnotationContainer getAnnotationContainer() {
        return mAnnotationContainer;
    }

    /**
     * Accepts null, but marshalling then throws NullPointerException. Unmarshalling replaces a
     * null container with a new one.
     */
    public void setAnnotationContainer(ScriptAnnotationContainerImpl annotationContainer) {
        mAnnotationContainer = annotationContainer;
    }

    // Generated based on com.raldaro.nitro.service.scripting.named.ScriptReturnImpl

    /**
     * JiBX generated deserialization support. Direct use of constructor must be by deserialization code only.
     * @return new object for deserialization
     * @throws JiBXException if error occurs in creating object
     */
    public static ScriptReturnImpl JiBX_MonitoringPolicies_newinstance_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        return new ScriptReturnImpl();
    }

    /**
     * JiBX generated deserialization support for attribute unmarshalling.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptReturnImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(this); 
        // A missing type attribute leaves the type null.
        mType = ictx.attributeText(null, "type", null); 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptReturnImpl JiBX_MonitoringPolicies_unmarshal_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushObject(this); 
        // Description is optional on read here, while ScriptArgumentImpl requires it. When it is
        // absent, the description keeps its prior value.
        if (ictx.isAt(null, "description")) { 
            ictx.parsePastStartTag(null, "description"); 
            mDescription = ictx.parseContentText(); 
            ictx.parsePastCurrentEndTag(null, "description"); 
        } 
        // Parses into the existing container and creates one only when the field is null. The
        // field then holds whatever the container's unmarshal returns.
        mAnnotationContainer = (mAnnotationContainer!=null?mAnnotationContainer:ScriptAnnotationContainerImpl.JiBX_MonitoringPolicies_newinstance_1_0(ictx)).JiBX_MonitoringPolicies_unmarshal_1_0(ictx); 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 138 must stay the same here, in marshal and in JiBX_getIndex.
        ctx.getUnmarshaller(138).unmarshal(this, ctx); 
    }

    /**
     * JiBX generated serialization support for attribute marshalling.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // A null type omits the attribute, and a missing attribute reads back as null.
        if (mType != null) 
            octx.attribute(0, "type", mType);
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // The description element is always written, and a null description gives an empty
        // element.
        octx.startTag(0, "description"); 
        if (mDescription != null) 
            try { octx.writeCData(mDescription); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        octx.endTag(0, "description"); 
        // The container must be non-null here, or marshalling throws NullPointerException.
        mAnnotationContainer.JiBX_MonitoringPolicies_marshal_1_0(octx); 
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(138, "com.raldaro.nitro.service.scripting.named.ScriptReturnImpl").marshal(this, ctx); 
    }

    /**
     * JiBX generated detached method invocation support.
     */
    public int JiBX_getIndex() {
        return 138; 
    }

}
