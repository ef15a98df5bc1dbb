/*
 * Reads and writes a database destination as an empty element named database whose only content is
 * an optional name attribute. On reading it creates an instance when none is passed, lets the
 * instance read its attribute, then steps past the start and end tags. On writing it opens the
 * tag, asks the instance for its attributes and closes the element empty. isExtension tells the
 * runtime that this handler answers for indices 7 and 4.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_storage_configDatabaseStorageDestinationImpl_access implements IUnmarshaller, IMarshaller
{

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The list reader calls this in a loop; it is true only when the parser is at a database
        // start tag with no namespace.
        return ctx.isAt(null,"database");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        DatabaseStorageDestinationImpl inst =
                (DatabaseStorageDestinationImpl)obj;
        // A null target gets a new object from the static factory method; a passed object is
        // reused and filled in place.
        if (obj == null) {
            obj = inst = DatabaseStorageDestinationImpl.
                JiBX_storage_config_newinstance_2_0((UnmarshallingContext) ctx);
        }
        ((UnmarshallingContext) ctx).parseToStartTag(null,"database");
        // Attributes must be read at this point, before parsePastStartTag moves the parser beyond
        // the start tag.
        inst = inst.JiBX_storage_config_unmarshalAttr_2_0((UnmarshallingContext) ctx);
        ((UnmarshallingContext) ctx).parsePastStartTag(null,"database");
        ((UnmarshallingContext) ctx).parsePastCurrentEndTag(null,"database");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        DatabaseStorageDestinationImpl inst =
                (DatabaseStorageDestinationImpl)obj;
        ((MarshallingContext) ctx).startTagAttributes(0,"database");
        inst.JiBX_storage_config_marshalAttr_2_0((MarshallingContext) ctx);
        ((MarshallingContext) ctx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {  
        switch (index) {
            // Index 4 is the StorageDestination handler, so a database element can appear wherever
            // a general destination is expected.
            case 7:
            case 4:
                return true;
            default:
                return false;
        }
    }
}
