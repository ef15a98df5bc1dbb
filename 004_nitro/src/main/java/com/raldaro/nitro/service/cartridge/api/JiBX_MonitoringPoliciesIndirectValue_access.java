/*
 * Handles the abstract mapping for IndirectValue during JiBX binding. Three concrete candidates at
 * indexes 119, 120 and 121 are checked when reading, and the first that recognises the element
 * builds the object. Writing routes each object to its own marshaller after confirming that
 * marshaller extends index 118.
 */
package com.raldaro.nitro.service.cartridge.api;

public class JiBX_MonitoringPoliciesIndirectValue_access
    implements org.jibx.runtime.IUnmarshaller, org.jibx.runtime.IMarshaller, org.jibx.runtime.IAbstractMarshaller {

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        // Present if any one of the three candidate unmarshallers recognises the current element.
        if (!ictx.getUnmarshaller(119).isPresent(ictx) && !ictx.getUnmarshaller(120).isPresent(ictx) &&
            !ictx.getUnmarshaller(121).isPresent(ictx)) return false;
        return true;
    }

    public final Object unmarshal(Object object, org.jibx.runtime.IUnmarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        // Candidates are tried in the fixed order 119, 120, 121. For an element that only 121
        // accepts, the first two checks fail and 121 builds the object. If none of them match, a
        // JiBXException naming the element is thrown.
        if (object == null) {
            org.jibx.runtime.IUnmarshaller ixs = ictx.getUnmarshaller(119);
            if (ixs.isPresent(ictx)) {
                return ixs.unmarshal(null, ictx);
            } else {
            ixs = ictx.getUnmarshaller(120);
            if (ixs.isPresent(ictx)) {
                return ixs.unmarshal(null, ictx);
            } else {
            ixs = ictx.getUnmarshaller(121);
            if (ixs.isPresent(ictx)) {
                return ixs.unmarshal(null, ictx);
            } else {
                throw new org.jibx.runtime.JiBXException("Element "+((org.jibx.runtime.impl.UnmarshallingContext)ictx).currentNameString()+
                    " has no mapping that extends com.raldaro.nitro.service.registry.IndirectValue");
            }}}
        }
        // An existing object is cast and returned unchanged, so a non-IndirectValue argument fails
        // with ClassCastException.
        return (com.raldaro.nitro.service.registry.IndirectValue)object;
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
     * child marshaller; if that child does not extend index 118, a JiBXException naming the type
     * is thrown.
     */
    public final void baseMarshal(Object ob, org.jibx.runtime.IMarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        org.jibx.runtime.IMarshaller child =
            ictx.getMarshaller(((org.jibx.runtime.IMarshallable)ob).JiBX_getIndex(),ob.getClass().getName());
        if (child.isExtension(118)) {
            child.marshal(ob, ictx);
        } else {
            throw new org.jibx.runtime.JiBXException("Mapping for type "+ob.getClass().getName()+
                " must extend abstract mapping for type com.raldaro.nitro.service.registry.IndirectValue");
        }
    }
}
