/*
 * Item subtype with no state of its own. Its JiBX hooks only push and pop tracking around Item's
 * attribute routines, so its XML form is the Item attributes alone. It offers no content stream.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Blob extends Item implements IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = 6985211205095125830L;

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException {
        // Reading content from a Blob always throws, so callers must not treat it as a readable
        // item.
        throw new UnsupportedOperationException("Method Not Implemented");
    }

    public static Blob JiBX_cartridge_jibx_newinstance_2_0(Blob constructed, UnmarshallingContext ctx)
            throws JiBXException {
        if (constructed == null) {
            constructed = new Blob();
        }
        return constructed;
    }

    /**
     * The unqualified call resolves to the static attribute reader inherited from Item, which
     * fills every field this object carries.
     */
    public static Blob JiBX_cartridge_jibx_unmarshalAttr_2_0(Blob object, UnmarshallingContext ctx) throws JiBXException {

        // trackers
        ctx.pushTrackedObject(object);

        // setting base attributes
        JiBX_cartridge_jibx_unmarshalAttr_1_0(object, ctx);

        // finish establishing the object
        ctx.popObject();
        return object;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        IUnmarshaller unmarshaller = ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Blob");
        unmarshaller.unmarshal(this, ctx);
    }

    @Override
    public String JiBX_getName() {
        return "com.raldaro.nitro.service.cartridge.api.Blob";
    }

    /**
     * Writes only Item's attributes, because Blob adds none.
     */
    public static void JiBX_cartridge_jibx_marshalAttr_2_0(Blob j, MarshallingContext ctx) throws JiBXException {

        // output context tracking
        ctx.pushObject(j);

        // generated marshalling code for the Item portions of this object
        Item.JiBX_cartridge_jibx_marshalAttr_1_0(j, ctx);

        // end of Blob element
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        IMarshaller marshaller = ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Blob");
        marshaller.marshal(this, ctx);
    }

    /**
     * Same factory list as the other bound classes in this package.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

}
