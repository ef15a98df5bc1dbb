/*
 * Reads and writes a StorageConfigurationImpl as the storage-config root element, which carries
 * both attributes and child content. Unmarshalling creates or reuses the instance, reads
 * attributes at the start tag, steps inside, hands child parsing to the object, and then consumes
 * the end tag. Marshalling follows the same order: attributes, then closeStartContent, then
 * children, then endTag. The factory lists this element first in its global names, so it is the
 * mapping matched for a storage-config document root.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configStorageConfigurationImpl_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller {
    public JiBX_storage_configStorageConfigurationImpl_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Compares only the current element name, with a null namespace, without moving the
        // parser.
        return ctx.isAt(null, "storage-config");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl inst;
        if (obj == null) {
            // A null obj creates a new instance through the class's factory method. Otherwise the
            // given object is populated.
            inst = com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl.JiBX_storage_config_newinstance_1_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        } else {
            inst = (com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl) obj;
        }
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parseToStartTag(null, "storage-config");
        // Attributes are read while still on the start tag. This must come before
        // parsePastStartTag, because after that call the attributes are no longer current.
        inst = inst.JiBX_storage_config_unmarshalAttr_1_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastStartTag(null, "storage-config");
        // Runs after the start tag is consumed, so the object parses its own child elements. The
        // end tag is matched only once it returns.
        inst = inst.JiBX_storage_config_unmarshal_1_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "storage-config");
        return inst;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl inst = (com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl) obj;
        ((org.jibx.runtime.impl.MarshallingContext) ictx).startTagAttributes(0, "storage-config");
        // Attributes go out before closeStartContent. Once the start tag is closed for content,
        // only children from the next call and the end tag can follow.
        inst.JiBX_storage_config_marshalAttr_1_0((org.jibx.runtime.impl.MarshallingContext) ictx);
        ((org.jibx.runtime.impl.MarshallingContext) ictx).closeStartContent();
        inst.JiBX_storage_config_marshal_1_0((org.jibx.runtime.impl.MarshallingContext) ictx);
        ((org.jibx.runtime.impl.MarshallingContext) ictx).endTag(0, "storage-config");
    }

    public final boolean isExtension(int index) {
        // Returns true for every index, unlike the destination access classes, which answer only
        // for their own index and 4.
        return true;
    }
}
