/*
 * Reads and writes BaseSecJaasLdapConfig for the XML binding runtime under an abstract mapping,
 * holding no state. For a new object, unmarshal hands off to the context's unmarshaller at slot
 * 26. For an existing object, and for every marshal call, the object's own binding methods do the
 * work. baseMarshal chooses the writer from the object's concrete class first.
 */
package com.raldaro.nitro.service.security.auth.base;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securityBaseSecJaasLdapConfig_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller
{
    
    
    public JiBX_securityBaseSecJaasLdapConfig_access() {
        super();
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        IUnmarshallingContext ctx = ictx;
        
        // isPresent mirrors the slot-26 unmarshaller exactly; the explicit false branch changes
        // nothing.
        if(!(ctx.getUnmarshaller(26).isPresent(ctx))) {
            return false;
        }
        return true;
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if(obj == null) {
            IUnmarshaller unmrsh = ictx.getUnmarshaller(26);
            // Reached only for a null target: if the slot-26 unmarshaller sees no match at the
            // current element, that element's name goes into the exception and no object is built.
            if(!unmrsh.isPresent(ictx)) {
                throw new JiBXException("Element " + ((UnmarshallingContext)ictx).currentNameString() +
                    " has no mapping that extends com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig");
            } else{
                return unmrsh.unmarshal(null, ictx);
            }
        } else{
            return ((BaseSecJaasLdapConfig)obj).JiBX_security_unmarshal_1_1((UnmarshallingContext)ictx);
        }
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // Casting to the runtime's MarshallingContext class means other IMarshallingContext
        // implementations fail before any output.
        MarshallingContext ctx = (MarshallingContext)ictx;
        
        ((BaseSecJaasLdapConfig)obj).JiBX_security_marshal_1_1(ctx);
    }
    
    public final boolean isExtension(int index) {
        return true;
    }
    
    public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        IMarshaller mrsh;
        
        // The lookup uses the object's own IMarshallable index together with its class name, so
        // obj must implement IMarshallable.
        mrsh = ictx.getMarshaller(((IMarshallable)obj).JiBX_getIndex(), obj.getClass().getName());
        if(mrsh.isExtension(27)) {
            mrsh.marshal(obj, ictx);
        } else{
            throw new JiBXException("Mapping for type " + obj.getClass()
                .getName() + " must extend abstract mapping for type com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig");
        }
    }
}
