/*
 * Holds a manifest package's descriptive attributes and its list of ManifestConnection entries,
 * and maps them to and from XML through the JiBX runtime. The public unmarshal and marshal entry
 * points look up the binding's handler by index 45, and that handler calls the attribute method
 * and then the content method on this object. Attributes are read or written first, while the
 * start tag is current. The content method then handles an empty Properties element followed by
 * the connection entries, so both directions must keep this order.
 */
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

public class ManifestPackage implements IUnmarshallable, IMarshallable {
	protected String contact;
	protected String version;
	protected String displayName;
	protected String filename;
	protected String name;
	protected String description;
	/**
	 * Starts as an empty list so a fresh instance can be unmarshalled into directly, and the
	 * getter hands out this same list, so callers that change it change the object's state.
	 */
	protected ArrayList<ManifestConnection> connections = new ArrayList<ManifestConnection>();

	public ArrayList<ManifestConnection> getConnections() {
		return connections;
	}

	public void setConnections(ArrayList<ManifestConnection> connections) {
		this.connections = connections;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static ManifestPackage JiBX_Manifest_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ManifestPackage();
	}

	public final ManifestPackage JiBX_Manifest_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {

		ctx.pushTrackedObject(this);
		String attrValue;
		// The namespace and schema-location attributes are optional: a missing one yields null and
		// passes, but one present with any value other than the expected constant makes the parse
		// fail.
		if ((attrValue = ctx.attributeText(null, "xmlns:xsi", null)) != null
					&& !attrValue.equals("http://www.w3.org/2001/XMLSchema-instance")) {
			ctx.throwException("Expected constant value \"http://www.w3.org/2001/XMLSchema-instance\", found \"" + attrValue + "\"");
		}
		if ((attrValue = ctx.attributeText(null, "xsi:schemaLocation", null)) != null
					&& !attrValue.equals("http://schemas.example/xml/ns/spi/Manifest.xsd")) {
			ctx.throwException("Expected constant value \"http://schemas.example/xml/ns/spi/Manifest.xsd\", found \"" + attrValue + "\"");
		}
		// The two-argument attributeText treats each of these six attributes as required, so a
		// start tag lacking any of them raises a JiBXException instead of leaving the field null.
		contact = ctx.attributeText(null, "contact");
		version = ctx.attributeText(null, "version");
		displayName = ctx.attributeText(null, "displayName");
		filename = ctx.attributeText(null, "filename");
		name = ctx.attributeText(null, "name");
		description = ctx.attributeText(null, "description");
		ctx.popObject();

		return this;
	}

	public final ManifestPackage JiBX_Manifest_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {

		// force object onto context stack for unmarshalling notification
		ctx.pushObject(this);

		// Skips over the whole Properties element, including any content, because marshalling
		// writes it as an empty element and nothing inside it is bound here.
		ctx.parsePastElement(null, "Properties");
		// reuse the existing list, or create one if none is set
		ArrayList tmp_connections = this.connections;
		// A list set to null through setConnections is replaced by a new one from the adapter, so
		// the adapter's unmarshal call always gets a list to fill.
		if (tmp_connections == null) {
			tmp_connections = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		this.connections = JiBX_MungeAdapter.JiBX_Manifest_unmarshal_1_11(tmp_connections, ctx);

		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Dispatches to the binding's unmarshaller registered under index 45, the same value
		// JiBX_getIndex returns, so the two must stay equal.
		ctx.getUnmarshaller(45).unmarshal(this, ctx);
	}

	public final void JiBX_Manifest_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);
		// Always writes the two schema constants, so a marshalled document passes the checks in
		// the attribute unmarshal method when it is read back.
		ctx.attribute(0, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance").attribute(0, "xsi:schemaLocation",
					"http://schemas.example/xml/ns/spi/Manifest.xsd").attribute(0, "contact", contact).attribute(0, "version", version).attribute(0,
					"displayName", displayName).attribute(0, "filename", filename).attribute(0, "name", name).attribute(0, "description",
					description);
		ctx.popObject();
	}

	public final void JiBX_Manifest_marshal_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);

		// opening element with namespace definitions and in-scope namespaces
		ctx.startTagNamespaces(0, "Properties", new int[] { 3 }, new String[] { "Manifest" });
		// close start tag as an empty element
		ctx.closeStartEmpty();
		JiBX_MungeAdapter.JiBX_Manifest_marshal_1_11(connections, ctx);

		ctx.popObject();
	}

	public void marshal(IMarshallingContext ictx) throws JiBXException {
		ictx.getMarshaller(45, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage"
					).marshal(this, ictx);
	}

	public int JiBX_getIndex() {
		return 45;
	}

	// JiBX generated static variables
	public static final String JiBX_bindingList
				= "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_ManifestFactory|"
						;
}
