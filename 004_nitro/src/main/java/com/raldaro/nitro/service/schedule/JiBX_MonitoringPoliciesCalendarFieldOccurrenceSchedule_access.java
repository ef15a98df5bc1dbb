/*
 * Maps a CalendarFieldOccurrenceSchedule to and from an element named
 * calendar-field-occurence-schedule, spelled exactly so in the isPresent check, in both parse
 * directions and in marshal. unmarshal fills a given or new schedule through its _2_0 methods:
 * attributes while positioned on the start tag, then the body, then past the end tag. marshal
 * mirrors those steps with closeStartContent between attributes and body. XML that uses any other
 * spelling of the element name is not recognized by isPresent.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarFieldOccurrenceSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarFieldOccurrenceSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-field-occurence-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			// No existing object was given, so a new one comes from the _2_0 factory before any
			// parsing starts.
			obj = CalendarFieldOccurrenceSchedule.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext)ictx);
		}

		CalendarFieldOccurrenceSchedule schedule = (CalendarFieldOccurrenceSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-field-occurence-schedule");
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-field-occurence-schedule");
		// Parses the element's body and returns the schedule that the end-tag step and the caller
		// receive.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshal_2_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-field-occurence-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarFieldOccurrenceSchedule schedule = (CalendarFieldOccurrenceSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-field-occurence-schedule");
		// Must run between startTagAttributes and closeStartContent, the only window in which
		// attributes can be written.
		schedule.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_2_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).endTag(0, "calendar-field-occurence-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 84 and 66.
		return infactoryIndex-84==0 || infactoryIndex-66==0;
	}

}
