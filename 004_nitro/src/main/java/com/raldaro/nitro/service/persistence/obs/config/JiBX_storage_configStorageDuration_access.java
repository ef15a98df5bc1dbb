/*
 * Stands for the abstract StorageDuration mapping at index 2, with a single concrete mapping at
 * index 3, the StorageDurationImpl slot in the factory's class table. Reading delegates to
 * unmarshaller 3 when obj is null, returns a supplied obj untouched, and otherwise fails. Writing
 * goes through baseMarshal, which requires the object's own marshaller to extend index 2; marshal
 * writes nothing.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configStorageDuration_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller,
            org.jibx.runtime.IAbstractMarshaller {
    public JiBX_storage_configStorageDuration_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        // Presence is decided entirely by the index 3 unmarshaller.
        return ictx.getUnmarshaller(3).isPresent(ictx);
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        org.jibx.runtime.IUnmarshaller um = null;
        // Only a null obj triggers delegation. The result then comes from the index 3
        // unmarshaller's unmarshal with a null target.
        if (obj == null && ((um = ictx.getUnmarshaller(3)).isPresent(ictx))) {
            return um.unmarshal(null, ictx);
        }
        // A given object is returned without consuming input. With none and no matching element,
        // an exception names the current element.
        if (obj != null) {
            return (com.raldaro.nitro.service.persistence.obs.config.StorageDuration) obj;
        } else {
            throw new org.jibx.runtime.JiBXException("Element "
                    + ((org.jibx.runtime.impl.UnmarshallingContext) ictx).currentNameString()
                    + " has no mapping that extends com.raldaro.nitro.service.persistence.obs.config.StorageDuration");
        }
    }

    /**
     * Writes nothing; output for this mapping goes through baseMarshal.
     */
    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
    }

    public final boolean isExtension(int index) {
        return true;
    }

    public final void baseMarshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        // Looks up the marshaller by the object's own mapping index and class name, so obj must
        // implement IMarshallable.
        org.jibx.runtime.IMarshaller mar = ictx.getMarshaller(((org.jibx.runtime.IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // Index 2 is StorageDuration in the factory's class table. Any marshaller whose
        // isExtension(2) is false causes an exception instead of output.
        if (mar.isExtension(2)) {
            mar.marshal(obj, ictx);
        } else {
            throw new org.jibx.runtime.JiBXException("Mapping for type " + obj.getClass().getName()
                    + " must extend abstract mapping for type com.raldaro.nitro.service.persistence.obs.config.StorageDuration");
        }
    }
}
