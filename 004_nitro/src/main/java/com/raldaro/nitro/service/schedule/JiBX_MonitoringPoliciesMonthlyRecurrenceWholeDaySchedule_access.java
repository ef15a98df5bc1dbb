/*
 * Maps a MonthlyRecurrenceWholeDaySchedule to and from a "monthly-recurrence-whole-day-schedule"
 * element. The element's attributes and its body are handled by separate methods on the schedule.
 * Unmarshal reads the attributes while the parser is on the start tag and then the body before
 * consuming the end tag. Marshal writes the attributes into the open start tag, closes it for
 * content, writes the body, and ends the element.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesMonthlyRecurrenceWholeDaySchedule_access
		implements IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// Only looks at the current start tag; it does not move the parser.
		return ctx.isAt((String) null, "monthly-recurrence-whole-day-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// If the caller passes an existing object it is filled in place; otherwise the static
		// factory creates one.
		if (obj == null) {
			obj = MonthlyRecurrenceWholeDaySchedule
					.JiBX_MonitoringPolicies_newinstance_4_0((UnmarshallingContext) ctx);
		}

		MonthlyRecurrenceWholeDaySchedule schedule = (MonthlyRecurrenceWholeDaySchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "monthly-recurrence-whole-day-schedule");
		// Attributes are taken here, before parsePastStartTag, because they can only be read while
		// the start tag is current.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null,
				"monthly-recurrence-whole-day-schedule");
		// The object this body call returns becomes the result of unmarshal.
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null,
				"monthly-recurrence-whole-day-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		MonthlyRecurrenceWholeDaySchedule schedule = (MonthlyRecurrenceWholeDaySchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "monthly-recurrence-whole-day-schedule");
		// Attributes are written while the start tag is still open, and closeStartContent then
		// allows child content.
		schedule.JiBX_MonitoringPolicies_marshalAttr_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "monthly-recurrence-whole-day-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 80 or 77; 77 is also accepted by the daily whole-day handler.
		return mapped - 80 == 0 || mapped - 77 == 0;
	}
}
