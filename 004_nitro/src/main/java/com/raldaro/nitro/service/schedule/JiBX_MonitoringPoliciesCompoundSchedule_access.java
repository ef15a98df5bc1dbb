/*
 * Reads and writes a CompoundSchedule as a "compound-schedule" element that has no attributes,
 * leaving the element's body to the schedule's own JiBX methods. A caller can test the parser
 * position with isPresent before calling unmarshal, and unmarshal and marshal only wrap that body
 * between the start and end tags.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesCompoundSchedule_access implements IUnmarshaller,
		IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx)
			throws JiBXException {
		return ctx.isAt((String) null, "compound-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
			throws JiBXException {
		// A null obj means there is no instance to fill, so the class's static factory makes one;
		// otherwise the given object is filled in place.
		if (obj == null) {
			obj = CompoundSchedule
					.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext) ctx);
		}

		CompoundSchedule schedule = (CompoundSchedule) obj;
		((UnmarshallingContext) ctx).parsePastStartTag((String) null, "compound-schedule");
		// The caller receives the value returned by the body method, not the local variable.
		obj = schedule.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext) ctx);
		((UnmarshallingContext) ctx).parsePastCurrentEndTag((String) null, "compound-schedule");
		return obj;
	}

	public final void marshal(Object obj, IMarshallingContext ctx)
			throws JiBXException {
		CompoundSchedule schedule = (CompoundSchedule) obj;
		((MarshallingContext) ctx).startTag(0, "compound-schedule");
		schedule.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext) ctx);
		((MarshallingContext) ctx).endTag(0, "compound-schedule");
	}

	// true for the mapping indexes handled by this class
	public final boolean isExtension(int mapped) {
		// Matches only 86 or 66; for example 86 gives 86 - 86 = 0 and returns true, while 70 gives
		// -16 and 4 and returns false.
		return mapped - 86 == 0 || mapped - 66 == 0;
	}
}
