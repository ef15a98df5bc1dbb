/*
 * Reads and writes a FilesystemStorageDestinationImpl as an empty filesystem element whose data is
 * carried only in attributes. Unmarshalling reuses a passed object or creates one, reads its
 * attributes while positioned on the start tag, and then consumes both tags. Marshalling writes
 * the start tag, lets the object emit its attributes and closes the tag as empty. The
 * StorageDestination access class calls isPresent here to decide whether this reader handles the
 * current element.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configFilesystemStorageDestinationImpl_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller {
    public JiBX_storage_configFilesystemStorageDestinationImpl_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Compares only the current element name, with a null namespace, and consumes no input.
        return ctx.isAt(null, "filesystem");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl inst;
        // A null obj means a fresh instance from the class's own factory method. Otherwise the
        // caller's object is filled in place.
        if (obj == null) {
            inst = com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl.JiBX_storage_config_newinstance_2_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        } else {
            inst = (com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl) obj;
        }
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parseToStartTag(null, "filesystem");
        // Attributes can only be read here, after parseToStartTag and before parsePastStartTag,
        // while the parser still sits on the start tag. The returned instance replaces inst.
        inst = inst.JiBX_storage_config_unmarshalAttr_2_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastStartTag(null, "filesystem");
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "filesystem");
        return inst;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl inst = (com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl) obj;
        ((org.jibx.runtime.impl.MarshallingContext) ictx).startTagAttributes(0, "filesystem");
        // Attributes must be written between startTagAttributes and closeStartEmpty.
        // closeStartEmpty ends the element, so no child content follows.
        inst.JiBX_storage_config_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext) ictx);
        ((org.jibx.runtime.impl.MarshallingContext) ictx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Answers true for 6, its own mapping index, and 4, the StorageDestination index, so
        // StorageDestination's baseMarshal accepts it. Every other index returns false.
        switch (index) {
            case 6 : // FilesystemStorageDestinationImpl
            case 4 : // StorageDestination
                return true;
        }
        return false;
    }
}
