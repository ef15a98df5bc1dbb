/*
 * Maps a DailyRecurrenceSchedule to and from a "daily-recurrence-schedule" element that carries
 * both attributes and a body. Unmarshal reads the attributes while the parser still sits on the
 * start tag, then reads the body, then consumes the end tag. Marshal writes the same parts in the
 * same order, so the schedule's attribute and body methods always run as a pair, attributes first.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesDailyRecurrenceSchedule_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// True only when the parser is at this element's start tag, which lets a caller choose
		// this mapping before calling unmarshal.
		return ctx.isAt((String) null, "daily-recurrence-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// Without an instance from the caller, the static factory supplies a new one.
		if (obj == null) {
			obj = DailyRecurrenceSchedule
					.JiBX_MonitoringPolicies_newinstance_4_0((UnmarshallingContext) ctx);
		}

		DailyRecurrenceSchedule schedule = (DailyRecurrenceSchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "daily-recurrence-schedule");
		// Attributes belong to the start tag, so they must be read before parsePastStartTag moves
		// on; the schedule this call returns is the one the body step uses.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "daily-recurrence-schedule");
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "daily-recurrence-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		DailyRecurrenceSchedule schedule = (DailyRecurrenceSchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "daily-recurrence-schedule");
		schedule.JiBX_MonitoringPolicies_marshalAttr_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "daily-recurrence-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 72 or 66; for example 72 - 72 = 0 returns true.
		return mapped - 72 == 0 || mapped - 66 == 0;
	}
}
