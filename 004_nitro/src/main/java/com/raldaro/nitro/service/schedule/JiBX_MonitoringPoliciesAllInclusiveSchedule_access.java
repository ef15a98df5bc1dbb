/*
 * Reads and writes an AllInclusiveSchedule as an empty all-inclusive-schedule element that holds
 * no data. isPresent tells a caller whether the parser is at that element. unmarshal then creates
 * an instance if none is given and skips the element, and marshal writes it back as a self-closing
 * tag.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesAllInclusiveSchedule_access implements IUnmarshaller, IMarshaller {

	
	public JiBX_MonitoringPoliciesAllInclusiveSchedule_access() {
		super();
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "all-inclusive-schedule");
	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		if(obj == null) {
			obj = AllInclusiveSchedule.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext)ictx);
		}

		AllInclusiveSchedule schedule = (AllInclusiveSchedule)obj;
		((UnmarshallingContext)ictx).parsePastElement(null, "all-inclusive-schedule");
		return schedule;
	}

	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
			// The cast throws ClassCastException for any other type; the schedule is not otherwise
			// used because the element carries no fields.
			AllInclusiveSchedule schedule = (AllInclusiveSchedule)obj;
		((MarshallingContext)ictx).startTagAttributes(0, "all-inclusive-schedule").closeStartEmpty();
	}

	public final boolean isExtension(int infactoryIndex)
	{
		// Matches exactly two indices, 88 and 66; every other index returns false.
		return infactoryIndex-88==0 || infactoryIndex-66==0;
	}

}
