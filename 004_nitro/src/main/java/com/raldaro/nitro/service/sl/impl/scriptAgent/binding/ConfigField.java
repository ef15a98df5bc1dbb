package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * One field of a configuration property: an empty field element whose name, type and default
 * value are attributes.
 */
public class ConfigField {
	protected String name;
	protected String type;
	protected String defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public static ConfigField JiBX_ConfigDefs_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ConfigField();
	}

	public final ConfigField JiBX_ConfigDefs_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		this.name = ctx.attributeText(null, "name");
		this.type = ctx.attributeText(null, "type", null);
		this.defaultValue = ctx.attributeText(null, "default", null);
		ctx.popObject();
		return this;
	}

	public final void JiBX_ConfigDefs_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		MarshallingContext attrCtx = ctx.attribute(0, "name", this.name);
		if (this.type != null) {
			attrCtx = attrCtx.attribute(0, "type", this.type);
		}
		if (this.defaultValue != null) {
			attrCtx.attribute(0, "default", this.defaultValue);
		}
		ctx.popObject();
	}
}
