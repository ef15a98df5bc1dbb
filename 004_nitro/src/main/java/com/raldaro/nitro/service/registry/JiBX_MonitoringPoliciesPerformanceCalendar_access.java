package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPerformanceCalendar_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matches only the unqualified performance-calendar element.
		return ictx.isAt(null, "performance-calendar");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		PerformanceCalendar newobj;
		if (obj == null) {
			newobj = PerformanceCalendar.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
		} else {
			newobj = (PerformanceCalendar)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parseToStartTag(null, "performance-calendar");
		
		// unmarshal attributes
		newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "performance-calendar");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "performance-calendar");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		PerformanceCalendar inst = (PerformanceCalendar)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTagAttributes(0, "performance-calendar");
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "performance-calendar");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Returns true for every index, so any class index is taken as an extension here.
		return true;
	}
}
