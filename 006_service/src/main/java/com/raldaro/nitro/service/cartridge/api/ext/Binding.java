package com.raldaro.nitro.service.cartridge.api.ext;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** Defines the expected file format.
 */
public final class Binding implements IUnmarshallable, IMarshallable {

    /** The type of bindings for this instance. */
    private String mType;
    /** The name for this instance. */
    private String mName;
    /** The filename for this instance. */
    private String mFileName;
    /** The JiBX binding factories for this instance. */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

    /**
     * Default constructor.
     */
    public Binding() {
    }

    /**
     * Constructor that accepts the type and filename and sets
     * the internal properties.
     *
     * @param type The type.
     * @param fileName The filename.
     */
    public Binding(String type, String fileName) {
        this(type, fileName, null);
    }

    /**
     * Constructor that accepts the type, filename, and name and sets the
     * internal properties.
     *
     * @param type The type.
     * @param fileName The filename.
     * @param name The name.
     */
    public Binding(String type, String fileName, String name) {
        this.mType = type;
        this.mFileName = fileName;
        this.mName = name;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public String getType() {
        return this.mType;
    }

    public String getName() {
        return this.mName;
    }


    /**
     * Accessor for the optional agent-type attribute. It always returns
     * null, so the attribute is never written; the type is written in
     * the type attribute instead.
     */
    @FindbugsSuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "Used by hibernate or Jibx")
    private String getAgentType() {
        // Always null, so marshalling never writes agent-type. Any agent-type value read in is
        // carried in mType instead.
        return null;
    }

    /**
     * Mutator for the optional agent-type attribute. A non-null value
     * replaces the type.
     *
     * See explanation for getAgentType().
     *
     * @param type the agent type
     */
    @FindbugsSuppressWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "Used by hibernate or Jibx")
    private void setAgentType(String type) {
        // only set this if something was passed in
        // this prevents us from re-writing what was
        // parsed from the type attribute
        if (type != null) {
            // Overrides the value read from the type attribute. This depends on type being read
            // before agent-type during unmarshalling.
            this.mType = type;
        }
    }

    // The following code provides specific JiBX marshalling support.

    /** JiBX record creation code.
     *
     * @param ictx - The context for data binding.
     * @return         The initialized object.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static Binding JiBX_cdt_config_newinstance_1_0(Binding obj,
            UnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = new Binding();
        }
        return obj;
    }

    /** JiBX unmarshalling property code.
     *
     * @param ictx - The context for data binding.
     * @return          The initialized object.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static Binding JiBX_cdt_config_unmarshalAttr_1_0(Binding obj,
            UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(obj);
        // The type attribute is optional and defaults to null.
        obj.mType = ictx.attributeText(null, "type", null);
        // Must follow the type read: when present, agent-type wins over type. When absent, the
        // null is ignored and type is kept.
        obj.setAgentType(ictx.attributeText(null, "agent-type", null));
        // No default, so the file attribute is required and a missing one throws.
        obj.mFileName = ictx.attributeText(null, "file");
        ictx.popObject();
        return obj;
    }

    /** Unmarshalling interface code.
     *
     * @param ictx - The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
        ictx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").unmarshal(this, ictx);
    }

    /**
     * Returns the binding name.
     *
     * @return The binding name.
     */
    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.ext.Binding";
    }

    /** JiBX marshalling property code.
     *
     * @param obj - The object to write.
     * @param ictx - The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public static void JiBX_cdt_config_marshalAttr_1_0(Binding obj,
            MarshallingContext ictx) throws JiBXException {
        ictx.pushObject(obj);
        MarshallingContext ictxTmp_1 = ictx;
        // Each attribute call returns the context, so the chain continues on it. Null fields are
        // skipped so optional attributes are left out.
        if (obj.mType != null) ictxTmp_1 = ictxTmp_1.attribute(0, "type", obj.mType);
        if (obj.getAgentType() != null) ictxTmp_1 = ictxTmp_1.attribute(0, "agent-type", obj.getAgentType());
        // file is always written, matching its required status on read.
        ictxTmp_1.attribute(0, "file", obj.mFileName);
        ictx.popObject();
    }

    /** JiBX marshalling interface code.
     *
     * @param ictx - The context for data binding.
     *
     * @exception JiBXException Thrown on any data binding error.
     */
    public void marshal(IMarshallingContext ictx) throws JiBXException {
        ictx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").marshal(this, ictx);
    }

    public static Binding JiBX_adapter_extension_config_unmarshalAttr_1_0(Binding obj,
            UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(obj);
        // The extension format reads name instead of agent-type. Here type and name are optional,
        // while file is required.
        obj.mType = ictx.attributeText(null, "type", null);
        obj.mName = ictx.attributeText(null, "name", null);
        obj.mFileName = ictx.attributeText(null, "file");
        ictx.popObject();
        return obj;
    }

    public static void JiBX_adapter_extension_config_marshalAttr_1_0(Binding obj,
            MarshallingContext ictx) throws JiBXException {
        ictx.pushObject(obj);
        MarshallingContext ictxTmp_1 = ictx;
        // Mirrors the extension unmarshal: type and name are written only when non-null, and file
        // is always written.
        if (obj.mType != null) ictxTmp_1 = ictxTmp_1.attribute(0, "type", obj.mType);
        if (obj.mName != null) ictxTmp_1 = ictxTmp_1.attribute(0, "name", obj.mName);
        ictxTmp_1.attribute(0, "file", obj.mFileName);
        ictx.popObject();
    }
}
