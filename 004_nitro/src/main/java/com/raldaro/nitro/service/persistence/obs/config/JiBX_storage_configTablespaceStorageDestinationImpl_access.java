/*
 * Reads and writes a TablespaceStorageDestinationImpl as an empty tablespace element that carries
 * its data only in attributes. Unmarshalling reuses a passed object or creates one, reads
 * attributes while on the start tag, and then consumes the start and end tags. Marshalling writes
 * the start tag, the object's attributes and an empty close. The StorageDestination access class
 * uses this class as its index 8 choice.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configTablespaceStorageDestinationImpl_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller {
    public JiBX_storage_configTablespaceStorageDestinationImpl_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Checks only the current element name, with a null namespace, and does not move the
        // parser.
        return ctx.isAt(null, "tablespace");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl inst;
        // A null obj creates a new instance through the class's factory method. Otherwise the
        // given object receives the attributes.
        if (obj == null) {
            inst = com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl.JiBX_storage_config_newinstance_2_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        } else {
            inst = (com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl) obj;
        }
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parseToStartTag(null, "tablespace");
        // Must run between parseToStartTag and parsePastStartTag, while the start tag's attributes
        // are still current. The returned instance replaces inst.
        inst = inst.JiBX_storage_config_unmarshalAttr_2_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastStartTag(null, "tablespace");
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "tablespace");
        return inst;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl inst = (com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl) obj;
        ((org.jibx.runtime.impl.MarshallingContext) ictx).startTagAttributes(0, "tablespace");
        // Attributes go between startTagAttributes and closeStartEmpty. closeStartEmpty ends the
        // element, so no child content is written.
        inst.JiBX_storage_config_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext) ictx);
        ((org.jibx.runtime.impl.MarshallingContext) ictx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // Answers true for 8, its own mapping index, and 4, the StorageDestination index, which
        // lets StorageDestination's baseMarshal delegate to it. Every other index returns false.
        switch (index) {
            case 8 : // TablespaceStorageDestinationImpl
            case 4 : // StorageDestination
                return true;
        }
        return false;
    }
}
