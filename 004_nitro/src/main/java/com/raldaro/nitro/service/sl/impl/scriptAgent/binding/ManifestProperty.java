package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import java.io.IOException;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The property of one connection of a package manifest; its value may be a message pattern. The name is the required name attribute of the property element and the value its text
 * content; the enclosing binding writes and reads the element itself.
 */
public class ManifestProperty {
	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static ManifestProperty JiBX_Manifest_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ManifestProperty();
	}

	public final ManifestProperty JiBX_Manifest_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		this.name = ctx.attributeText(null, "name");
		ctx.popObject();
		return this;
	}

	public final ManifestProperty JiBX_Manifest_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		this.value = ctx.parseContentText();
		ctx.popObject();
		return this;
	}

	public final void JiBX_Manifest_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.attribute(0, "name", this.name);
		ctx.popObject();
	}

	public final void JiBX_Manifest_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		if (this.value != null) {
			try {
				ctx.writeContent(this.value);
			} catch (IOException e) {
				throw new JiBXException("Error writing property " + this.name, e);
			}
		}
		ctx.popObject();
	}
}
