/*
 * Reads and writes a Binding object as a "cdt-config" element that carries only attributes.
 * Unmarshalling reads the attributes, then steps past the start tag and straight past the end tag,
 * so no child content is read. Marshalling writes the attributes and closes the element as empty.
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
public class JiBX_cdt_configBinding_access implements IUnmarshaller, IMarshaller {

	/**
	 * Constructor.
	 */
	public JiBX_cdt_configBinding_access() {
	}

	public final boolean isPresent(IUnmarshallingContext ictx)
			throws JiBXException {
		return (ictx.isAt(null, "cdt-config"));
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
			throws JiBXException {
		UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		if (obj == null) {
			// A null target gets a new Binding from the class's factory method; otherwise the
			// given one is filled.
			obj = Binding.JiBX_cdt_config_newinstance_1_0(ctx);
		}
		Binding instance1 = (Binding) obj;
		ctx.parseToStartTag(null, "cdt-config");
		Binding instance2 = instance1
				.JiBX_cdt_config_unmarshalAttr_1_0(ctx);
		ctx.parsePastStartTag(null, "cdt-config");
		// There is no content step between the start and end tags, unlike the Adapter handler.
		ctx.parsePastCurrentEndTag(null, "cdt-config");
		return instance2;
	}

	public final void marshal(Object obj, IMarshallingContext ictx)
			throws JiBXException {
		MarshallingContext ctx = (MarshallingContext) ictx;
		Binding instance1 = (Binding) obj;
		ctx.startTagAttributes(0, "cdt-config");
		instance1.JiBX_cdt_config_marshalAttr_1_0(ctx);
		// Ends the element right after its attributes, which matches the unmarshal side, where no
		// content is read.
		ctx.closeStartEmpty();
	}

	public final boolean isExtension(int ext) {
		// Returns true for every ext value.
		return true;
	}
}
