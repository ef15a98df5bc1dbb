/*
 * Describes one binding entry, a type, an optional name and a file, and lets JiBX read and write
 * it as XML attributes in two dialects. The cdt dialect reads type, agent-type and file, while the
 * adapter-extension dialect reads type, name and file. When writing, both dialects emit the
 * optional attributes only when they are set, and they write file unconditionally. As in Adapter,
 * the marshal and unmarshal entry points find their handlers by index 15, the value JiBX_getIndex
 * returns.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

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
public final class Binding implements IUnmarshallable, IMarshallable
{
    private String mType;
    private String mName;
    private String mFileName;

    // for JiBX only
    public Binding()
    {
    }

    /**
     * Leaves the name null, so the extension writer omits the name attribute.
     */
    public Binding(String type, String fileName)
    {
        this(type, fileName, null);
    }

    public Binding(String type, String fileName, String name)
    {
        mType = type;
        mFileName = fileName;
        mName = name;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getType()
    {
        return mType;
    }

    public String getName()
    {
        return mName;
    }

    // the agent-type attribute is only read, never written
    private String getAgentType()
    {
        return null;
    }

    /**
     * Only a non-null agent-type overwrites mType. For type="a" agent-type="b" the result is "b";
     * with no agent-type, "a" stays.
     */
    private void setAgentType(String type)
    {
        if (type != null)
        {
            mType = type;
        }
    }

    //***************** Begin generated JiBX code *******************//
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

    public static Binding JiBX_cdt_config_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new Binding();
    }

    public final Binding JiBX_cdt_config_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // Reading type before agent-type is what lets agent-type win when both are present.
        mType = ctx.attributeText(null, "type", null);
        setAgentType(ctx.attributeText(null, "agent-type", null));
        // Unlike the other attributes, file has no default, so an entry without it fails to
        // unmarshal; mName is not read in this dialect.
        mFileName = ctx.attributeText(null, "file");
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        IUnmarshaller jibxUnmr = ctx.getUnmarshaller(15);
        jibxUnmr.unmarshal(this, ctx);
    }

    public final void JiBX_cdt_config_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        MarshallingContext jibx_thisAttr = ctx;
        if (mType != null)
        {
            jibx_thisAttr = jibx_thisAttr.attribute(0, "type", mType);
        }
        // An agent-type value read earlier now lives in mType, so it goes back out as the type
        // attribute.
        if (getAgentType() != null)
        {
            jibx_thisAttr = jibx_thisAttr.attribute(0, "agent-type", getAgentType());
        }
        jibx_thisAttr.attribute(0, "file", mFileName);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        IMarshaller jibxMar = ctx.getMarshaller(15, "com.raldaro.nitro.service.cartridge.api.ext.Binding");
        jibxMar.marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 15;
    }

    public final Binding JiBX_adapter_extension_config_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(this);
        mType = ctx.attributeText(null, "type", null);
        mName = ctx.attributeText(null, "name", null);
        mFileName = ctx.attributeText(null, "file");
        ctx.popObject();
        return this;
    }

    public final void JiBX_adapter_extension_config_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        MarshallingContext jibx_thisAttr = ctx;
        if (mType != null)
        {
            jibx_thisAttr = jibx_thisAttr.attribute(0, "type", mType);
        }
        if (mName != null)
        {
            jibx_thisAttr = jibx_thisAttr.attribute(0, "name", mName);
        }
        jibx_thisAttr.attribute(0, "file", mFileName);
        ctx.popObject();
    }
}
