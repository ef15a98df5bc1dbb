package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTopologyTypeRegistryValue_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matched by the unqualified topology-type-registry-value element; the abstract
		// registry-value mapping checks this one first.
		return ictx.isAt(null, "topology-type-registry-value");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		TopologyTypeRegistryValue newobj;
		if (obj == null) {
			// Created through the _2_0 factory, matching the _2_0 attribute and content methods
			// below.
			newobj = TopologyTypeRegistryValue.JiBX_MonitoringPolicies_newinstance_2_0((UnmarshallingContext)ictx);
		} else {
			newobj = (TopologyTypeRegistryValue)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parseToStartTag(null, "topology-type-registry-value");
		
		// unmarshal attributes
		newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_2_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "topology-type-registry-value");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_2_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "topology-type-registry-value");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		TopologyTypeRegistryValue inst = (TopologyTypeRegistryValue)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTagAttributes(0, "topology-type-registry-value");
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_2_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_2_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "topology-type-registry-value");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Listing 114 is what lets the abstract registry-value mapping marshal this type; 115 is
		// its own index.
		switch (index) {
			case 115:
			case 114:
				return true;
			default:
				return false;
		}
	}
}
