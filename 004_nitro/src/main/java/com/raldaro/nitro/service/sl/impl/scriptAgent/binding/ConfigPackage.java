package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Package description for the ConfigDefs binding. Attributes carry the descriptive fields, and a
 * nested properties element carries the configuration properties. Bound through index 42.
 */
public class ConfigPackage implements IUnmarshallable, IMarshallable {
	protected ArrayList<ConfigProperty> properties = new ArrayList<ConfigProperty>();
	protected String contact;
	protected String version;
	protected String displayName;
	protected String name;
	protected String description;
	protected String fileName;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ConfigDefsFactory|";

	/**
	 * Throws IndexOutOfBoundsException when index is outside the properties read.
	 */
	public ConfigProperty getProperty(int index) {
		return properties.get(index);
	}

	public ArrayList<ConfigProperty> getProperties() {
		return properties;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public static ConfigPackage JiBX_ConfigDefs_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ConfigPackage();
	}

	/**
	 * The namespace declarations may be absent; when present they must have the constant values
	 * that marshalling writes.
	 */
	public final ConfigPackage JiBX_ConfigDefs_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		checkConstant(ctx, "xmlns:Config", "http://www.raldaro.com/xml/ns/spi");
		checkConstant(ctx, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		checkConstant(ctx, "xsi:schemaLocation", "http://www.raldaro.com/xml/ns/spi/Config.xsd");
		this.contact = ctx.attributeText(null, "contact");
		this.version = ctx.attributeText(null, "version");
		this.displayName = ctx.attributeText(null, "displayName");
		this.name = ctx.attributeText(null, "name");
		this.description = ctx.attributeText(null, "description");
		this.fileName = ctx.attributeText(null, "fileName");
		ctx.popObject();
		return this;
	}

	private static void checkConstant(UnmarshallingContext ctx, String attribute, String constant) throws JiBXException {
		String value = ctx.attributeText(null, attribute, null);
		if (value != null && !value.equals(constant)) {
			ctx.throwException("Expected constant value \"" + constant + "\", found \"" + value + "\"");
		}
	}

	@SuppressWarnings("unchecked")
	public final ConfigPackage JiBX_ConfigDefs_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.parsePastStartTag(null, "properties");
		ArrayList list = this.properties;
		if (list == null) {
			list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		this.properties = JiBX_MungeAdapter.JiBX_ConfigDefs_unmarshal_1_10(list, ctx);
		ctx.parsePastCurrentEndTag(null, "properties");
		ctx.popObject();
		return this;
	}

	public final void JiBX_ConfigDefs_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.attribute(0, "xmlns:Config", "http://www.raldaro.com/xml/ns/spi")
				.attribute(0, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
				.attribute(0, "xsi:schemaLocation", "http://www.raldaro.com/xml/ns/spi/Config.xsd")
				.attribute(0, "contact", this.contact).attribute(0, "version", this.version)
				.attribute(0, "displayName", this.displayName).attribute(0, "name", this.name)
				.attribute(0, "description", this.description).attribute(0, "fileName", this.fileName);
		ctx.popObject();
	}

	public final void JiBX_ConfigDefs_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.startTag(0, "properties");
		JiBX_MungeAdapter.JiBX_ConfigDefs_marshal_1_11(this.properties, ctx);
		ctx.endTag(0, "properties");
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(42).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(42, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 42;
	}
}
