package com.raldaro.nitro.service.sl.jibx;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX handler that reads and writes a FoglightConfiguration as a foglight-config element with no
 * namespace. unmarshal finds the start tag, fills attributes, moves past the start tag, reads the
 * items and consumes the end tag. marshal writes the start tag, the attributes, the content and
 * the end tag, all inside the namespaces pushed for the binding factory.
 */
public class JiBX_MonitoringPoliciesFoglightConfiguration_access implements
		IUnmarshaller, IMarshaller {

	@Override
	public final boolean isPresent(final IUnmarshallingContext ctx)
			throws JiBXException {
		// Tells the framework whether the parser currently sits on a foglight-config element, so
		// an optional element can be skipped.
		return ctx.isAt(null, "foglight-config");
	}

	@Override
	public final Object unmarshal(Object obj, final IUnmarshallingContext ictx)
			throws JiBXException {
		final UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		FoglightConfiguration config;
		Object obj_tmp;
		// A null target means a fresh object is built; otherwise the caller's object is filled in
		// place. After that, both branches read the same tag and attributes.
		if (obj == null) {
			obj = FoglightConfiguration.JiBX_MonitoringPolicies_newinstance_1_0(
					null, ctx);
			config = (FoglightConfiguration) obj;
			ctx.parseToStartTag((String) null, "foglight-config");
			obj_tmp = FoglightConfiguration.JiBX_MonitoringPolicies_unmarshalAttr_1_0(config, ctx);
		} else {
			config = (FoglightConfiguration) obj;
			ctx.parseToStartTag((String) null, "foglight-config");
			obj_tmp = FoglightConfiguration.JiBX_MonitoringPolicies_unmarshalAttr_1_0(config, ctx);
		}
		// Attributes are read while the parser is at the start tag. Only then does the parser move
		// past it to the child content that the unmarshal helper consumes.
		ctx.parsePastStartTag((String) null, "foglight-config");
		obj_tmp = FoglightConfiguration.JiBX_MonitoringPolicies_unmarshal_1_0((FoglightConfiguration) obj_tmp, ctx);
		ctx.parsePastCurrentEndTag((String) null, "foglight-config");
		return obj_tmp;
	}

	@Override
	public final void marshal(final Object obj, final IMarshallingContext ictx)
			throws JiBXException {
		ictx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
		final MarshallingContext ctx = (MarshallingContext) ictx;
		FoglightConfiguration config = (FoglightConfiguration) obj;
		ctx.startTagAttributes(0, "foglight-config");
		FoglightConfiguration.JiBX_MonitoringPolicies_marshalAttr_1_0(config, ctx);
		// The start tag is closed only after the attributes are written, since attributes cannot
		// follow element content.
		ctx.closeStartContent();
		FoglightConfiguration.JiBX_MonitoringPolicies_marshal_1_0(config, ctx);
		ctx.endTag(0, "foglight-config");
		// Namespaces are popped to balance the push at the start of marshal.
		ictx.popNamespaces();
	}

	@Override
	public final boolean isExtension(final String mapped) {
		boolean ret = false;
		// Only the exact class name counts as a match; subclasses or other names return false.
		if (mapped.equals("com.raldaro.nitro.service.sl.jibx.FoglightConfiguration")) {
			ret = true;
		}
		return ret;
	}

}
