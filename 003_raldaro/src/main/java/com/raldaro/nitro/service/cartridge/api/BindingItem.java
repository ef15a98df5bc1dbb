package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.api.ext.Adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * BindingItem represents a ItemType.BINDING item in a cartridge. Do NOT
 * serialize this object.
 */
public class BindingItem extends CartFileGeneratingItem {

    /**
     * Every field is transient and writeObject always throws, so this UID does not make instances
     * serializable.
     */
    private static final long serialVersionUID = 226181602068027280L;
    private transient Adapter mAdapter;
    private final transient String mJibxBindingName;

    /**
     * With no adapter or binding name yet, nothing is marshalled here.
     */
    public BindingItem() {
        super("", 0L, null, null, false);
        mJibxBindingName = null;
    }

    public BindingItem(Adapter adapter, String jibxBindingName, String itemFileName) {
        // The size starts at 0 and is filled in by buildBindingFile below. The constructor
        // marshals eagerly, so a bad binding name or adapter fails at construction.
        super(itemFileName, 0L, null, null, false);
        mAdapter = adapter;
        mJibxBindingName = jibxBindingName;

        buildBindingFile();
    }

    /**
     * Jibx marshalls mAdapter/mJibxBindingName into a binding file
     */
    protected byte[] buildBindingFile() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            IBindingFactory bindingFactory = BindingDirectory.getFactory(mJibxBindingName, Adapter.class);
            IMarshallingContext mctx = bindingFactory.createMarshallingContext();
            mctx.setIndent(4);
            // The indent and encoding decide the exact bytes, and so the hash computed in
            // updateHashcodeFromSource.
            mctx.marshalDocument(mAdapter, "UTF-8", null, baos);
        } catch (JiBXException jbxe) {
            throw new CartridgeRuntimeException(
                    "CDT Binding file cannot be generated.  Factory error: " + jbxe.getMessage(), jbxe);
        }

        byte[] buffer = baos.toByteArray();
        // The size is updated on every build, so it always matches the bytes last produced.
        size = buffer.length;
        return buffer;

    }

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException {
        // The binding file is rebuilt on every read rather than cached, so it reflects the
        // adapter's current state.
        byte[] array = buildBindingFile();
        return new ByteArrayInputStream(array);
    }

    /**
     * Once the adapter has been marshalled into the binding file, we can do as
     * if it was a file by calculating the hash on its inputstream.
     */
    @Override
    public void updateHashcodeFromSource(String algorithm) throws NoSuchAlgorithmException, IOException {
        // The hash covers the same freshly marshalled bytes that inputStreamSource returns.
        final InputStream is = new ByteArrayInputStream(buildBindingFile());
        hash = CartridgeUtil.generateHashcode(is, algorithm);
    }

    /**
     * Serialization is not supported.
     * 
     * @param out
     * @throws IOException
     *             always
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        throw new IOException("Serialization is not supported");
    }

}
