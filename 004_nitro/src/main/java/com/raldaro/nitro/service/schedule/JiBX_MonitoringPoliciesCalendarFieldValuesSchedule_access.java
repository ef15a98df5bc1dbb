/*
 * Serializes a CalendarFieldValuesSchedule as a calendar-field-values-schedule element and reads
 * it back. The read path makes or reuses a schedule, then walks the XML in order: attributes on
 * the start tag through unmarshalAttr_3_0, the body through unmarshal_3_0, and then past the end
 * tag. The write path calls the matching _3_0 marshal methods in the same order, opening the
 * element for content after the attributes. The element name string is repeated in every step and
 * must stay identical across them.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCalendarFieldValuesSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesCalendarFieldValuesSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "calendar-field-values-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			// Creates the target only when the caller passed null; otherwise the given object is
			// cast and filled in place.
			obj = CalendarFieldValuesSchedule.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ictx);
		}

		CalendarFieldValuesSchedule schedule = (CalendarFieldValuesSchedule)obj;
		((UnmarshallingContext)ictx).parseToStartTag(null, "calendar-field-values-schedule");
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "calendar-field-values-schedule");
		// Reads the nested content after the start tag, leaving the parser on this element's end
		// tag for the next step.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "calendar-field-values-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		CalendarFieldValuesSchedule schedule = (CalendarFieldValuesSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "calendar-field-values-schedule");
		// Writes attributes while the start tag is still open; the body follows once
		// closeStartContent has run.
		schedule.JiBX_MonitoringPolicies_marshalAttr_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).endTag(0, "calendar-field-values-schedule");
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 85 and 66.
		return infactoryIndex-85==0 || infactoryIndex-66==0;
	}

}
