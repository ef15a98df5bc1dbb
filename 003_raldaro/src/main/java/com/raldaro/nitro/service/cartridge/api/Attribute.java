/*
 * Name/value pair read from and written to XML attributes through JiBX. Unmarshalling fills the
 * name, which must be present, and the value, which may be absent and then stays null. Marshalling
 * always writes the name and writes the value only when it is non-null, so a pair survives a round
 * trip unchanged. The class also holds string constants for attribute names.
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

public class Attribute implements IUnmarshallable, IMarshallable {

    private String mName;
    private String mValue;

    /**
     * Package-private no-argument form used by the newinstance hook, which fills fields
     * afterwards.
     */
    Attribute() {
    }

    public Attribute(String name, String value) {
        mName = name;
        mValue = value;
    }

    public Attribute(String name) {
        // Creates a name-only attribute whose value is null, so marshalling omits the value.
        this(name, null);
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Reuses the object the context supplies, creating an empty one only when none is given.
     */
    public static Attribute JiBX_cartridge_jibx_newinstance_1_0(Attribute constructed, UnmarshallingContext ctx)
            throws JiBXException {
        if (constructed == null) {
            constructed = new Attribute();
        }
        return constructed;
    }

    public static Attribute JiBX_cartridge_jibx_unmarshalAttr_1_0(Attribute object, UnmarshallingContext ctx)
            throws JiBXException {

        // trackers
        ctx.pushTrackedObject(object);

        // start building the object
        object.mName = ctx.attributeText(null, "name");
        // The three-argument form returns the null default when the attribute is missing, whereas
        // the two-argument form used for the name requires the attribute.
        object.mValue = ctx.attributeText(null, "value", null);

        // finish establishing the object
        ctx.popObject();
        return object;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Looks the unmarshaller up by the same class-name key that JiBX_getName returns.
        IUnmarshaller unmarshaller = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Attribute");
        unmarshaller.unmarshal(this, ctx);
    }

    @Override
    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.Attribute";
    }

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Attribute j, MarshallingContext ctx) throws JiBXException {

        // output context tracking
        ctx.pushObject(j);

        // generated marshalling code for object; the value is optional
        MarshallingContext attrCtx = ctx.attribute(0, "name", j.mName);
        // Skipping a null value keeps the attribute optional in the output, matching the null
        // default on input.
        if (j.mValue != null) {
            attrCtx.attribute(0, "value", j.mValue);
        }

        // end of element
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // Uses the same class-name key as unmarshal.
        IMarshaller marshaller = ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Attribute");
        marshaller.marshal(this, ctx);
    }

    /** Optional name */
    public static final String ATTR_OPTIONAL = "optional";

    public static final String ATTR_INSTALLERS_AGENT_TYPE = "agent_type";

    public static final String ATTR_MIGRATION_BASELINE_DCM = "dcm";

    public static final String ATTR_MIGRATION_BASELINE_F5AGENT_TYPE = "f5agent_type";

    public static final String ATTR_MIGRATION_BASELINE_DCM_VERSION = "dcmVersion";

    public static final String ATTR_LOCALIZATION_RESOURCE = "resource";

    public static final String ATTR_LOCALIZATION_CARTRIDGE = "cartridge";

    public static final String ATTR_LOCALIZATION_BASE_NAME = "basename";

    public static final String ATTR_LOCALIZATION_LOCALE = "locale";

    /** Spring context XML */
    public static final String ATTR_SPRING_CONTEXT = "spring_context";

    /** Foglight agent extension instantiate class */
    public static final String ATTR_FOGLIGHT_INSTANTIATE_CLASS_NAME = "instantiate_class";

    /** Foglight agent extension interface jar */
    public static final String ATTR_FOGLIGHT_EXTENSION_INTERFACE_JAR = "extension_interface";

    public static final String ATTR_PUBLIC_INTERFACE_JAR = "public_interface";

    public static final String MONITORINGPOLICY_DEPLOYMENT_METHOD = "DeploymentMethod";

    public static final String MONITORING_POLICY_FORCE_DEPLOY = "force_deploy";

    /**
     * Names the binding factory class between bar separators, so the JiBX runtime can find the
     * binding for this class.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
}
