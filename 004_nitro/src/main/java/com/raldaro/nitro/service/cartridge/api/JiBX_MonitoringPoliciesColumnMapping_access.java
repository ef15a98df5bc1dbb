/*
 * Handles the abstract mapping for ColumnMapping during JiBX binding. Reading delegates to the
 * unmarshaller at index 112, the only candidate checked. Writing routes each object to its own
 * marshaller after confirming that marshaller extends index 111.
 */
package com.raldaro.nitro.service.cartridge.api;

public class JiBX_MonitoringPoliciesColumnMapping_access
    implements org.jibx.runtime.IUnmarshaller, org.jibx.runtime.IMarshaller, org.jibx.runtime.IAbstractMarshaller {

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        // Present only when the index 112 unmarshaller recognises the current element.
        if (!ictx.getUnmarshaller(112).isPresent(ictx)) return false;
        return true;
    }

    /**
     * With an existing object there is nothing to read, so it is cast and returned as is, and a
     * non-ColumnMapping argument fails with ClassCastException. With null, the current element
     * must match the index 112 unmarshaller, or binding stops with a JiBXException that names the
     * element.
     */
    public final Object unmarshal(Object object, org.jibx.runtime.IUnmarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        if (object == null) {
            org.jibx.runtime.IUnmarshaller ixs = ictx.getUnmarshaller(112);
            if (ixs.isPresent(ictx)) {
                return ixs.unmarshal(null, ictx);
            } else {
                throw new org.jibx.runtime.JiBXException("Element "+((org.jibx.runtime.impl.UnmarshallingContext)ictx).currentNameString()+
                    " has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping");
            }
        }
        return (com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping)object;
    }

    public final void marshal(Object ob, org.jibx.runtime.IMarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        //  method in abstract parent does not support marshalling
    }

    /**
     * Answers true for every index.
     */
    public final boolean isExtension(int index) {
        return true;
    }

    /**
     * The object must implement IMarshallable, because its own index and class name select the
     * child marshaller; if that child does not extend index 111, a JiBXException naming the type
     * is thrown.
     */
    public final void baseMarshal(Object ob, org.jibx.runtime.IMarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        org.jibx.runtime.IMarshaller child =
            ictx.getMarshaller(((org.jibx.runtime.IMarshallable)ob).JiBX_getIndex(),ob.getClass().getName());
        if (child.isExtension(111)) {
            child.marshal(ob, ictx);
        } else {
            throw new org.jibx.runtime.JiBXException("Mapping for type "+ob.getClass().getName()+
                " must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping");
        }
    }
}
