/*
 * Converts a CalendarDayBeginEndTimeSchedule to and from a calendar-day-begin-end-time-schedule
 * element with attributes and nested content. isPresent lets a caller test the current element
 * before calling unmarshal. unmarshal fills a given or newly created schedule through its _2_0
 * methods in the order the XML is read: the start tag's attributes, then the body, then the end
 * tag. marshal writes in the same order, so the attribute and content methods on the schedule must
 * stay paired between the two directions.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarDayBeginEndTimeSchedule_access implements
		IUnmarshaller, IMarshaller
{

	public JiBX_MonitoringPoliciesCalendarDayBeginEndTimeSchedule_access()
	{
		super();
	}

	@Override
	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException
	{
		// Only compares the element name at the current position; it does not consume anything.
		return ctx.isAt(null, "calendar-day-begin-end-time-schedule");
	}

	@Override
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
			throws JiBXException
	{
		// A null target gets a fresh schedule from the _2_0 factory; a non-null one is filled in
		// place and must be a CalendarDayBeginEndTimeSchedule, or the cast below fails.
		if (obj == null)
		{
			obj = CalendarDayBeginEndTimeSchedule
					.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext) ictx);
		}

		CalendarDayBeginEndTimeSchedule schedule = (CalendarDayBeginEndTimeSchedule) obj;
		((UnmarshallingContext) ictx).parseToStartTag(null, "calendar-day-begin-end-time-schedule");
		schedule = schedule
				.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext) ictx);
		((UnmarshallingContext) ictx).parsePastStartTag(null, "calendar-day-begin-end-time-schedule");
		// Content is read after the start tag is passed, so the schedule's content reader starts
		// inside the element.
		schedule = schedule
				.JiBX_MonitoringPolicies_unmarshal_2_0((UnmarshallingContext) ictx);
		((UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "calendar-day-begin-end-time-schedule");
		return schedule;
	}

	@Override
	public final void marshal(Object obj, IMarshallingContext ictx)
			throws JiBXException
	{
		CalendarDayBeginEndTimeSchedule schedule = (CalendarDayBeginEndTimeSchedule) obj;
		((MarshallingContext) ictx)
				.startTagAttributes(0, "calendar-day-begin-end-time-schedule");
		schedule.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext) ictx);
		((MarshallingContext) ictx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_2_0((MarshallingContext) ictx);
		((MarshallingContext) ictx).endTag(0, "calendar-day-begin-end-time-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 76 and 66.
		return infactoryIndex - 76 == 0 || infactoryIndex - 66 == 0;
	}

}
