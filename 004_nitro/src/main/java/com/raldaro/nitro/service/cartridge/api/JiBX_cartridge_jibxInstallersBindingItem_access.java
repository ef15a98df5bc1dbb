package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Reads and writes InstallersBindingItem as an attribute-only "file" element. Other mappings also
 * use the name "file".
 */
public class JiBX_cartridge_jibxInstallersBindingItem_access implements IUnmarshaller,IMarshaller {
	/**
	 * Check if the mapping with the given index is an extension of this mapping. Interface method for JiBX marshalling access methods.
	 */
	public final boolean isExtension(int index) {
		switch (index) {
			// Indices 14 (InstallersBindingItem) and 9 (Item) are accepted. This pairing must
			// track the factory's m_classes order.
			case 14: /* intentional code fallthrough */
			case 9: {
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
		// This matches on the name alone, so it also returns true at any other "file" element,
		// such as one for CartFile or BindingItem.
		return ctx.isAt(null, "file");
	}
	/**
	 * Unmarshal value for JiBX extension. Interface method for JiBX unmarshalling access methods.
	 * @param obj existing object to be unmarshalled, or null to create one
	 * @param ctx unmarshalling context
	 * @return unmarshalled object
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
		if (obj == null) {
			obj = InstallersBindingItem.JiBX_cartridge_jibx_newinstance_2_0((UnmarshallingContext)ctx); /* create object */
		}
		InstallersBindingItem inst = (InstallersBindingItem)obj;
		UnmarshallingContext ictx = (UnmarshallingContext)ctx;
		// Attributes are read on the start tag before moving past it, the same sequence as
		// Identity.
		ictx.parseToStartTag(null, "file"); /* advance to proper start tag */
		inst = inst.JiBX_cartridge_jibx_unmarshalAttr_2_0(ictx); /* pass to attribute unmarshalling method */
		ictx.parsePastStartTag(null, "file");
		ictx.parsePastCurrentEndTag(null, "file");
		return inst;
	}
	/**
	 * Marshal value for JiBX extension. Interface method for JiBX marshalling access methods.
	 * @param obj object to be marshalled
	 * @param ctx output marshalling context
	 */
	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
		InstallersBindingItem inst = (InstallersBindingItem)obj;
		MarshallingContext ictx = (MarshallingContext)ctx;
		ictx.startTagAttributes(0, "file"); /* start tag, initialize attributes */
		inst.JiBX_cartridge_jibx_marshalAttr_2_0(ictx); /* call attribute marshaller */
		// Output is always an empty "file" element with no children.
		ictx.closeStartEmpty();
	}
}
