/*
 * Maps an OffsetSchedule to and from an "offset-schedule" element with attributes and a body.
 * Unmarshal reads the attributes on the start tag, moves into the body for the schedule to parse,
 * and then consumes the end tag. Marshal writes the same parts in the same order, attributes
 * before the start tag is closed.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesOffsetSchedule_access implements
		IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		// Lets a caller check whether the next element is an offset schedule without consuming it.
		return ctx.isAt((String) null, "offset-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// Without a given instance, the static factory provides a new one.
		if (obj == null) {
			obj = OffsetSchedule
					.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext) ctx);
		}

		OffsetSchedule schedule = (OffsetSchedule) obj;
		((UnmarshallingContext) ctx).parseToStartTag((String) null, "offset-schedule");
		// Runs before parsePastStartTag because the attributes belong to the start tag and are
		// only readable while it is current.
		schedule = schedule.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "offset-schedule");
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_2_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "offset-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		// ctx must be the concrete MarshallingContext; any other IMarshallingContext fails these
		// casts.
		OffsetSchedule schedule = (OffsetSchedule) obj;
		((MarshallingContext) ctx).startTagAttributes(0, "offset-schedule");
		// Writes the attributes into the tag opened by startTagAttributes, before
		// closeStartContent seals it.
		schedule.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).closeStartContent();
		schedule.JiBX_MonitoringPolicies_marshal_2_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "offset-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 90 or 66; for example 90 gives 0 and returns true, while 91 gives 1 and 25
		// and returns false.
		return mapped - 90 == 0 || mapped - 66 == 0;
	}
}
