/*
 * Holds one asp entry from the monitoring policy XML: its name, knownName and type attributes,
 * plus a list of AspField entries read from a nested structure element. The attribute methods
 * (unmarshalAttr/marshalAttr) handle the element's own attributes, and the content methods
 * (unmarshal/marshal) handle its children. A caller therefore runs the attribute method on the
 * start tag before the content method. The field list is read and written through
 * JiBX_MungeAdapter helpers, and isPrimary lets callers pick out the entry whose name is
 * "primary".
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Asp {

    /**
     * AspField
     */
    protected ArrayList<AspField> aspFieldList;

    /**
     * name
     */
    protected String name;

    /**
     * knownName
     */
    protected String knownName;

    /**
     * type
     */
    protected String type;

    /**
     * alternate
     */
    protected String alternate;



    public ArrayList<AspField> getAspFieldList() {
        return aspFieldList;
    }

    public void setAspFieldList(ArrayList<AspField> aspFieldList) {
        this.aspFieldList = aspFieldList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKnownName() {
        return knownName;
    }

    public void setKnownName(String knownName) {
        this.knownName = knownName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the alternate
     */
    public String getAlternate() {
        return alternate;
    }

    /**
     * @param alternate the alternate to set
     */
    public void setAlternate(String alternate) {
        this.alternate = alternate;
    }

    /**
     * Checks if the asp is the primary asp or not.
     * @return true if the asp name is "primary"
     */
    public boolean isPrimary() {
        // The literal is on the left, so a null name gives false rather than an exception.
        return "primary".equals(getName());
    }

    // start inline code for binding support

    public static Asp JiBX_MonitoringPolicy_newinstance_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        return new Asp();
    }
    public final Asp JiBX_MonitoringPolicy_unmarshalAttr_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        Asp obj = this;
        ctx.pushTrackedObject(obj);
        // name and type use the JiBX form without a default, so each is required and a missing one
        // fails the parse. knownName falls back to null.
        obj.name = ctx.attributeText(null, "name");
        obj.knownName = ctx.attributeText(null, "knownName", null);
        obj.type = ctx.attributeText(null, "type");
        ctx.popObject();
        return obj;
    }
    public final Asp JiBX_MonitoringPolicy_unmarshal_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        Asp obj = this;
        ctx.pushObject(obj);
        ctx.parsePastStartTag(null, "structure");
        // Reuses the list already held; the adapter creates a new one only when the field is null.
        ArrayList list = obj.aspFieldList == null ? JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx) : obj.aspFieldList;
        obj.aspFieldList = JiBX_MungeAdapter.JiBX_MonitoringPolicy_unmarshal_1_11(list, ctx);
        ctx.parsePastCurrentEndTag(null, "structure");
        // The valuelist element is skipped whole and nothing from it is stored; marshalling writes
        // it back as an empty element.
        ctx.parsePastElement(null, "valuelist");
        ctx.popObject();
        return obj;
    }
    public final void JiBX_MonitoringPolicy_marshalAttr_1_0(MarshallingContext ctx)
     throws JiBXException {
        Asp obj = this;
        ctx.pushObject(obj);
        ctx.attribute(0, "name", obj.name);
        // knownName is optional: a null value leaves the attribute out, which matches its null
        // default on read.
        if(obj.knownName !=null) {
            ctx.attribute(0, "knownName", obj.knownName);
        }
        ctx.attribute(0, "type", obj.type);
        ctx.popObject();
    }
    public final void JiBX_MonitoringPolicy_marshal_1_0(MarshallingContext ctx)
     throws JiBXException {
        Asp obj = this;
        ctx.pushObject(obj);
        ctx.startTag(0, "structure");
        JiBX_MungeAdapter.JiBX_MonitoringPolicy_marshal_1_12(obj.aspFieldList, ctx);
        ctx.endTag(0, "structure");
        // Writes an empty valuelist after structure, keeping the order the reader expects.
        ctx.startTagAttributes(0, "valuelist");
        ctx.closeStartEmpty();
        ctx.popObject();
    }

    // end of inline code for binding support
}
