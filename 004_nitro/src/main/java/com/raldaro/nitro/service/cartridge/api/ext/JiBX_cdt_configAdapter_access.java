/*
 * Reads and writes an Adapter object as an "adapter" element through JiBX. It hands the attribute
 * and child-content work to the Adapter's own JiBX_cdt_config methods. Unmarshalling runs in this
 * order: move to the start tag, read attributes, step past the start tag, read content, then step
 * past the end tag. Marshalling writes the same parts in the same order.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX <code>IUnmarshaller</code> and <code>IMarshaller</code> implementation
 * class.
 * 
 */
@SuppressWarnings("unused")
public class JiBX_cdt_configAdapter_access implements IUnmarshaller, IMarshaller {

	/**
	 * Constructor.
	 */
	public JiBX_cdt_configAdapter_access() {
	}

	public final boolean isPresent(IUnmarshallingContext ictx)
			throws JiBXException {
		return (ictx.isAt(null, "adapter"));
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
			throws JiBXException {
		UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		if (obj == null) {
			// A null target gets a new Adapter from the class's factory method; a non-null one is
			// filled in place.
			obj = Adapter.JiBX_cdt_config_newinstance_1_0(ctx);
		}
		Adapter instance1 = (Adapter) obj;
		ctx.parseToStartTag(null, "adapter");
		Adapter instance2 = instance1
				.JiBX_cdt_config_unmarshalAttr_1_0(ctx);
		ctx.parsePastStartTag(null, "adapter");
		Adapter instance3 = instance2
				.JiBX_cdt_config_unmarshal_1_0(ctx);
		// Each step returns the instance the next step works on, and the one from the content step
		// is the result.
		ctx.parsePastCurrentEndTag(null, "adapter");
		return instance3;
	}

	public final void marshal(Object obj, IMarshallingContext ictx)
			throws JiBXException {
		MarshallingContext ctx = (MarshallingContext) ictx;
		Adapter instance1 = (Adapter) obj;
		ctx.startTagAttributes(0, "adapter");
		instance1.JiBX_cdt_config_marshalAttr_1_0(ctx);
		// The start tag must be closed for content after the attributes and before child content
		// is written, and endTag then closes the element in namespace index 0.
		ctx.closeStartContent();
		instance1.JiBX_cdt_config_marshal_1_0(ctx);
		ctx.endTag(0, "adapter");
	}

	public final boolean isExtension(int ext) {
		// Returns true for any extension index passed in.
		return true;
	}
}
