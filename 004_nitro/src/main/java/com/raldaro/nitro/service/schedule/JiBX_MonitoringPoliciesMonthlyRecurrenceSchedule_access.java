/*
 * Converts a MonthlyRecurrenceSchedule to and from a "monthly-recurrence-schedule" element with
 * attributes and nested content. Unmarshal positions the parser on the start tag, takes the
 * attributes, moves into the body, lets the schedule parse it, and then consumes the end tag.
 * Marshal mirrors those steps, and both directions depend on the schedule's attribute and body
 * methods being called in that order.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesMonthlyRecurrenceSchedule_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// True only at a start tag with this name, so a caller can choose this mapping before
		// reading anything.
		return ctx.isAt((String) null, "monthly-recurrence-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// When no target object is given, a new instance comes from the class's static factory.
		if (obj == null) {
			obj = MonthlyRecurrenceSchedule
					.JiBX_MonitoringPolicies_newinstance_4_0((UnmarshallingContext) ctx);
		}

		MonthlyRecurrenceSchedule schedule = (MonthlyRecurrenceSchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "monthly-recurrence-schedule");
		// Reads the attributes before parsePastStartTag, since stepping past the tag would lose
		// them.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "monthly-recurrence-schedule");
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_4_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "monthly-recurrence-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		// A non-MonthlyRecurrenceSchedule argument fails this cast with ClassCastException before
		// anything is written.
		MonthlyRecurrenceSchedule schedule = (MonthlyRecurrenceSchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "monthly-recurrence-schedule");
		// Must be called after startTagAttributes and before closeStartContent, because that is
		// when the start tag can still accept attributes.
		schedule.JiBX_MonitoringPolicies_marshalAttr_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_4_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "monthly-recurrence-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 74 or 66; for example 74 - 74 = 0 gives true and 75 gives false.
		return mapped - 74 == 0 || mapped - 66 == 0;
	}
}
