/*
 * Stands for the abstract StorageDestination mapping at index 4 and dispatches to the concrete
 * destination mappings at indexes 5 to 8: default, filesystem, database and tablespace. When
 * reading, it picks the first of those whose element is at the current position. When writing,
 * baseMarshal finds the object's own marshaller and checks that it extends index 4 before
 * delegating; marshal itself writes nothing.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configStorageDestination_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller,
            org.jibx.runtime.IAbstractMarshaller {
    public JiBX_storage_configStorageDestination_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        // True when any of the unmarshallers at 5, 6, 7 or 8 reports its element at the current
        // position.
        return ictx.getUnmarshaller(5).isPresent(ictx) || ictx.getUnmarshaller(6).isPresent(ictx)
                || ictx.getUnmarshaller(7).isPresent(ictx) || ictx.getUnmarshaller(8).isPresent(ictx);
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        org.jibx.runtime.IUnmarshaller um = null;
        // With obj null, the checks run in order 5, 6, 7, 8, and um keeps the first that matches.
        // For example, at a filesystem element, index 5 fails, um becomes index 6, and its
        // unmarshal builds a FilesystemStorageDestinationImpl.
        if (obj == null
                && ((um = ictx.getUnmarshaller(5)).isPresent(ictx)
                        || (um = ictx.getUnmarshaller(6)).isPresent(ictx)
                        || (um = ictx.getUnmarshaller(7)).isPresent(ictx) || (um = ictx.getUnmarshaller(8)).isPresent(ictx))) {
            return um.unmarshal(null, ictx);
        }
        // A supplied obj is returned as is without reading input. A null obj with no matching
        // element fails, naming the current element.
        if (obj != null) {
            return (com.raldaro.nitro.service.persistence.obs.config.StorageDestination) obj;
        } else {
            throw new org.jibx.runtime.JiBXException("Element "
                    + ((org.jibx.runtime.impl.UnmarshallingContext) ictx).currentNameString()
                    + " has no mapping that extends com.raldaro.nitro.service.persistence.obs.config.StorageDestination");
        }
    }

    /**
     * Writes nothing; output for this abstract mapping goes through baseMarshal.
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
        // Index 4 is StorageDestination. A filesystem or tablespace object passes because its
        // access class answers true for 4.
        if (mar.isExtension(4)) {
            mar.marshal(obj, ictx);
        } else {
            throw new org.jibx.runtime.JiBXException("Mapping for type " + obj.getClass().getName()
                    + " must extend abstract mapping for type com.raldaro.nitro.service.persistence.obs.config.StorageDestination");
        }
    }
}
