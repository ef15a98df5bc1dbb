package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPasswordValue_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Presence is decided by the element name alone, with no namespace.
		return ictx.isAt(null, "password-value");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		PasswordValue newobj;
		// A null obj means a new instance is built; otherwise the caller's object is filled in
		// place.
		if (obj == null) {
			newobj = PasswordValue.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
		} else {
			newobj = (PasswordValue)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parsePastStartTag(null, "password-value");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "password-value");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		PasswordValue inst = (PasswordValue)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTag(0, "password-value");
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "password-value");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Only class indexes 121 and 118 count as extensions of this mapping; any other index is
		// refused.
		switch (index) {
			case 121:
			case 118:
				return true;
			default:
				return false;
		}
	}
}
