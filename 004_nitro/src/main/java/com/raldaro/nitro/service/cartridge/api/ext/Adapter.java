/*
 * Holds an adapter's type and an ordered list of Binding entries, and lets JiBX read and write it
 * as XML in two layouts: a cdt-bindings wrapper or an ext-bindings wrapper around the same binding
 * list. Both layouts share one pair of methods for the type attribute, and each has its own
 * content methods that hand the list to JiBX_MungeAdapter. The marshal and unmarshal entry points
 * look up their handlers by index 16, the value JiBX_getIndex reports, so these three must stay in
 * step.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

//***************** Non-JiBX code ***************************//
public final class Adapter implements IUnmarshallable, IMarshallable
{
    /**
     * Null after the no-argument constructor until the type attribute is read.
     */
    private String mType;
    /**
     * Starts as an empty list so addBinding works without any XML; unmarshalling may replace it
     * with the list JiBX_MungeAdapter returns.
     */
    private ArrayList<Binding> mBindings = new ArrayList<Binding>();

    // for JiBX only
    public Adapter()
    {
    }

    public Adapter(String type)
    {
        mType = type;
    }

    public String getType()
    {
        return mType;
    }

    /**
     * Returns the field itself, so callers that add or remove entries change what is later
     * marshalled.
     */
    public List<Binding> getBindings()
    {
        return mBindings;
    }

    public void addBinding(Binding binding)
    {
        mBindings.add(binding);
    }

    //***************** Begin generated JiBX code *******************//
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

    public static Adapter JiBX_cdt_config_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new Adapter();
    }

    public final Adapter JiBX_cdt_config_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // The two-argument attributeText has no default, so a missing type attribute makes
        // unmarshalling fail instead of leaving mType null.
        mType = ctx.attributeText(null, "type");
        ctx.popObject();
        return this;
    }

    public final Adapter JiBX_cdt_config_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.parsePastStartTag(null, "cdt-bindings");
        // Uses a local reference so a fresh list can be substituted when the field is null before
        // the result is stored back.
        ArrayList mBindings = this.mBindings;
        if (mBindings == null)
        {
            mBindings = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
        }
        this.mBindings = JiBX_MungeAdapter.JiBX_cdt_config_unmarshal_1_4(mBindings, ctx);
        ctx.parsePastCurrentEndTag(null, "cdt-bindings");
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        IUnmarshaller jibxUnmr = ctx.getUnmarshaller(16);
        jibxUnmr.unmarshal(this, ctx);
    }

    public final void JiBX_cdt_config_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.attribute(0, "type", mType);
        ctx.popObject();
    }

    public final void JiBX_cdt_config_marshal_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.startTag(0, "cdt-bindings");
        // The cdt-bindings element is written even when the list is empty.
        JiBX_MungeAdapter.JiBX_cdt_config_marshal_1_4(mBindings, ctx);
        ctx.endTag(0, "cdt-bindings");
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        IMarshaller jibxMar = ctx.getMarshaller(16, "com.raldaro.nitro.service.cartridge.api.ext.Adapter");
        jibxMar.marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 16;
    }

    /**
     * Same steps as the cdt-bindings reader with a different wrapper element; the adapter access
     * class uses this one for the content.
     */
    public final Adapter JiBX_adapter_extension_config_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.parsePastStartTag(null, "ext-bindings");
        ArrayList mBindings = this.mBindings;
        if (mBindings == null)
        {
            mBindings = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
        }
        this.mBindings = JiBX_MungeAdapter.JiBX_cdt_config_unmarshal_1_4(mBindings, ctx);
        ctx.parsePastCurrentEndTag(null, "ext-bindings");
        ctx.popObject();
        return this;
    }

    public final void JiBX_adapter_extension_config_marshal_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.startTag(0, "ext-bindings");
        JiBX_MungeAdapter.JiBX_cdt_config_marshal_1_4(mBindings, ctx);
        ctx.endTag(0, "ext-bindings");
        ctx.popObject();
    }
}
