package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesScriptValue_access  implements IUnmarshaller, IMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		// Matched by the unqualified script-value element name.
		return ictx.isAt(null, "script-value");
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// create object or cast to correct type based on context
		ScriptValue newobj;
		if (obj == null) {
			newobj = ScriptValue.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ictx);
		} else {
			newobj = (ScriptValue)obj;
		}
		
		// handle element unmarshalling
		((UnmarshallingContext)ictx).parsePastStartTag(null, "script-value");
		
		// unmarshal object content
		newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
		
		// end element unmarshalling
		((UnmarshallingContext)ictx).parsePastCurrentEndTag(null, "script-value");
		
		// return complete unmarshalled object
		return newobj;
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		ScriptValue inst = (ScriptValue)obj;
		
		// handle elements and/or text marshalling
		((MarshallingContext)ictx).startTag(0, "script-value");
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
		
		// end element marshalling
		((MarshallingContext)ictx).endTag(0, "script-value");
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		// Only indexes 120 and 118 are extensions here.
		switch (index) {
			case 120:
			case 118:
				return true;
			default:
				return false;
		}
	}
}
