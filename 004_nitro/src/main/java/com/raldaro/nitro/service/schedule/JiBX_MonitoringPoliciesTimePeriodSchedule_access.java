/*
 * Maps a TimePeriodSchedule to and from an empty "time-period-schedule" element that holds its
 * data only in attributes. Unmarshal reads those attributes on the start tag and then consumes
 * both tags without reading any body. Marshal writes the attributes into the start tag and closes
 * it as a self-closing tag.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTimePeriodSchedule_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// Checks the element name at the current start tag without consuming it.
		return ctx.isAt((String) null, "time-period-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// A null argument gets a new instance from the static factory.
		if (obj == null) {
			obj = TimePeriodSchedule
					.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext) ctx);
		}

		TimePeriodSchedule schedule = (TimePeriodSchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "time-period-schedule");
		// The schedule returned by this attribute read is the result of unmarshal.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "time-period-schedule");
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "time-period-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		TimePeriodSchedule schedule = (TimePeriodSchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "time-period-schedule");
		schedule.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartEmpty();
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 68 or 66; for example 68 - 68 = 0 returns true.
		return mapped - 68 == 0 || mapped - 66 == 0;
	}
}
