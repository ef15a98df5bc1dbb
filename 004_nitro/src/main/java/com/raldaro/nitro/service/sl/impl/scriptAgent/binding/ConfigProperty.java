package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * One property of a configuration definitions package: its name attribute and the field elements
 * it is made of.
 */
public class ConfigProperty {
	protected String name;
	protected ArrayList<ConfigField> fields = new ArrayList<ConfigField>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ConfigField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<ConfigField> fields) {
		this.fields = fields;
	}

	public static ConfigProperty JiBX_ConfigDefs_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ConfigProperty();
	}

	public final ConfigProperty JiBX_ConfigDefs_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		this.name = ctx.attributeText(null, "name");
		ctx.popObject();
		return this;
	}

	@SuppressWarnings("unchecked")
	public final ConfigProperty JiBX_ConfigDefs_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ArrayList list = this.fields;
		if (list == null) {
			list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		this.fields = JiBX_MungeAdapter.JiBX_ConfigDefs_unmarshal_1_9(list, ctx);
		ctx.popObject();
		return this;
	}

	public final void JiBX_ConfigDefs_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.attribute(0, "name", this.name);
		ctx.popObject();
	}

	public final void JiBX_ConfigDefs_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_ConfigDefs_marshal_1_10(this.fields, ctx);
		ctx.popObject();
	}
}
