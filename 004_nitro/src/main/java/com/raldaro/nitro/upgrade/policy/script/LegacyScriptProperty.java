package com.raldaro.nitro.upgrade.policy.script;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * <p/>
 * Pernament container object wrapping a script property that communicates pernament script
 * properties between the server and client.
 * <p/>
 * This code consists of a class and mapping definition file that translates to an XML stream of the following
 * format: <property name="name">value</property>
 */
public class LegacyScriptProperty implements Serializable {
    /**
     * The unique name of the property.
     */
    private String mName;

    /**
     * The property value.
     */
    private String mValue;

    /**
     * Convenience constructor that sets a null name and null value.
     */
    public LegacyScriptProperty() {
        this(null, null);
    }

    /**
     * Constructor that sets the given name and value.
     */
    public LegacyScriptProperty(String name, String value) {
        setName(name);
        setValue(value);
    }

    /**
     * Set the unique name under which this property will be identified by the script.
     *
     * @param  name the unique name of the property
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Return the unique name of this property.
     *
     * @return  unique name of this property
     */
    public String getName() {
        return mName;
    }

    /**
     * Set the value of the property.
     *
     * @param  value the value of the property
     */
    public void setValue(String value) {
        // Values are stored trimmed, so "  x " reads back as "x"; null stays null.
        mValue = (value == null) ? null : value.trim();
    }

    /**
     * Return the value of the property.
     *
     * @return  value of the property
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Creates an empty instance for unmarshalling; name and value are then filled by the attribute
     * and content readers below.
     */
    public static LegacyScriptProperty JiBX_ReadScript_v1020_newinstance_1_0(
            UnmarshallingContext ctx) throws JiBXException {
        return new LegacyScriptProperty();
    }

    public final LegacyScriptProperty JiBX_ReadScript_v1020_unmarshalAttr_1_0(
            UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        // Assigns the field directly, so the name is kept exactly as read while the value goes
        // through setValue and is trimmed.
        mName = ctx.attributeText(null, "name", null);
        ctx.popObject();
        return this;
    }

    public final LegacyScriptProperty JiBX_ReadScript_v1020_unmarshal_1_0(
            UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Uses setValue so element text is trimmed the same way as values set in code.
        setValue(ctx.parseContentText());
        ctx.popObject();
        return this;
    }

    public final void JiBX_ReadScript_v1020_marshalAttr_1_0(
            MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // A null name writes no attribute at all rather than an empty one.
        if (mName != null) {
            ctx.attribute(0, "name", mName);
        }
        ctx.popObject();
    }

    public final void JiBX_ReadScript_v1020_marshal_1_0(
            MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // A null value leaves the element empty; a non-null value is written as CDATA so markup
        // characters in it survive.
        if (getValue() != null) {
            try { ctx.writeCData(getValue()); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        }
        ctx.popObject();
    }
}
