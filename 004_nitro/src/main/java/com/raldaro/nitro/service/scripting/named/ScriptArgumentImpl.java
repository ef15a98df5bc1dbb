package com.raldaro.nitro.service.scripting.named;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptArgument;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;
import org.springframework.util.StringUtils;

/**
 * implements ScriptArgument interface
 *
 */
public class ScriptArgumentImpl implements ScriptArgument, IUnmarshallable, IMarshallable {
    /**
     * Used only by getTypeClass to record type names that could not be loaded.
     */
    private final static LogCategory CAT = LogCategory.getInstance(ScriptArgumentImpl.class);

    private String mId;
    private String mName;
    private String mType;
    private String mDescription;
    private boolean mOptional;
    private boolean mMetric;
    private ScriptAnnotationContainerImpl mAnnotationContainer = new ScriptAnnotationContainerImpl();
    /**
     * Names the binding factory these generated methods belong to.
     */
    public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public ScriptAnnotationContainer getAnnotationContainer() {
        return mAnnotationContainer;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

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

    public boolean isOptional() {
        return mOptional;
    }

    public void setOptional(boolean optional) {
        mOptional = optional;
    }

    public boolean isMetric() {
        return mMetric;
    }

    public void setMetric(boolean metric) {
        mMetric = metric;
    }

    /**
     * get arg class.
     *
     * @param defaultClass to return if argument class can not been established
     * @return class
     */
    public Class<?> getTypeClass(final Class<?> defaultClass) {
        // Starts from the fallback, so a blank type and a class that cannot be loaded both yield
        // defaultClass. If defaultClass is null, the result is null.
        Class<?> argClass = defaultClass;
        // Null, empty and whitespace-only type names skip the lookup.
        if (StringUtils.hasText(mType)) {
            try {
                // Needs a fully qualified binary name that this class's loader can see. A short
                // name such as "String" fails and falls back to the default.
                argClass = Class.forName(mType);
            } catch (Exception ignore) {
                // Lookup failures are logged as ignored and never reach the caller.
                CAT.ignoreException("assume default class:" + defaultClass, ignore);
            }
        }
        return argClass;
    }

    // Generated based on com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl

    /**
     * JiBX generated deserialization support. Direct use of constructor must be by deserialization code only.
     * @return new object for deserialization
     * @throws JiBXException if error occurs in creating object
     */
    public static ScriptArgumentImpl JiBX_MonitoringPolicies_newinstance_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        return new ScriptArgumentImpl();
    }

    /**
     * JiBX generated deserialization support for attribute unmarshalling.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptArgumentImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(this); 
        // Absent attributes leave name and type null and optional and metric false.
        mName = ictx.attributeText(null, "name", null); 
        mType = ictx.attributeText(null, "type", null); 
        mOptional = ictx.attributeBoolean(null, "optional", false); 
        mMetric = ictx.attributeBoolean(null, "metric", false); 
        ictx.popObject(); 
        return this; 
    }

    /**
     * JiBX generated deserialization support.
     * @param ictx unmarshalling context for access to parsing state
     * @return parameter object
     * @throws JiBXException 
     */
    public final ScriptArgumentImpl JiBX_MonitoringPolicies_unmarshal_1_0
            (UnmarshallingContext ictx) throws JiBXException {
        ictx.pushObject(this); 
        // The description element is required here, so input without it fails with JiBXException.
        ictx.parsePastStartTag(null, "description"); 
        mDescription = ictx.parseContentText(); 
        ictx.parsePastCurrentEndTag(null, "description"); 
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
        // 139 must stay the same here, in marshal and in JiBX_getIndex.
        ctx.getUnmarshaller(139).unmarshal(this, ctx); 
    }

    /**
     * JiBX generated serialization support for attribute marshalling.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        // A null name or type omits the attribute, and a missing attribute reads back as null.
        if (mName != null) 
            octx = octx.attribute(0, "name", mName);
        if (mType != null) 
            octx = octx.attribute(0, "type", mType);
        // Flags are written only when true, which matches the false default on read. For example,
        // optional=false writes no attribute and still reads back as false.
        if (mOptional) 
            octx = octx.attribute(0, "optional", Utility.serializeBoolean(mOptional));
        if (mMetric) 
            octx.attribute(0, "metric", Utility.serializeBoolean(mMetric));
        octx.popObject(); 
    }

    /**
     * JiBX generated serialization support.
     * @param octx marshalling context for access to output stream
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0
            (MarshallingContext octx) throws JiBXException {
        octx.pushObject(this); 
        octx.startTag(0, "description"); 
        // The description element is always written, and a null description gives an empty
        // element. This keeps the required start tag present when the output is read back.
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
        ctx.getMarshaller(139, "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl").marshal(this, ctx); 
    }

    /**
     * JiBX generated detached method invocation support.
     */
    public int JiBX_getIndex() {
        return 139; 
    }

}
