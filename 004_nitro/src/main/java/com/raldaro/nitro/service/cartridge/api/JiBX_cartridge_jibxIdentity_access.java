package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes Identity (mapping index 0) as an empty "identity" element that carries only
 * attributes.
 */
public class JiBX_cartridge_jibxIdentity_access implements IUnmarshaller,IMarshaller {
	/**
	 * Check if the mapping with the given index is an extension of this mapping. Interface method for JiBX marshalling access methods.
	 */
	public final boolean isExtension(int index) {
		// Returns true for every index, so any mapping is treated as an extension of this one.
		return true;
	}
	/**
	 * Check presence of value for JiBX extension. Interface method for JiBX unmarshalling access methods.
	 * @param ctx unmarshalling context
	 */
	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "identity");
	}
	/**
	 * Unmarshal value for JiBX extension. Interface method for JiBX unmarshalling access methods.
	 * @param obj existing object to be unmarshalled, or null to create one
	 * @param ctx unmarshalling context
	 * @return unmarshalled object
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
		if (obj == null) {
			// The object is created through the class's own factory hook only when the caller
			// supplies none. Otherwise the caller's object is filled in place.
			obj = Identity.JiBX_cartridge_jibx_newinstance_1_0((UnmarshallingContext)ctx); /* create object */
		}
		Identity inst = (Identity)obj;
		UnmarshallingContext ictx = (UnmarshallingContext)ctx;
		// Attributes have to be read while the parser sits on the start tag, before
		// parsePastStartTag moves past it.
		ictx.parseToStartTag(null, "identity"); /* advance to proper start tag */
		inst = inst.JiBX_cartridge_jibx_unmarshalAttr_1_0(ictx); /* pass to attribute unmarshalling method */
		ictx.parsePastStartTag(null, "identity");
		// Any content before the end tag is not read into the object.
		ictx.parsePastCurrentEndTag(null, "identity");
		return inst;
	}
	/**
	 * Marshal value for JiBX extension. Interface method for JiBX marshalling access methods.
	 * @param obj object to be marshalled
	 * @param ctx output marshalling context
	 */
	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
		Identity inst = (Identity)obj;
		MarshallingContext ictx = (MarshallingContext)ctx;
		// Attributes must be written after startTagAttributes and before the tag is closed.
		ictx.startTagAttributes(0, "identity"); /* start tag, initialize attributes */
		inst.JiBX_cartridge_jibx_marshalAttr_1_0(ictx); /* call attribute marshaller */
		// Writes a self-closing tag, so an Identity never carries child content.
		ictx.closeStartEmpty();
	}
}
