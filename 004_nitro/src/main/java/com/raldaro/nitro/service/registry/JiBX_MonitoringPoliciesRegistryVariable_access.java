package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesRegistryVariable_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matches the unqualified registry-variable element.
		return ictx.isAt(null, "registry-variable");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		RegistryVariable newobj;
		if (obj == null) {
			newobj = RegistryVariable.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
		} else {
			newobj = (RegistryVariable)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parseToStartTag(null, "registry-variable");
		
		// unmarshal attributes
		newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ictx);
		((UnmarshallingContext)ictx).parsePastStartTag(null, "registry-variable");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "registry-variable");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		RegistryVariable inst = (RegistryVariable)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTagAttributes(0, "registry-variable");
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ictx);
		((MarshallingContext)ictx).closeStartContent();
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "registry-variable");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Every index counts as an extension of this mapping.
		return true;
	}
}
