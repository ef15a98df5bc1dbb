/*
 * Represents an Item whose XML form is just the Item's own attributes. Its JiBX unmarshal and
 * marshal methods add nothing of their own and delegate to the Item versions between a push and a
 * pop of this object on the context. Lookups go through binding index 11, which unmarshal, marshal
 * and JiBX_getIndex must agree on.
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

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException {
        throw new UnsupportedOperationException("Method Not Implemented");
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /**
     * Creates the empty instance that the unmarshalAttr method then fills from the element's
     * attributes.
     */
    public static Blob JiBX_cartridge_jibx_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new Blob();
    }

    public final Blob JiBX_cartridge_jibx_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        // The Item method reads all the values, since this class declares no fields of its own.
        super.JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        IUnmarshaller um = ctx.getUnmarshaller(11);
        um.unmarshal(this, ctx);
    }

    public final void JiBX_cartridge_jibx_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        super.JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        IMarshaller m = ctx.getMarshaller(11, "com.raldaro.nitro.service.cartridge.api.Blob");
        m.marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 11;
    }
}
