/*
 * Reads and writes a CalendarTimePeriodSchedule as a calendar-time-period-schedule element that
 * carries attributes but no content. unmarshal creates or reuses a schedule, reads its attributes
 * through the _3_0 method, and then expects the end tag directly after the start tag. marshal
 * writes the same attributes and closes the tag as self-closing, so the two directions agree on an
 * element without a body.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarTimePeriodSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarTimePeriodSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-time-period-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			// A new schedule is made only when the caller passes null.
			obj = CalendarTimePeriodSchedule.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ictx);
		}

		CalendarTimePeriodSchedule schedule = (CalendarTimePeriodSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-time-period-schedule");
		// The attributes hold all of this schedule's XML state, because no content reader is
		// called before the end tag is consumed.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-time-period-schedule");
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-time-period-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarTimePeriodSchedule schedule = (CalendarTimePeriodSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-time-period-schedule");
		// Attributes are written while the start tag is open; closeStartEmpty then ends the
		// element with no body, matching the read side.
		schedule.JiBX_MonitoringPolicies_marshalAttr_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartEmpty();
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 70 and 66.
		return infactoryIndex-70==0 || infactoryIndex-66==0;
	}

}
