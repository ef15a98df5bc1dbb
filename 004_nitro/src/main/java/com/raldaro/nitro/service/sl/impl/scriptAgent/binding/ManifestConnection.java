package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Binds one connection: a required connectionName attribute plus a properties wrapper that holds
 * exactly one property element.
 */
public class ManifestConnection {
	protected ManifestProperty property;
	protected String connectionName;

	public ManifestProperty getProperty() {
		return property;
	}

	public void setProperty(ManifestProperty property) {
		this.property = property;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	//
	// JiBX generated methods
	// You should not call these methods directly
	//
	public static ManifestConnection JiBX_Manifest_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new ManifestConnection();
	}

	public final ManifestConnection JiBX_Manifest_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {

		ctx.pushTrackedObject(this);
		// The two-argument attributeText makes connectionName required, so a missing attribute
		// fails the parse.
		connectionName = ctx.attributeText(null, "connectionName");
		ctx.popObject();

		return this;
	}

	public final ManifestConnection JiBX_Manifest_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {

		// force object onto context stack for unmarshalling notification
		ctx.pushObject(this);

		// obtaining complete element content for position group
		ctx.parsePastStartTag(null, "properties");
		// Only one property is read, so a second property element inside properties makes the
		// properties end-tag check below fail.
		ctx.parseToStartTag(null, "property");
		{
			// unmarshalling closed property element
			ManifestProperty tmp_property = this.property;
			// A property that is already set is reused and updated in place rather than replaced.
			if (tmp_property == null) {
				tmp_property = ManifestProperty.JiBX_Manifest_newinstance_1_0(ctx);
			}
			// Attributes belong to the current start tag, so they must be read before parsing past
			// it.
			this.property = tmp_property.JiBX_Manifest_unmarshalAttr_1_0(ctx);
			ctx.parsePastStartTag(null, "property");
			this.property.JiBX_Manifest_unmarshal_1_0(ctx);
			ctx.parsePastCurrentEndTag(null, "property");
		}
		ctx.parsePastCurrentEndTag(null, "properties");

		ctx.popObject();
		return this;
	}

	public final void JiBX_Manifest_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);
		ctx.attribute(0, "connectionName", connectionName);
		ctx.popObject();
	}

	public final void JiBX_Manifest_marshal_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);

		// opening element with namespace definitions and in-scope namespaces
		ctx.startTagNamespaces(0, "properties", new int[] { 3 }, new String[] { "Manifest" });
		// close start tag and add any element content
		ctx.closeStartContent();
		// opening element with namespace definitions and in-scope namespaces
		ctx.startTagNamespaces(0, "property", new int[] { 3 }, new String[] { "Manifest" });
		// property must be set before marshalling, or this call fails on null. Its attributes must
		// be written before closeStartContent closes the start tag.
		property.JiBX_Manifest_marshalAttr_1_0(ctx);
		// close start tag and add any element content
		ctx.closeStartContent();
		property.JiBX_Manifest_marshal_1_0(ctx);
		// end tag with no namespaces
		ctx.endTag(0, "property");

		// end tag with no namespaces
		ctx.endTag(0, "properties");

		ctx.popObject();
	}
}
