package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The plugin of a base package: name and plugin name attributes, and the property elements it
 * holds. {@link BasePkgPackage} writes and reads the plugin element itself.
 */
public class BasePkgPlugin {
    protected String name;
    protected String pluginName;
    protected ArrayList<BasePkgProperty> properties = new ArrayList<BasePkgProperty>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public ArrayList<BasePkgProperty> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<BasePkgProperty> properties) {
        this.properties = properties;
    }

    public static BasePkgPlugin JiBX_BasePkg_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
        return new BasePkgPlugin();
    }

    public final BasePkgPlugin JiBX_BasePkg_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        this.name = ctx.attributeText(null, "name");
        this.pluginName = ctx.attributeText(null, "pluginName");
        ctx.popObject();
        return this;
    }

    /**
     * Reads the property elements of the plugin.
     */
    @SuppressWarnings("unchecked")
    public final BasePkgPlugin JiBX_BasePkg_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ArrayList list = this.properties;
        if (list == null) {
            list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
        }
        this.properties = JiBX_MungeAdapter.JiBX_BasePkg_unmarshal_1_9(list, ctx);
        ctx.popObject();
        return this;
    }

    public final void JiBX_BasePkg_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        ctx.attribute(0, "name", this.name);
        ctx.attribute(0, "pluginName", this.pluginName);
        ctx.popObject();
    }

    public final void JiBX_BasePkg_marshal_1_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        JiBX_MungeAdapter.JiBX_BasePkg_marshal_1_9(this.properties, ctx);
        ctx.popObject();
    }
}
