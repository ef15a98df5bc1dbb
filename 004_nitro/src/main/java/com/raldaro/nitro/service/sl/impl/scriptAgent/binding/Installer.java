package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * One installer of an installers document: an empty installer element with the file name, name,
 * type and version of the installed package as attributes.
 */
public class Installer {
	protected String filename;
	protected String name;
	protected String type;
	protected String version;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public static Installer JiBX_Installers_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new Installer();
	}

	public final Installer JiBX_Installers_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		this.filename = ctx.attributeText(null, "filename");
		this.name = ctx.attributeText(null, "name");
		this.type = ctx.attributeText(null, "type");
		this.version = ctx.attributeText(null, "version");
		ctx.popObject();
		return this;
	}

	public final void JiBX_Installers_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.attribute(0, "filename", this.filename).attribute(0, "name", this.name)
				.attribute(0, "type", this.type).attribute(0, "version", this.version);
		ctx.popObject();
	}
}
