/*
 * Reads and writes a StorageGenerationImpl as a generation element that has child content and no
 * attributes. Unmarshalling creates or reuses the instance, steps past the start tag, lets the
 * object parse its children, and then consumes the end tag. Marshalling writes a plain start tag,
 * the children and the end tag, in that order.
 */
package com.raldaro.nitro.service.persistence.obs.config;

public class JiBX_storage_configStorageGenerationImpl_access
        implements
            org.jibx.runtime.IUnmarshaller,
            org.jibx.runtime.IMarshaller {
    public JiBX_storage_configStorageGenerationImpl_access() {
    }

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Compares only the current element name, with a null namespace, without consuming input.
        return ctx.isAt(null, "generation");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)
            throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl inst;
        if (obj == null) {
            // A null obj yields a new instance from the class's factory method. Otherwise the
            // caller's object is filled.
            inst = com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl.JiBX_storage_config_newinstance_1_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        } else {
            inst = (com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl) obj;
        }
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastStartTag(null, "generation");
        // No attribute step precedes this, so attributes on the generation start tag are not read
        // into the object.
        inst = inst.JiBX_storage_config_unmarshal_1_0((org.jibx.runtime.impl.UnmarshallingContext) ictx);
        ((org.jibx.runtime.impl.UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "generation");
        return inst;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl inst = (com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl) obj;
        ((org.jibx.runtime.impl.MarshallingContext) ictx).startTag(0, "generation");
        inst.JiBX_storage_config_marshal_1_0((org.jibx.runtime.impl.MarshallingContext) ictx);
        ((org.jibx.runtime.impl.MarshallingContext) ictx).endTag(0, "generation");
    }

    public final boolean isExtension(int index) {
        // Returns true for any index.
        return true;
    }
}
