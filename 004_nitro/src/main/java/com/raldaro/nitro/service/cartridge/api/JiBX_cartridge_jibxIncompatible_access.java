package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes Incompatible as an "incompatible" element whose data is in child content, not
 * attributes.
 */
public class JiBX_cartridge_jibxIncompatible_access implements IUnmarshaller,IMarshaller {
	/**
	 * Check if the mapping with the given index is an extension of this mapping. Interface method for JiBX marshalling access methods.
	 */
	public final boolean isExtension(int index) {
		// Mapping indices 3 (Incompatible itself) and 1 (Relationship) count as this mapping or
		// one it extends. Every other index returns false. These numbers are positions in the
		// factory's m_classes and must follow any reordering of it.
		switch (index) {
			case 3: /* intentional code fallthrough */
			case 1: {
				return true;
			}
			default: {
				return false;
			}
		}
	}
	/**
	 * Check presence of value for JiBX extension. Interface method for JiBX unmarshalling access methods.
	 * @param ctx unmarshalling context
	 */
	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "incompatible");
	}
	/**
	 * Unmarshal value for JiBX extension. Interface method for JiBX unmarshalling access methods.
	 * @param obj existing object to be unmarshalled, or null to create one
	 * @param ctx unmarshalling context
	 * @return unmarshalled object
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
		if (obj == null) {
			obj = Incompatible.JiBX_cartridge_jibx_newinstance_2_0((UnmarshallingContext)ctx); /* create object */
		}
		Incompatible inst = (Incompatible)obj;
		UnmarshallingContext ictx = (UnmarshallingContext)ctx;
		// Unlike Identity, no attribute pass runs here. The parser moves straight past the start
		// tag so the structure method can read the children.
		ictx.parsePastStartTag(null, "incompatible");
		inst = inst.JiBX_cartridge_jibx_unmarshal_2_0(ictx); /* unmarshal using structure method */
		// Requires the parser to be at the matching end tag after the children are read.
		ictx.parsePastCurrentEndTag(null, "incompatible");
		return inst;
	}
	/**
	 * Marshal value for JiBX extension. Interface method for JiBX marshalling access methods.
	 * @param obj object to be marshalled
	 * @param ctx output marshalling context
	 */
	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
		Incompatible inst = (Incompatible)obj;
		MarshallingContext ictx = (MarshallingContext)ctx;
		// Index 0 is the empty namespace in m_uris, so the element is written without a namespace.
		ictx.startTag(0, "incompatible");
		inst.JiBX_cartridge_jibx_marshal_2_0(ictx); /* call children marshaller */
		ictx.endTag(0, "incompatible");
	}
}
