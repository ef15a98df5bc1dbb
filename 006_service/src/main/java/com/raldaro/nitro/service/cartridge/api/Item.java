package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This is the base class for all items in a cartridge.
 */
public abstract class Item implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final LogCategory CAT = LogCategory.getInstance(Item.class);

    private String mId = null;
    
    protected String name;

    /** Size of the item in bytes. */
    protected long size;

    /**
     * Hashcode for the file. This may be computed as it's put into the
     * cartridge if it's not set.
     */
    protected String hash;

    /** Where the item came from when it's built. */
    protected String source;

    /** Whether or not this is a directory. */
    protected boolean directory;

    /** Whether or not this item is always included in every package. */
    private boolean finalFlag = false;


    protected Item()
    {
        // The empty name keeps the backslash replacement in the main constructor from failing on
        // null.
        this("", 0, null, "", false);
    }

    /**
     * A null name throws NullPointerException at the replace call.
     */
    public Item(String name, long size, String hash, String source, boolean directory)
    {
        // Forward slashes are always used as the path delimiter.
        this.name = name.replace('\\', '/');
        this.size = size;
        this.hash = hash;
        this.source = source;
        this.directory = directory;
    }

    /**
     * Gets the name of the item.
     *
     * @return the name of the item.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the size, in bytes, of the item.
     *
     * @return the size of the item.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * @param size
     *            The size to set.
     */
    public void setSize(long size)
    {
        this.size = size;
    }

    /**
     * Gets the hash code of the item, if set.
     *
     * @return the hash code or null if not set.
     */
    public String getHash()
    {
        return hash;
    }

    /**
     * Sets a hash code for this item.
     *
     * @param hashcode -
     */
    public void setHash(String hashcode)
    {
        hash = hashcode;
    }

    /**
     * Gets the source for this item, the path where that content came from.
     * Returns null if the final flag is set.
     *
     * @return the source as a string.
     */
    public String getSource()
    {
        // If the final flag is set, do not include the source.
        return this.finalFlag ? null : this.source;
    }

    /**
     * Gets the source as a file. Converts the source to a File.
     *
     * @return The source as a File object or null.
     */
    public File getSourceFile()
    {
        return this.source != null ? new File(this.source) : null;
    }

    /**
     * Gets whether or not the item is a file or directory.
     *
     * @return true if the item is a directory, false if a file.
     */
    public boolean isDirectory()
    {
        return this.directory;
    }

    /**
     * Indicates whether or not this item has a final flag. Indicates whether or
     * not this item will always be included in every package.
     *
     * @param finalFlag -
     */
    public void setFinalFlag(boolean finalFlag)
    {
        this.finalFlag = finalFlag;
    }

    /**
     * Gets whether or not this item always gets included in every package.
     *
     * @return -
     */
    public boolean getFinalFlag()
    {
        return this.finalFlag;
    }

    /**
     * Gets a stream for reading the item.
     *
     * @return a stream for reading the item.
     * @throws FileNotFoundException
     */
    public abstract InputStream inputStreamSource() throws FileNotFoundException;

    /**
     * Sets the hashcode of the item based on its source file.
     *
     * @param algorithm
     *            The hashcode generation algorithm to use.
     * @throws NoSuchAlgorithmException
     *             If the specified algorithm is not supported.
     * @throws IOException
     *             If there is an issue loading the file.
     */
    public void updateHashcodeFromSource(String algorithm) throws NoSuchAlgorithmException, IOException
    {
        // This base version reads the source file. A null source is passed straight through to the
        // hash utility.
        this.hash = CartridgeUtil.generateHashcode(getSourceFile(), algorithm);
    }

    /**
     * Dumps the state to the given stream in a human readable form.
     *
     * @param os
     *            The stream to which the state will be written.
     * @param indent
     *            The indent to use on the left side of the information.
     */
    public void diagnosticSnapshot(PrintStream os, String indent)
    {
        try {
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

        } catch ( Exception e ) {
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print( CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }

        os.print("\n");
    }

    public static Item JiBX_cartridge_jibx_unmarshalAttr_1_0(Item item, UnmarshallingContext unmarshallingContext) throws JiBXException {
        unmarshallingContext.pushTrackedObject(item);

        // The name read back is not normalized, unlike names given to the constructor, so
        // backslashes from a document are kept.
        item.name = unmarshallingContext.attributeText(null, "name");

        // Absent attributes fall back to the same defaults the marshaller omits: 0 size, null hash
        // and source, non-directory.
        item.size = unmarshallingContext.attributeLong(null,"size",0L);

        item.hash = unmarshallingContext.attributeText(null, "hash", (String)null);

        item.source = unmarshallingContext.attributeText(null, "source", (String)null);

        item.directory = unmarshallingContext.attributeBoolean(null,"directory",false);

        unmarshallingContext.popObject();

        return item;
    }

    public static void JiBX_cartridge_jibx_marshalAttr_1_0(Item item, MarshallingContext marshallingContext) throws JiBXException {
        marshallingContext.pushObject(item);

        MarshallingContext context = marshallingContext.attribute(0,"name",item.name);

        long size = item.size;
        // Zero size and false directory are left out of the output; the unmarshaller restores them
        // as defaults.
        if (size != 0l) { context = context.attribute(0,"size",Utility.serializeLong(size)); }

        if (item.hash != null) { context = context.attribute(0,"hash",item.hash); }

        // This uses getSource, so items with the final flag set never write a source attribute.
        if (item.getSource() != null) { context = context.attribute(0,"source",item.getSource()); }

        boolean directory = item.directory;
        if (directory) { context.attribute(0,"directory",Utility.serializeBoolean(directory)); }

        marshallingContext.popObject();
    }

    public static Item JiBX_cartridge_jibx_newinstance_1_0(Item item, UnmarshallingContext unmarshallingContext) throws JiBXException {
        if (item == null) {
            // Item is abstract; unmarshalling works only when a concrete instance is supplied.
            throw new JiBXException("Cannot create instance of interface or abstract class com.raldaro.nitro.service.cartridge.api.Item");
        }

        return item;
    }

    /**
     * This is true when any Item attribute is present, which tells the binding whether the element
     * carries item data.
     */
    public static boolean JiBX_cartridge_jibx_attrTest_1_0(UnmarshallingContext unmarshallingContext) throws JiBXException {
        return unmarshallingContext.hasAttribute(null,"name") ||
          unmarshallingContext.hasAttribute(null,"size") ||
          unmarshallingContext.hasAttribute(null,"hash") ||
          unmarshallingContext.hasAttribute(null,"source") ||
          unmarshallingContext.hasAttribute(null,"directory");
    }

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
}
