package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTopologyObjectRegistryValue_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matches the unqualified topology-object-registry-value element; the abstract
		// registry-value mapping also probes this check.
		return ictx.isAt(null, "topology-object-registry-value");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		TopologyObjectRegistryValue newobj;
		if (obj == null) {
			// Uses the _2_0 hooks, a different binding set from the _1_0 methods the other
			// mappings call.
			newobj = TopologyObjectRegistryValue.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext)ictx);
		} else {
			newobj = (TopologyObjectRegistryValue)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parseToStartTag(null, "topology-object-registry-value");
		
		// unmarshal attributes
		newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "topology-object-registry-value");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_2_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "topology-object-registry-value");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		TopologyObjectRegistryValue inst = (TopologyObjectRegistryValue)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTagAttributes(0, "topology-object-registry-value");
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_2_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "topology-object-registry-value");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Reporting 114 lets the abstract registry-value baseMarshal accept this class; 116 is its
		// own index.
		switch (index) {
			case 116:
			case 114:
				return true;
			default:
				return false;
		}
	}
}
