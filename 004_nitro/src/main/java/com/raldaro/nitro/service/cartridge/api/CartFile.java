/*
 * Describes a file or directory inside a cartridge by name, size, hash, source path and a
 * directory flag, all of which are kept in Item. The create factory fills these from a File on
 * disk, and inputStreamSource opens the source for reading. The JiBX methods move the values to
 * and from XML by delegating to Item under binding index 10.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * A file within a cartridge
 */
public class CartFile extends Item implements IUnmarshallable, IMarshallable {

    /**
     * protected constructor for marshalling
     */
    protected CartFile() {
        super();
    }

    public CartFile(String name, long size, String hash, String source, boolean directory) {
        super(name, size, hash, source, directory);
    }

    /**
     * Sets only the name and source path, giving size 0, no hash and a non-directory entry.
     */
    public CartFile(String name, String sourceName) {
        super(name, 0, null, sourceName, false);
    }

    /**
     * Setup a Cartfile with the provide name using the file information of the
     * source File.
     *
     * @param name the name
     * @param source the source should be an absolute path.
     * @throws IllegalArgumentException if the source is not an absolute path
     *
     * @return a new CartFile instance with all needed values.
     */
    public static CartFile create(String name, File source) {
        // Relative paths are rejected here rather than resolved against the working directory.
        if (!source.isAbsolute()) {
            throw new IllegalArgumentException("The source file must be an absolute path");
        }
        String sourceFileName = source.getAbsolutePath();
        long size = 0;
        boolean directory = false;
        // A directory keeps size 0 and only sets the flag. For example, a 2048-byte regular file
        // yields size 2048 with directory false, and File.length() gives 0 for a path that does
        // not exist. The hash is left null in both cases.
        if (source.isDirectory()) {
            directory = true;
        } else {
            size = source.length();
        }
        return new CartFile(name, size, null, sourceFileName, directory);
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.cartridge.api.Item#inputStreamSource()
     */
    @Override
    public InputStream inputStreamSource() throws FileNotFoundException {
        File srcFile = getSourceFile();
        // Each call opens a new stream that the caller must close. A source that cannot be opened,
        // including a directory, throws FileNotFoundException.
        InputStream is = new FileInputStream(srcFile);
        return is;
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    public static CartFile JiBX_cartridge_jibx_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new CartFile();
    }

    public final CartFile JiBX_cartridge_jibx_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        super.JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
        ctx.popObject();
        
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        IUnmarshaller um = ctx.getUnmarshaller(10);
        um.unmarshal(this, ctx);
    }

    public final void JiBX_cartridge_jibx_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        super.JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        IMarshaller m = ctx.getMarshaller(10, "com.raldaro.nitro.service.cartridge.api.CartFile");
        m.marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 10;
    }
}
