/*
 * Holds one name/value string pair and converts it to and from an XML element's "name" and
 * optional "value" attributes through JiBX. Unmarshalling starts from the package-private
 * constructor via the static newinstance method, and then the unmarshalAttr method fills both
 * fields. Marshalling writes the fields back and skips a null value, so a missing value attribute
 * round-trips as null. The index 6 used by unmarshal, marshal and JiBX_getIndex must be the same
 * in all three.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * An attribute holds in it a name, value pair. Currently it holds some
 * attributes that are specific to setup, however it may be used for additional
 * reasons.
 */
public class Attribute implements IUnmarshallable, IMarshallable {
    private String mName;
    private String mValue;

    public static final String ATTR_INSTALLERS_AGENT_TYPE = "agent_type";

    public static final String ATTR_MIGRATION_BASELINE_DCM = "dcm";
    public static final String ATTR_MIGRATION_BASELINE_F5AGENT_TYPE = "f5agent_type";
    public static final String ATTR_MIGRATION_BASELINE_DCM_VERSION = "dcmVersion";

    public static final String ATTR_LOCALIZATION_RESOURCE = "resource";
    public static final String ATTR_LOCALIZATION_CARTRIDGE = "cartridge";
    public static final String ATTR_LOCALIZATION_BASE_NAME = "basename";

    public static final String ATTR_SPRING_CONTEXT = "spring_context";

    public static final String ATTR_FOGLIGHT_INSTANTIATE_CLASS_NAME = "instantiate_class";
    public static final String ATTR_FOGLIGHT_EXTENSION_INTERFACE_JAR = "extension_interface";
    
    /**
     * defines a public interface jar in a feature
     */
    public static final String ATTR_PUBLIC_INTERFACE_JAR = "public_interface";

    /**
     * Left empty for JiBX, which creates the instance here and sets both fields afterwards in the
     * unmarshalAttr method.
     */
    Attribute() {
    }

    public Attribute(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * The value stays null, so marshalling writes only the name attribute.
     */
    public Attribute(String name) {
        this(name, null);
    }

    /**
     * @return the Name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the Value
     */
    public String getValue() {
        return mValue;
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    public static Attribute JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new Attribute();
    }

    public final Attribute JiBX_cartridge_jibx_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        // The object is pushed before reading and popped after, and the two calls must stay paired
        // to keep the context's object stack balanced.
        ctx.pushTrackedObject(this);
        // No default is given here, so the name attribute is required in the input, whereas the
        // value below defaults to null when it is absent.
        mName = ctx.attributeText(null, "name");
        mValue = ctx.attributeText(null, "value", null);
        ctx.popObject();
        
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        IUnmarshaller um = ctx.getUnmarshaller(6);
        um.unmarshal(this, ctx);
    }

    public final void JiBX_cartridge_jibx_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ctx.attribute(0, "name", mName);
        // Skipping null keeps an empty value attribute out of the output and mirrors the null
        // default used when reading.
        if (mValue != null) {
            ctx.attribute(0, "value", mValue);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        IMarshaller m = ctx.getMarshaller(6, "com.raldaro.nitro.service.cartridge.api.Attribute");
        m.marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 6;
    }
}
