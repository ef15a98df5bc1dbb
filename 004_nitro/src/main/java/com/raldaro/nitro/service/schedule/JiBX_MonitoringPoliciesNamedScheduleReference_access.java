/*
 * Converts a NamedScheduleReference to and from an empty "named-schedule-reference" element whose
 * data is held only in attributes. Unmarshal reads the attributes on the start tag and then
 * consumes the start and end tags without reading any body. Marshal opens the tag, writes the
 * attributes, and closes it as a self-closing tag, so no endTag call is needed.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesNamedScheduleReference_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// True only when the parser sits at this element's start tag.
		return ctx.isAt((String) null, "named-schedule-reference");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// A null argument gets a new instance from the static factory; otherwise the given object
		// receives the attributes.
		if (obj == null) {
			obj = NamedScheduleReference
					.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext) ctx);
		}

		NamedScheduleReference reference = (NamedScheduleReference) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "named-schedule-reference");
		// The returned reference, not the original argument, is what unmarshal hands back.
		reference = reference.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "named-schedule-reference");
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "named-schedule-reference");
		return reference;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		NamedScheduleReference reference = (NamedScheduleReference) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "named-schedule-reference");
		reference.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartEmpty();
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 89 or 66; for example 89 - 89 = 0 returns true.
		return mapped - 89 == 0 || mapped - 66 == 0;
	}
}
