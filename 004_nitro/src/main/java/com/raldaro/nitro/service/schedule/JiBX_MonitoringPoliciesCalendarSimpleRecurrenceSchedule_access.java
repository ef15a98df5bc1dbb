/*
 * Moves a CalendarSimpleRecurrenceSchedule between objects and a
 * calendar-simple-recurrence-schedule element that has attributes and child content. Unlike most
 * sibling mappers, it calls the schedule's _4_0 factory and methods. unmarshal reads the start
 * tag's attributes, steps inside, reads the content and consumes the end tag. marshal writes
 * attributes, closes the start tag for content, writes the content and emits the end tag,
 * mirroring the read order.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarSimpleRecurrenceSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarSimpleRecurrenceSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-simple-recurrence-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			// Uses the _4_0 factory to create the schedule when the caller supplies none.
			obj = CalendarSimpleRecurrenceSchedule.JiBX_MonitoringPolicies_newinstance_4_0((UnmarshallingContext)ictx);
		}

		CalendarSimpleRecurrenceSchedule schedule = (CalendarSimpleRecurrenceSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-simple-recurrence-schedule");
		// Runs while the parser is still on the start tag, which parseToStartTag ensured; reading
		// attributes after parsePastStartTag would be too late.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_4_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-simple-recurrence-schedule");
		schedule = schedule.JiBX_MonitoringPolicies_unmarshal_4_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-simple-recurrence-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarSimpleRecurrenceSchedule schedule = (CalendarSimpleRecurrenceSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-simple-recurrence-schedule");
		schedule.JiBX_MonitoringPolicies_marshalAttr_4_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		// Writes the body after closeStartContent and before endTag, so it nests inside this
		// element.
		schedule.JiBX_MonitoringPolicies_marshal_4_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).endTag(0, "calendar-simple-recurrence-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 71 and 66.
		return infactoryIndex-71==0 || infactoryIndex-66==0;
	}

}
