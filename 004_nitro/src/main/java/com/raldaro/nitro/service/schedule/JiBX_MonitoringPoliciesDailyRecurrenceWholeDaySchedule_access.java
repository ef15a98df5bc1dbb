/*
 * Maps a DailyRecurrenceWholeDaySchedule to and from a "daily-recurrence-whole-day-schedule"
 * element that has attributes and a body. Both directions follow the same order: start tag,
 * attributes, body, end tag. Unmarshal reads the attributes before stepping past the start tag,
 * and marshal writes them before closing it.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesDailyRecurrenceWholeDaySchedule_access
		implements IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// Checks the current start tag without consuming it, so unmarshal can still parse the same
		// tag afterward.
		return ctx.isAt((String) null, "daily-recurrence-whole-day-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// Reuses a caller's instance when given one; a null argument gets a new instance from the
		// static factory.
		if (obj == null) {
			obj = DailyRecurrenceWholeDaySchedule
					.JiBX_MonitoringPolicies_newinstance_4_0((UnmarshallingContext) ctx);
		}

		// ctx must be the concrete UnmarshallingContext, because any other IUnmarshallingContext
		// fails these casts with ClassCastException.
		DailyRecurrenceWholeDaySchedule schedule = (DailyRecurrenceWholeDaySchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "daily-recurrence-whole-day-schedule");
		// This runs while the parser is on the start tag, because that is the only point where its
		// attributes can be read.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null,
				"daily-recurrence-whole-day-schedule");
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null,
				"daily-recurrence-whole-day-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		DailyRecurrenceWholeDaySchedule schedule = (DailyRecurrenceWholeDaySchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "daily-recurrence-whole-day-schedule");
		// Goes between startTagAttributes and closeStartContent, because attributes written after
		// the tag is closed would have no start tag to join.
		schedule.JiBX_MonitoringPolicies_marshalAttr_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "daily-recurrence-whole-day-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 78 or 77; 77 is also accepted by the monthly whole-day handler.
		return mapped - 78 == 0 || mapped - 77 == 0;
	}
}
