/*
 * Represents one field of an Asp's list. It has name, dataType, size and paramSelect attributes, a
 * nested attributes element held as AspAttributes, and optional prompt and paramdata text
 * elements. It implements the JiBX marshal and unmarshal interfaces, and those methods look up the
 * handler registered under index 47 and pass this object to it. The named JiBX methods do the
 * actual attribute and content work. On reading, the attributes element must come first, followed
 * by prompt and then paramdata, both optional.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class AspField implements IUnmarshallable, IMarshallable {

    /**
     * attributes
     */
    protected AspAttributes attributes;

    /**
     * prompt
     */
    protected String prompt;

    /**
     * paramdata
     */
    protected String paramdata;

    /**
     * dataType
     */
    protected String dataType;

    /**
     * name
     */
    protected String name;

    /**
     * size
     */
    protected String size;

    /**
     * paramSelect
     */
    protected String paramSelect;

    public AspField() {
    }

    public AspAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(AspAttributes attributes) {
        this.attributes = attributes;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getParamdata() {
        return paramdata;
    }

    public void setParamdata(String paramdata) {
        this.paramdata = paramdata;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getParamSelect() {
        return paramSelect;
    }

    public void setParamSelect(String paramSelect) {
        this.paramSelect = paramSelect;
    }
    /**
     * Names the binding factory tied to this class; the JiBX runtime reads this constant to locate
     * the factory for marshalling and unmarshalling.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_MonitoringPolicyFactory|";

    // start inline code for binding support

    public static AspField JiBX_MonitoringPolicy_newinstance_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        return new AspField();
    }
    public final AspField JiBX_MonitoringPolicy_unmarshalAttr_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        AspField obj = this;
        ctx.pushTrackedObject(obj);
        // All four attributes are optional and stay null when absent.
        obj.name = ctx.attributeText(null, "name", null);
        obj.dataType = ctx.attributeText(null, "dataType", null);
        obj.size = ctx.attributeText(null, "size", null);
        obj.paramSelect = ctx.attributeText(null, "paramSelect", null);
        ctx.popObject();
        return obj;
    }
    public final AspField JiBX_MonitoringPolicy_unmarshal_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        AspField obj = this;
        ctx.pushObject(obj);
        // Moves to the attributes start tag without consuming it, so its attributes can be read
        // before parsePastStartTag steps over the tag.
        ctx.parseToStartTag(null, "attributes");
        // Reuses an AspAttributes already held, otherwise creates a new one.
        AspAttributes attrs = obj.attributes == null ?
         AspAttributes.JiBX_MonitoringPolicy_newinstance_1_0(ctx) : obj.attributes;
        obj.attributes = attrs.JiBX_MonitoringPolicy_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "attributes");
        // The attributes element carries only attributes; its end tag is consumed before the text
        // elements are read.
        ctx.parsePastCurrentEndTag(null, "attributes");
        // Each text element has a null default, so a missing prompt or paramdata leaves the field
        // null without failing the parse.
        obj.prompt = ctx.parseElementText(null, "prompt", null);
        obj.paramdata = ctx.parseElementText(null, "paramdata", null);
        ctx.popObject();
        return obj;
    }

    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
        // Delegates to the unmarshaller registered under index 47, the same value JiBX_getIndex
        // returns.
        ictx.getUnmarshaller(47)
         .unmarshal(this, ictx);
    }
    public final void JiBX_MonitoringPolicy_marshalAttr_1_0(MarshallingContext ctx)
     throws JiBXException {
        AspField obj = this;
        ctx.pushObject(obj);
        if(obj.name !=null) {
            ctx.attribute(0, "name", obj.name);
        }
        if(obj.dataType !=null) {
            ctx.attribute(0, "dataType", obj.dataType);
        }
        if(obj.size !=null) {
            ctx.attribute(0, "size", obj.size);
        }
        if(obj.paramSelect !=null) {
            ctx.attribute(0, "paramSelect", obj.paramSelect);
        }
        ctx.popObject();
    }
    public final void JiBX_MonitoringPolicy_marshal_1_0(MarshallingContext ctx)
     throws JiBXException {
        AspField obj = this;
        ctx.pushObject(obj);
        ctx.startTagAttributes(0, "attributes");
        // attributes is used without a null check, unlike the other fields, so it must be set
        // before marshalling.
        obj.attributes.JiBX_MonitoringPolicy_marshalAttr_1_0(ctx);
        // The attributes element is always written as an empty tag that holds only its attributes.
        ctx.closeStartEmpty();
        // prompt and paramdata are written only when non-null, matching their null defaults on
        // read.
        if(obj.prompt !=null) {
            ctx.element(0, "prompt", obj.prompt);
        }
        if(obj.paramdata !=null) {
            ctx.element(0, "paramdata", obj.paramdata);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ictx) throws JiBXException {
        // Looks up the marshaller by index 47 and this class name, then hands this object to it.
        ictx.getMarshaller(47, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField")
         .marshal(this, ictx);
    }

    public int JiBX_getIndex() {
        return 47;
    }

    // end of inline code for binding support
}
