/*
 * Exposes an installer manifest as a cartridge item named installers.xml whose content is produced
 * on demand. Each request for the stream or the hash marshals the current manifest with JiBX to
 * indented UTF-8 XML and records the byte length as the item size. The item's name, size, hash and
 * directory flag travel as XML attributes through the shared Item attribute readers and writers.
 * The manifest itself is neither such an attribute nor part of Java serialization.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.JiBXException;

public class InstallersBindingItem extends Item implements IUnmarshallable, IMarshallable
{
    private static final long serialVersionUID = -1121182931732089791L;
    /**
     * Transient, so Java serialization does not write it and a deserialized instance does not
     * carry the manifest; the initializer gives the no-argument constructor an empty manifest to
     * marshal.
     */
    private transient InstallerManifest installerManifest = new InstallerManifest();

    /**
     * Used by the JiBX new-instance method below; Item's no-argument constructor leaves the name
     * empty, the size zero and the hash null until the attributes are read.
     */
    protected InstallersBindingItem() {}

    public InstallersBindingItem(InstallerManifest installerManifest)
    {
        // Size starts at zero and the hash and source at null; the first buildBindingFile call
        // fills in the real size.
        super("installers.xml", 0, null, null, false);
        this.installerManifest = installerManifest;
    }

    /**
     * Marshals into memory rather than a file, so each call reflects any later change to the
     * manifest; setting size is a side effect, so after any stream or hash request getSize matches
     * the bytes last produced.
     */
    protected byte[] buildBindingFile()
    {

        byte[] buffer;

        // convert to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            org.jibx.runtime.IBindingFactory bindingFactory = org.jibx.runtime.BindingDirectory.getFactory(com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest.class);
            org.jibx.runtime.IMarshallingContext mctx = bindingFactory.createMarshallingContext();
            // Four-space indentation and UTF-8 encoding; no standalone value is passed for the XML
            // declaration.
            mctx.setIndent(4);
            mctx.marshalDocument(this.installerManifest, "UTF-8", null, baos);
        } catch (JiBXException jbxe)
        {
            // Wraps the checked binding failure in the unchecked cartridge exception with the
            // cause attached, so the overrides below need not declare it.
            throw new CartridgeRuntimeException("Binding file cannot be generated.  Factory error: "
                            + jbxe.getMessage(), jbxe);
        }

        buffer = baos.toByteArray();

        this.size = buffer.length;
        return buffer;
    }

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException
    {
        byte[] array = buildBindingFile();
        InputStream is = new ByteArrayInputStream(array);

        return is;
    }

    @Override
    public void updateHashcodeFromSource(String algorithm) throws NoSuchAlgorithmException, IOException
    {
        // Replaces Item's file-based hashing: the digest is taken over freshly marshalled bytes,
        // which also refreshes size.
        InputStream is = new ByteArrayInputStream(buildBindingFile());
        this.hash = CartridgeUtil.generateHashcode(is, algorithm);
    }

    // JiBX Support
        
    public static final String JiBX_bindingList =
        "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    public static InstallersBindingItem JiBX_cartridge_jibx_newinstance_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        return new InstallersBindingItem();
    }

    public final InstallersBindingItem JiBX_cartridge_jibx_unmarshalAttr_2_0(org.jibx.runtime.impl.UnmarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        // The context tracks this object while Item's attribute reader fills name, size, hash and
        // directory; the manifest is not read here.
        ctx.pushTrackedObject(this);
        JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        return this;
    }

    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        // Delegates to the unmarshaller the context holds at index 14, the same index
        // JiBX_getIndex reports.
        org.jibx.runtime.IUnmarshaller ixs = ictx.getUnmarshaller(14);
        ixs.unmarshal(this, ictx);
    }

    public final void JiBX_cartridge_jibx_marshalAttr_2_0(org.jibx.runtime.impl.MarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ictx)
        throws org.jibx.runtime.JiBXException {
        // Looks up the marshaller at index 14 together with this class name and lets it write this
        // object.
        org.jibx.runtime.IMarshaller mxs = ictx.getMarshaller(14, "com.raldaro.nitro.service.cartridge.api.InstallersBindingItem");
        mxs.marshal(this, ictx);
    }

    public int JiBX_getIndex() { return 14; }
}
