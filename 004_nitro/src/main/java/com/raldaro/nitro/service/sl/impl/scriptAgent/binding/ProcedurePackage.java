/*
 * Holds a procedure package's descriptive attributes and maps them to and from a single XML
 * element's attributes through the JiBX runtime. The unmarshal and marshal entry points resolve
 * the binding's handler by index 48, which calls the attribute methods here, and no element
 * content is bound. The reading side checks two schema constants and requires six attributes,
 * while the writing side always emits those constants so its output reads back.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ProcedurePackage implements IUnmarshallable, IMarshallable {
	protected String contact;
	protected String version;
	protected String displayName;
	protected String name;
	protected String description;
	protected String fileName;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public static ProcedurePackage JiBX_ProcedureDefs_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ProcedurePackage();
	}

	public final ProcedurePackage JiBX_ProcedureDefs_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {

		ctx.pushTrackedObject(this);
		String attrValue;
		// A missing xmlns:xsi or xsi:schemaLocation is accepted, while a present value that
		// differs from the expected constant raises a JiBXException.
		if ((attrValue = ctx.attributeText(null, "xmlns:xsi", null)) != null
					&& !attrValue.equals("http://www.w3.org/2001/XMLSchema-instance")) {
			ctx.throwException("Expected constant value \"http://www.w3.org/2001/XMLSchema-instance\", found \"" + attrValue + "\"");
		}
		if ((attrValue = ctx.attributeText(null, "xsi:schemaLocation", null)) != null
					&& !attrValue.equals("http://schemas.example/xml/ns/spi/Procedure.xsd")) {
			ctx.throwException("Expected constant value \"http://schemas.example/xml/ns/spi/Procedure.xsd\", found \"" + attrValue + "\"");
		}
		// These six attributes are required by the two-argument attributeText, which fails when
		// one is absent; the attribute here is fileName, unlike the filename read by the manifest
		// binding.
		contact = ctx.attributeText(null, "contact");
		version = ctx.attributeText(null, "version");
		displayName = ctx.attributeText(null, "displayName");
		name = ctx.attributeText(null, "name");
		description = ctx.attributeText(null, "description");
		fileName = ctx.attributeText(null, "fileName");
		ctx.popObject();

		return this;
	}

	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Index 48 must match the value returned by JiBX_getIndex so the binding's unmarshaller
		// and marshaller resolve to this class.
		ctx.getUnmarshaller(48
					).unmarshal(this, ctx);
	}

	public final void JiBX_ProcedureDefs_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);
		// Writes the same six attributes the unmarshal side requires, plus both schema constants,
		// so the output satisfies the checks made when it is read back.
		ctx.attribute(0, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance").attribute(0, "xsi:schemaLocation",
					"http://schemas.example/xml/ns/spi/Procedure.xsd").attribute(0, "contact", contact).attribute(0, "version", version).attribute(0,
					"displayName", displayName).attribute(0, "name", name).attribute(0, "description", description).attribute(0, "fileName", fileName);
		ctx.popObject();
	}

	@Override
	public void marshal(IMarshallingContext ictx) throws JiBXException {
		ictx.getMarshaller(48,
					"com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage").marshal(this, ictx);
	}

	@Override
	public int JiBX_getIndex() {
		// Identifies this class to the binding's tables, so changing it alone breaks marshal and
		// unmarshal dispatch.
		return 48;
	}

	// JiBX generated static variables
	public static final String JiBX_bindingList
				= "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ProcedureDefsFactory|";
}
