/*
 * Reads and writes a SimpleRecurrenceSchedule as a "simple-recurrence-schedule" element with
 * attributes and a body. Unmarshal goes to the start tag, reads the attributes, steps inside,
 * parses the body through the schedule, and consumes the end tag. Marshal produces the same
 * structure, so the attribute methods and body methods of the schedule are always used together.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSimpleRecurrenceSchedule_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// True only when the parser is positioned on this element's start tag.
		return ctx.isAt((String) null, "simple-recurrence-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// A caller-supplied object is reused; otherwise the static factory builds a fresh one.
		if (obj == null) {
			obj = SimpleRecurrenceSchedule
					.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext) ctx);
		}

		SimpleRecurrenceSchedule schedule = (SimpleRecurrenceSchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "simple-recurrence-schedule");
		// Attributes have to be read here because they can no longer be reached after
		// parsePastStartTag.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_3_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "simple-recurrence-schedule");
		// The result of this body call is what unmarshal returns.
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "simple-recurrence-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		SimpleRecurrenceSchedule schedule = (SimpleRecurrenceSchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "simple-recurrence-schedule");
		// Goes between startTagAttributes and closeStartContent, the only point where the open
		// start tag accepts attributes.
		schedule.JiBX_MonitoringPolicies_marshalAttr_3_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "simple-recurrence-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 69 or 66; for example 69 - 69 = 0 returns true.
		return mapped - 69 == 0 || mapped - 66 == 0;
	}
}
