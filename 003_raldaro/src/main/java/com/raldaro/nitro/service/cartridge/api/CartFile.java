/*
 * Represents a cartridge file or directory whose source is a local path, and reads and writes it
 * as XML through JiBX. create takes the size and the directory flag from the file system, and
 * inputStreamSource opens the source for reading. The static JiBX methods build an instance and
 * hand the shared attributes to Item. marshal and unmarshal look up their handlers by the
 * class-name string that JiBX_getName also returns.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A file in the cartridge. The source represents the local file location.
 */
public class CartFile extends Item implements IUnmarshallable, IMarshallable
{
    private static final long serialVersionUID = 1700565935047369660L;
    /**
     * Names the JiBX binding factory that binds this class, between pipe delimiters.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /** only for jibx */
    protected CartFile()
    {
    }

    public CartFile(String name, long size, String contentMd5, String source, boolean isDir)
    {
        super(name, size, contentMd5, source, isDir);
    }

    public CartFile(String name, String dir)
    {
        // A plain file entry with size 0 and no hash; the given dir is stored as the source path,
        // and the directory flag is false.
        super(name, 0L, null, dir, false);
    }

    public static CartFile create(String name, File file)
    {
        // The absolute path becomes the source, so later reads do not depend on the working
        // directory at read time.
        String source = file.getAbsolutePath();
        long size;
        boolean isDir;
        if(file.isDirectory())
        {
            // Directories get size 0 rather than File.length, whose value for a directory is
            // unspecified.
            size = 0L;
            isDir = true;
        }
        else
        {
            size = file.length();
            isDir = false;
        }

        // No content hash is computed here; it is passed as null.
        return new CartFile(name, size, null, source, isDir);
    }

    @Override
    public InputStream inputStreamSource() throws FileNotFoundException
    {
        File srcFile = getSourceFile();
        // The caller owns the returned stream and must close it; a missing or unreadable source
        // throws FileNotFoundException.
        InputStream is = new FileInputStream(srcFile);
        return is;
    }

    public static CartFile JiBX_cartridge_jibx_newinstance_2_0(CartFile obj, UnmarshallingContext ctx)
            throws JiBXException
    {
        // Reuses a target that is passed in; otherwise builds an empty instance with the protected
        // constructor for the attribute reader to fill.
        if(obj == null)
            obj = new CartFile();

        return obj;
    }


    public static CartFile JiBX_cartridge_jibx_unmarshalAttr_2_0(CartFile obj, UnmarshallingContext ctx)
            throws JiBXException
    {
        // The object is pushed as tracked while Item reads the shared attributes into it, and
        // popped afterwards so the context stack stays balanced.
        ctx.pushTrackedObject(obj);
        Item.JiBX_cartridge_jibx_unmarshalAttr_1_0(obj, ctx);
        ctx.popObject();
        return obj;
    }

    /**
     * The lookup key is the same string JiBX_getName returns; changing one without the other
     * breaks the lookup.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ((IUnmarshallingContext)ctx).getUnmarshaller("com.raldaro.nitro.service.cartridge.api.CartFile").unmarshal(
                this, ctx);
    }

    ;

    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.cartridge.api.CartFile";
    }

    ;

    public static void JiBX_cartridge_jibx_marshalAttr_2_0(CartFile obj, MarshallingContext ctx) throws JiBXException
    {
        // Push and pop bracket Item's attribute writer, the same way the unmarshalling side
        // brackets its reader.
        ctx.pushObject(obj);
        Item.JiBX_cartridge_jibx_marshalAttr_1_0(obj, ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
    ((IMarshallingContext)ctx).getMarshaller("com.raldaro.nitro.service.cartridge.api.CartFile").marshal(this, ctx);
    }

    ;
}
