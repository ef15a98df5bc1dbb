package com.raldaro.nitro.service.registry;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Abstract mapping: it has no element of its own and hands work to the concrete mappings
 * registered at indexes 115 and 116.
 */
public class JiBX_MonitoringPoliciesRegistryValue_access  implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
	
	// object presence test
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
	{
		IUnmarshaller iter;
		// Present if either concrete mapping at 115 or 116 sees its element; 115 is checked first.
		if ((iter = ictx.getUnmarshaller(115)).isPresent(ictx) || (iter = ictx.getUnmarshaller(116)).isPresent(ictx)) {
			return true;
		} else {
			return false;
		}
	}
	
	// begin unmarshalling method
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
	{
		// test for abstract mapping object
		if (obj == null) {
			
			// select direct mapping for given type
			IUnmarshaller iter;
			// iter keeps whichever unmarshaller matched first, so a match at 115 means 116 is
			// never tried.
			if ((iter = ictx.getUnmarshaller(115)).isPresent(ictx) || (iter = ictx.getUnmarshaller(116)).isPresent(ictx)) {
				return iter.unmarshal(null, ictx);
			} else {
				
				// throw exception to prevent null return
				throw new JiBXException("Element " + ((UnmarshallingContext)ictx).currentNameString() + 
					" has no mapping that extends com.raldaro.nitro.service.registry.RegistryValue");
			}
		} else {
			
			// handle non-abstract mapping class
			RegistryValue newobj = (RegistryValue)obj;
			
			// unmarshal attributes
			newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ictx);
			
			// unmarshal object content
			return newobj.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext)ictx);
		}
	}
	
	// marshalling method for class mapped as element and outside extension
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		// Writes only attributes and content; the caller must already have opened the enclosing
		// element.
		RegistryValue inst = (RegistryValue)obj;
		
		// marshal attributes
		inst.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ictx);
		
		// marshal object content
		inst.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext)ictx);
	}
	
	// extension test for given class index
	public final boolean isExtension(int index)
	{
		return true;
	}
	
	// marshalling method for class mapped as abstract element
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		
		// find concrete mapping for given class
		IMarshaller iter = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(),
			obj.getClass().getName());
		// The concrete marshaller must report index 114 as an extension, as the topology-object
		// and topology-type mappings do; otherwise marshalling fails.
		if (iter.isExtension(114)) {
			iter.marshal(obj, ictx);
		} else {
			
			// throw exception
			throw new JiBXException("Mapping for type " + obj.getClass().getName() +
				" must extend abstract mapping for type com.raldaro.nitro.service.registry.RegistryValue");
		}
	}
}
