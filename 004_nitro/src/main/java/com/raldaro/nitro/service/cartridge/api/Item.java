package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

/**
 * Cartridge Item is the base class for a container used to hold item properties including an input stream source File
 * handle. All derived classes implement the inputStreamSource method with a specific source used to generate an
 * instream.
 */
public abstract class Item implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mId = null;
    protected String name;
    protected long size;
    protected String hash;
    protected String source;
    protected boolean directory;
    // when set to true getSource returns null
    private boolean finalFlag = false;

    // For JiBX
    protected Item()
    {
        // JiBX defaults: empty name and source, zero size, null hash. Unmarshalling then
        // overwrites name, size, hash and directory.
        this("", 0, null, "", false);
    }

    public Item(String name, long size, String hash, String source, boolean directory)
    {
        // Backslashes become forward slashes so names compare the same regardless of platform; a
        // null name throws NullPointerException here.
        this.name = name.replace('\\', '/');
        this.size = size;
        this.hash = hash;
        this.source = source;
        this.directory = directory;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hashcode)
    {
        this.hash = hashcode;
    }

    public String getSource()
    {
        return (finalFlag) ? null : source;
    }

    /**
     * new File(null) throws NullPointerException, so subclasses without a source file must
     * override the methods that call this.
     */
    public File getSourceFile()
    {
        return new File(source);
    }

    public boolean isDirectory()
    {
        return directory;
    }

    /**
     * Mark item as final, which hides its source
     *
     * @param finalFlag the final flag to set
     */
    public void setFinalFlag(boolean finalFlag)
    {
        this.finalFlag = finalFlag;
    }

    public boolean getFinalFlag()
    {
        return finalFlag;
    }

    public abstract InputStream inputStreamSource() throws FileNotFoundException;

    /**
     * Update the item hash code. The source File object is used to read the content and calculate a hashcode using the
     * specified algorithm name.
     * 
     * @param algorithm
     *            Name of the Hash algorithm to be used
     * @throws NoSuchAlgorithmException
     *             Error with the hash algorithm
     * @throws IOException
     *             Error reading the source
     */
    public void updateHashcodeFromSource(String algorithm) throws NoSuchAlgorithmException, IOException
    {
        this.hash = CartridgeUtil.generateHashcode(this.getSourceFile(), algorithm);
    }

    /**
     * Print private members for debug purposes
     * 
     * @param os
     *            Stream
     * @param indent
     *            String used to indent text
     */
    public void diagnosticSnapshot(PrintStream os, String indent)
    {
        // Any exception while printing is reported into the same stream rather than thrown, and
        // the final blank line is written either way.
        try
        {
            os.print(indent);
            os.print("Item Name: ");
            os.print(this.name);
            os.print("\n");
            os.print(indent);
            os.print("Directory: ");
            os.print(this.directory);
            os.print("\n");
            os.print(indent);
            os.print("Hashcode: ");
            os.print(this.hash);
            os.print("\n");
            os.print(indent);
            os.print("Size: ");
            os.print(this.size);
            os.print("\n");
            os.print(indent);
            os.print("Source: ");
            os.print(this.source);
            os.print("\n");
        } catch (Exception e)
        {
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }
        os.print("\n");
    }

    // JiBX Support
        
    public static final String JiBX_bindingList =
        "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /**
     * Pushes itself as the tracked object; variant 1_1 does not, for callers that already pushed.
     * A missing name attribute fails, while size, hash and directory fall back to 0, null and
     * false. Source is never read from XML.
     */
    public final Item JiBX_cartridge_jibx_unmarshalAttr_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        name = ctx.attributeText(null, "name");
        size = ctx.attributeLong(null, "size",(long)0);
        hash = ctx.attributeText(null, "hash",null);
        directory = ctx.attributeBoolean(null, "directory",false);
        ctx.popObject();
        return this;
    }

    public final void JiBX_cartridge_jibx_marshalAttr_1_0(org.jibx.runtime.impl.MarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        org.jibx.runtime.impl.MarshallingContext mctx_1_0 = ctx;
        mctx_1_0 = mctx_1_0.attribute(0, "name",name);
        // Default values are left out on write, and unmarshalling restores the same defaults, so a
        // round trip keeps them. Source is never written.
        if ((size!= (long)0)) mctx_1_0 = mctx_1_0.attribute(0, "size",org.jibx.runtime.Utility.serializeLong(size));
        if (hash!= null) mctx_1_0 = mctx_1_0.attribute(0, "hash",hash);
        if ((directory!= false)) mctx_1_0.attribute(0, "directory",org.jibx.runtime.Utility.serializeBoolean(directory));
        ctx.popObject();
    }

    public final Item JiBX_cartridge_jibx_unmarshalAttr_1_1(org.jibx.runtime.impl.UnmarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        name = ctx.attributeText(null, "name");
        size = ctx.attributeLong(null, "size",(long)0);
        hash = ctx.attributeText(null, "hash",null);
        directory = ctx.attributeBoolean(null, "directory",false);
        return this;
    }

    public final void JiBX_cartridge_jibx_marshalAttr_1_1(org.jibx.runtime.impl.MarshallingContext ctx)
        throws org.jibx.runtime.JiBXException {
        org.jibx.runtime.impl.MarshallingContext mctx_1_1 = ctx;
        mctx_1_1 = mctx_1_1.attribute(0, "name",name);
        if ((size!= (long)0)) mctx_1_1 = mctx_1_1.attribute(0, "size",org.jibx.runtime.Utility.serializeLong(size));
        if (hash!= null) mctx_1_1 = mctx_1_1.attribute(0, "hash",hash);
        if ((directory!= false)) mctx_1_1.attribute(0, "directory",org.jibx.runtime.Utility.serializeBoolean(directory));
    }
}
