/*
 * Holds an exported list of configuration items, a version string and a creation timestamp, and
 * maps them to and from the foglight-config XML element through the JiBX runtime. Unmarshalling
 * runs in two steps, first the version and exported-on attributes and then the child content into
 * the item list. Marshalling keeps the same order, writing attributes before the start tag is
 * closed and the items after. The marshal and unmarshal entry points both look up binding index
 * 49, the value JiBX_getIndex reports.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class FoglightConfiguration implements IUnmarshallable, IMarshallable {
    public ArrayList mConfigItems;
    public String mVersion;
    public Date mCreated;

    /**
     * Defaults give a new export a version and the current time; unmarshalling the attributes
     * overwrites both.
     */
    public FoglightConfiguration() {
        super();
        mVersion = "1.0.0";
        mCreated = new Date();
    }

    /**
     * Returns the internal list itself, not a copy, so callers' changes reach this object.
     */
    public Collection getConfigItems() {
        return mConfigItems;
    }

    /**
     * Copies into a fresh list so later changes to the caller's collection don't reach this
     * object; a null argument makes addAll throw NullPointerException.
     */
    public void setConfigItems(Collection configItems) {
        mConfigItems = new ArrayList();

        mConfigItems.addAll(configItems);
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public Date getCreated() {
        return mCreated;
    }

    public void setCreated(Date created) {
        this.mCreated = created;
    }

    public static FoglightConfiguration JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
            throws JiBXException {
        return new FoglightConfiguration();
    }

    public final FoglightConfiguration JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        this.mVersion = ctx.attributeText(null, "version");
        // The exported-on attribute is parsed as an XML Schema dateTime into mCreated.
        this.mCreated = Utility.deserializeDateTime(ctx.attributeText(null, "exported-on"));
        ctx.popObject();
        return this;
    }

    public final FoglightConfiguration JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
            throws JiBXException {
        FoglightConfiguration obj = this;

        ctx.pushObject(obj);
        ArrayList configItems = obj.mConfigItems;
        if (configItems == null) // <-- Only create list if object returned
                                 // by factory method wasn't set
        {
            configItems = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
        }
        // The adapter fills the existing or newly created list, and the list it returns replaces
        // the field.
        obj.mConfigItems = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_13(configItems, ctx);
        ctx.popObject();
        return obj;
    }

    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
        // unmarshal according to the binding for this class
        ictx.getUnmarshaller(49).unmarshal(this, ictx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // marshal attributes
        ctx.attribute(0, "version", mVersion);
        // The date is written in the same dateTime form that the unmarshal side parses.
        ctx.attribute(0, "exported-on", Utility.serializeDateTime(mCreated));
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        FoglightConfiguration obj = this;

        ctx.pushObject(obj);
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_13(mConfigItems, ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ictx) throws JiBXException {
        // marshal according to the binding for this class
        ictx.getMarshaller(49, "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration").marshal(this, ictx);
    }

    /**
     * Must stay equal to the index 49 passed to getMarshaller and getUnmarshaller above.
     */
    public int JiBX_getIndex() {
        return 49;
    }

    /**
     * Lists the binding factory class that this class is bound through.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
