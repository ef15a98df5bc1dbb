/*
 * Carries the optional flag and layout attributes of an attributes element from the monitoring
 * policy XML, such as List, Hidden, MustEnter, PageTitle and PageLineNbr. Each field is read from
 * an XML attribute and written back only when set, so an absent attribute stays absent after a
 * round trip. The class has no child content of its own. AspField calls these attribute methods
 * for its attributes element and handles that element's start and end tags itself.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class AspAttributes {

    /**
     * list
     */
    protected String list;

    /**
     * Array
     */
    protected String array;

    /**
     * Hidden
     */
    protected String hidden;

    /**
     * GtEqualZero
     */
    protected String gtEqualZero;

    /**
     * NotEqualZero
     */
    protected String notEqualZero;

    /**
     * MustEnter
     */
    protected String mustEnter;

    /**
     * PageTitle
     */
    protected String pageTitle;

    /**
     * PageLineNbr
     */
    protected int pageLineNbr;

    /**
     * Encrypted
     */
    protected String Encrypted;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getArray() {
        return array;
    }

    public void setArray(String array) {
        this.array = array;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getGtEqualZero() {
        return gtEqualZero;
    }

    public void setGtEqualZero(String gtEqualZero) {
        this.gtEqualZero = gtEqualZero;
    }

    public String getNotEqualZero() {
        return notEqualZero;
    }

    public void setNotEqualZero(String notEqualZero) {
        this.notEqualZero = notEqualZero;
    }

    public String getMustEnter() {
        return mustEnter;
    }

    public void setMustEnter(String mustEnter) {
        this.mustEnter = mustEnter;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public int getPageLineNbr() {
        return pageLineNbr;
    }

    public void setPageLineNbr(int pageLineNbr) {
        this.pageLineNbr = pageLineNbr;
    }

    /**
     * The backing field keeps the capital E of the XML attribute, unlike the other fields.
     */
    public String getEncrypted() {
        return Encrypted;
    }

    public void setEncrypted(String Encrypted) {
        this.Encrypted = Encrypted;
    }

    // start inline code for binding support

    public static AspAttributes JiBX_MonitoringPolicy_newinstance_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        return new AspAttributes();
    }
    public final AspAttributes JiBX_MonitoringPolicy_unmarshalAttr_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        AspAttributes obj = this;
        // pushTrackedObject registers this object with the context while its attributes are read;
        // the popObject at the end must balance it.
        ctx.pushTrackedObject(obj);
        // The XML attribute names are capitalised (List, Array, Hidden...) while the fields start
        // lower case. Every string attribute is optional and reads as null when missing.
        obj.list = ctx.attributeText(null, "List", null);
        obj.array = ctx.attributeText(null, "Array", null);
        obj.hidden = ctx.attributeText(null, "Hidden", null);
        obj.gtEqualZero = ctx.attributeText(null, "GtEqualZero", null);
        obj.notEqualZero = ctx.attributeText(null, "NotEqualZero", null);
        obj.mustEnter = ctx.attributeText(null, "MustEnter", null);
        obj.pageTitle = ctx.attributeText(null, "PageTitle", null);
        // A missing PageLineNbr reads as 0, so 0 also means unset. For example, input
        // PageLineNbr="0" is read as 0 and is then dropped on output.
        obj.pageLineNbr = ctx.attributeInt(null, "PageLineNbr", 0);
        obj.Encrypted = ctx.attributeText(null, "Encrypted", null);
        ctx.popObject();
        return obj;
    }
    public final void JiBX_MonitoringPolicy_marshalAttr_1_0(MarshallingContext ctx)
     throws JiBXException {
        AspAttributes obj = this;
        ctx.pushObject(obj);
        // Each string attribute is emitted only when non-null, so unset values produce no empty
        // attribute.
        if(obj.list !=null) {
            ctx.attribute(0, "List", obj.list);
        }
        if(obj.array !=null) {
            ctx.attribute(0, "Array", obj.array);
        }
        if(obj.hidden !=null) {
            ctx.attribute(0, "Hidden", obj.hidden);
        }
        if(obj.gtEqualZero !=null) {
            ctx.attribute(0, "GtEqualZero", obj.gtEqualZero);
        }
        if(obj.notEqualZero !=null) {
            ctx.attribute(0, "NotEqualZero", obj.notEqualZero);
        }
        if(obj.mustEnter !=null) {
            ctx.attribute(0, "MustEnter", obj.mustEnter);
        }
        if(obj.pageTitle !=null) {
            ctx.attribute(0, "PageTitle", obj.pageTitle);
        }
        // Zero is treated as unset and not written, mirroring the default on read. A value of 3 is
        // written as PageLineNbr="3" through serializeInt.
        if (obj.pageLineNbr != 0) {
            ctx.attribute(0, "PageLineNbr", Utility.serializeInt(obj.pageLineNbr));
        }
        if(obj.Encrypted !=null) {
            ctx.attribute(0, "Encrypted", obj.Encrypted);
        }
        ctx.popObject();
    }

    // end of inline code for binding support
}
