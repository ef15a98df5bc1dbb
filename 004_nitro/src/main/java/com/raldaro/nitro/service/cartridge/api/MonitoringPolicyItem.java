/*
 * A cartridge item whose bytes are built in memory from a FoglightConfiguration, not read from a
 * file. The constructor marshals the configuration to indented UTF-8 XML, keeps the bytes and sets
 * the item's size from their length. Both the stream source and the hash update then read those
 * same bytes. For XML binding it writes and reads only Item's attributes under mapping index 13,
 * so the generated bytes do not travel with it.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class MonitoringPolicyItem extends Item implements IUnmarshallable, IMarshallable {

    /**
     * Set once in the constructor. Every stream and every hash is taken from this array.
     */
    private final byte[] mRawData;

    public MonitoringPolicyItem() {
        // Also reached through the binding factory, so unmarshalling without a supplied object
        // ends here.
        throw new IllegalStateException("Empty MonitoringPolicyItems are not supported");
    }

    public MonitoringPolicyItem(FoglightConfiguration config, String itemFileName) {
        // The size passed here is 0 and is replaced once the bytes exist. For example, a 1200-byte
        // descriptor gives a size of 1200.
        super(itemFileName, // file name
                0L, // size (set once the data is built)
                null,
                null,
                false
        );

        mRawData = buildDescriptor(config);
        setSize(mRawData.length);
    }

    private static byte[] buildDescriptor(FoglightConfiguration config) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The factory is found from the runtime class of config, so that class needs a JiBX
            // binding.
            IBindingFactory bindingFactory = BindingDirectory.getFactory(config.getClass());
            IMarshallingContext mctx = bindingFactory.createMarshallingContext();
            mctx.setIndent(4);
            // Writes UTF-8 with a null standalone flag. A JiBXException becomes the unchecked
            // CartridgeRuntimeException, so the constructor declares no checked exception.
            mctx.marshalDocument(config, "UTF-8", null, baos);
        } catch (JiBXException ex) {
            throw new CartridgeRuntimeException("Monitoring Policy file cannot be generated. JiBX error: " + ex.getMessage(), ex);
        }
        return baos.toByteArray();
    }

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException {
        // Each call returns a fresh stream over the same array, so the data can be read any number
        // of times.
        return new ByteArrayInputStream(mRawData);
    }

    @Override
    public void updateHashcodeFromSource(final String algorithm) throws NoSuchAlgorithmException, IOException {
        InputStream is = inputStreamSource();
        try {
            // Sets the hash field inherited from Item. The stream is closed in the finally block
            // even if hashing throws.
            hash = CartridgeUtil.generateHashcode(is, algorithm);
        } finally {
            is.close();
        }
    }

    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    public static MonitoringPolicyItem JiBX_cartridge_jibx_newinstance_2_0(UnmarshallingContext ctx)
         throws JiBXException {
        return new MonitoringPolicyItem();
    }

    public final MonitoringPolicyItem JiBX_cartridge_jibx_unmarshalAttr_2_0(UnmarshallingContext ctx)
         throws JiBXException {
        ctx.pushTrackedObject(this);
        // Only Item's attribute section is read. The object is pushed on the context's stack while
        // it is filled.
        super.JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 13 selects the MonitoringPolicyItem access mapping, which reads the file element.
        ctx.getUnmarshaller(13).unmarshal(this, ctx);
    }

    public final void JiBX_cartridge_jibx_marshalAttr_2_0(MarshallingContext ctx)
         throws JiBXException {
        ctx.pushObject(this);
        super.JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(13, "com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem")
            .marshal(this, ctx);
    }

    /**
     * Index 13 is the mapping Item's baseMarshal looks up for this class.
     */
    public int JiBX_getIndex() { return 13; }
}
