/*
 * Maps a CalendarBasedSchedule to and from a calendar-based-schedule element that has both
 * attributes and child content. Unmarshalling creates an instance when none is passed in, then
 * drives the schedule's own _3_0 methods in document order: attributes while on the start tag,
 * content after it, and finally the end tag. Marshalling mirrors that order, writing attributes
 * before the start tag closes and content before the end tag. The element name appears in every
 * step, so all of them must change together.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarBasedSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarBasedSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-based-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			obj = CalendarBasedSchedule.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ictx);
		}

		CalendarBasedSchedule schedule = (CalendarBasedSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-based-schedule");
		// The returned schedule is kept and used for the next step, so the chain works on whatever
		// object the attribute reader hands back.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-based-schedule");
		schedule = schedule.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-based-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarBasedSchedule schedule = (CalendarBasedSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-based-schedule");
		schedule.JiBX_MonitoringPolicies_marshalAttr_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).endTag(0, "calendar-based-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 82 and 66.
		return infactoryIndex-82==0 || infactoryIndex-66==0;
	}

}
