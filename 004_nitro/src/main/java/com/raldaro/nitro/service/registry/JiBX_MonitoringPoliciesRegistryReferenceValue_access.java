package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesRegistryReferenceValue_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matched by the unqualified registry-reference-value element name.
		return ictx.isAt(null, "registry-reference-value");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		RegistryReferenceValue newobj;
		if (obj == null) {
			newobj = RegistryReferenceValue.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
		} else {
			newobj = (RegistryReferenceValue)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parseToStartTag(null, "registry-reference-value");
		
		// unmarshal attributes
		newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "registry-reference-value");
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "registry-reference-value");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		RegistryReferenceValue inst = (RegistryReferenceValue)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTagAttributes(0, "registry-reference-value");
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartEmpty();
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Only indexes 119 and 118 are accepted as extensions.
		switch (index) {
			case 119:
			case 118:
				return true;
			default:
				return false;
		}
	}
}
