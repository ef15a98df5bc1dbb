/*
 * Binding accessor that reads and writes an ActionHandler as an action-handler element by calling
 * the handler's own JiBX methods in a fixed order. Unmarshalling creates a handler if none is
 * passed and positions at the start tag. It reads the attributes before moving past the tag, then
 * reads the child content and the end tag. Marshalling mirrors this: open the start tag, write the
 * attributes, close the start tag, write the children, end the tag.
 */
package com.raldaro.nitro.service.action;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class JiBX_MonitoringPoliciesActionHandler_access implements IUnmarshaller,
	IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "action-handler");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
		ActionHandler inst = obj == null ? com.raldaro.nitro.service.action.ActionHandler
			.JiBX_MonitoringPolicies_newinstance_1_0(
			(org.jibx.runtime.impl.UnmarshallingContext)
			ctx) : (com.raldaro.nitro.service.action.ActionHandler)obj;
		((org.jibx.runtime.impl.UnmarshallingContext)ctx).parseToStartTag(null,
			"action-handler");
		// Attributes are read while the parser still sits on the start tag, so this call must come
		// before parsePastStartTag.
		inst = inst.JiBX_MonitoringPolicies_unmarshalAttr_1_0(
			(org.jibx.runtime.impl.UnmarshallingContext)ctx);
		((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastStartTag(null,
			"action-handler");
		inst =
			inst.JiBX_MonitoringPolicies_unmarshal_1_0((org.jibx.runtime.impl.UnmarshallingContext)
			ctx);
		((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastCurrentEndTag(null,
			"action-handler");
		return inst;
	}

	public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
		org.jibx.runtime.impl.MarshallingContext ctx =
			(org.jibx.runtime.impl.MarshallingContext)mctx;
		ActionHandler inst = (ActionHandler)obj;
		ctx.startTagAttributes(0,
			"action-handler");
		inst.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
		// Closes the start tag, so every attribute must already be written by this point.
		ctx.closeStartContent();
		inst.JiBX_MonitoringPolicies_marshal_1_0(ctx);
		ctx.endTag(0,
			"action-handler");
	}

	public final boolean isExtension(int index) {
		return true;
	}
}
