/*
 * Reads and writes a CalendarFieldIntervalSchedule as a calendar-field-interval-schedule element
 * with attributes and a body. Unmarshalling reuses a passed-in schedule or creates one through the
 * _3_0 factory, then reads attributes on the start tag, the body after it, and consumes the end
 * tag. Marshalling emits the same parts in the same order through the schedule's _3_0 marshal
 * methods, so what one side writes is what the other side expects.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarFieldIntervalSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarFieldIntervalSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-field-interval-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			// Reached when the caller has no existing object; the factory receives the concrete
			// context type, hence the cast.
			obj = CalendarFieldIntervalSchedule.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ictx);
		}

		CalendarFieldIntervalSchedule schedule = (CalendarFieldIntervalSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-field-interval-schedule");
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-field-interval-schedule");
		// Reads the element body; this runs after parsePastStartTag, so the parser is already
		// inside the element.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-field-interval-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarFieldIntervalSchedule schedule = (CalendarFieldIntervalSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-field-interval-schedule");
		// Attributes go out before closeStartContent, since an attribute cannot be added once the
		// start tag is closed.
		schedule.JiBX_MonitoringPolicies_marshalAttr_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).endTag(0, "calendar-field-interval-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 83 and 66.
		return infactoryIndex-83==0 || infactoryIndex-66==0;
	}

}
