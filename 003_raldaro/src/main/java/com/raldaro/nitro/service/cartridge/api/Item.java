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
 * Base class for all files, directories and blobs managed by the cartridge system
 */
public abstract class Item implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final LogCategory CAT = LogCategory.getInstance(Item.class);

    // id of this item
    private String mId = null;

    // filename or blob name
    protected String name;
    // file size in bytes
    protected long size;
    // checksum of the content
    protected String hash;
    // File path on local filesystem where source of installation comes from
    protected String source;
    // if the item is a directory
    protected boolean directory;
    // when set to true getSource returns null
    private boolean finalFlag = false;

    /**
     * Used by JiBX, do not use
     */
    protected Item() {
        // The JiBX constructor passes an empty name, because the public constructor calls
        // name.replace and would throw on null.
        this("", 0, null, "", false);
    }

    public Item(String name, long size, String hash, String source, boolean directory) {
        // Backslashes are turned into forward slashes, so a name like "lib\\a.jar" is stored as
        // "lib/a.jar". A null name throws NullPointerException.
        this.name = name.replace('\\', '/');
        this.size = size;
        this.hash = hash;
        this.source = source;
        this.directory = directory;
    }

    /**
     * Get name
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get file size in bytes
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Set the file size in bytes
     * @param size the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Get hash of file
     * @return the hash
     */
    public String getHash() {
        return hash;
    }

    /**
     * Set the hashcode
     * @param hashcode the hash to set
     */
    public void setHash(String hashcode) {
        this.hash = hashcode;
    }

    /**
     * Get the source path of the item
     *
     * If the Item is marked as final the source path is returned as null
     *
     * @return the source path as string
     */
    public String getSource() {
        // The final flag only hides the source here; getSourceFile and diagnosticSnapshot still
        // read the field directly.
        return (finalFlag) ? null : source;
    }

    /**
     * Return source as {@link File}.
     */
    public File getSourceFile() {
        // This throws NullPointerException when source is null, even when getSource would have
        // returned null for a final item.
        return new File(source);
    }

    /**
     * Return the directory flag
     * @return the directory flag
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Mark item as final, which hides its source
     * @param finalFlag the final flag to set
     */
    public void setFinalFlag(boolean finalFlag) {
        this.finalFlag = finalFlag;
    }

    public boolean getFinalFlag() {
        return finalFlag;
    }

    /**
     * Creates an {@link InputStream} of the content of this item
     * that can be used to copy the content of the item
     *
     * @return an InputStream of the source
     *
     * @throws FileNotFoundException if the source cannot be found
     */
    public abstract InputStream inputStreamSource() throws FileNotFoundException;

    /**
     * Update the hashcode based on the source
     *
     * @param algorithm Hashcode algorithm
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public void updateHashcodeFromSource(final String algorithm) throws NoSuchAlgorithmException, IOException {
        // The hash is computed from the file at the source path, so the item's source must point
        // to a readable file.
        hash = CartridgeUtil.generateHashcode(getSourceFile(), algorithm);
    }

    // BEGIN DIAGNOSTIC INFO

    /**
     * Generate snapshot of Item state
     *
     * @param os the stream to print to
     * @param indent prefix for each line
     */
    public void diagnosticSnapshot(PrintStream os, String indent) {
        // Print failures are logged and written into the same stream so the snapshot still ends
        // with its blank separator line.
        try {
            os.print(indent);
            os.print("Item Name: ");
            os.print(name);
            os.print("\n");
            os.print(indent);
            os.print("Directory: ");
            os.print(directory);
            os.print("\n");
            os.print(indent);
            os.print("Hashcode: ");
            os.print(hash);
            os.print("\n");
            os.print(indent);
            os.print("Size: ");
            os.print(size);
            os.print("\n");
            os.print(indent);
            os.print("Source: ");
            os.print(source);
            os.print("\n");
        } catch (Exception e) {
            CAT.debug("Exception generating diagnosticSnapshot", e);
            os.print("Exception generating diagnosticSnapshot: " + e + "\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }
        os.print("\n");
    }

    // BEGIN JiBX GENERATED CODE

    /**
     * Unmarshal attributes.
     */
    public static Item JiBX_cartridge_jibx_unmarshalAttr_1_0 (Item obj, UnmarshallingContext ctx) throws JiBXException {

        // unmarshal value for this value object
        ctx.pushTrackedObject(obj);

        // unmarshal attribute definitions for root element

        obj.name = ctx.attributeText((String)null, "name");
        // Missing optional attributes fall back to 0, null and false, the same values the marshal
        // method leaves out.
        obj.size = ctx.attributeLong((String)null, "size", 0);
        obj.hash = ctx.attributeText((String)null, "hash", null);
        obj.source = ctx.attributeText((String)null, "source", null);
        // optional attribute
        obj.directory = ctx.attributeBoolean((String)null, "directory", false);
        ctx.popObject();

        return obj;
    }

    /**
     * Marshal attributes and static elements.
     */
    public static void JiBX_cartridge_jibx_marshalAttr_1_0 (Item obj, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);

        // marshal attribute definitions for root element

        ctx.attribute(0, "name", obj.name);
        long a_size = obj.size;
        // Default values are not written, so a size of 0, a null hash or source, and a false
        // directory flag all read back as the same defaults.
        if (a_size != 0) {
            ctx.attribute(0, "size", Utility.serializeLong(a_size));
        }
        String a_hash = obj.hash;
        if (a_hash != null) {
            ctx.attribute(0, "hash", a_hash);
        }
        String a_source = obj.source;
        if (a_source != null) {
            ctx.attribute(0, "source", a_source);
        }
        // optional attribute
        boolean a_directory = obj.directory;
        if (a_directory != false) {
            ctx.attribute(0, "directory", Utility.serializeBoolean(a_directory));
        }
        ctx.popObject();
    }

    /**
     * Create instance of value class if it was not bound from an existing object.
     */
    public static Item JiBX_cartridge_jibx_newinstance_1_0 (Item obj, UnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            // Item is abstract, so unmarshalling needs an existing subclass instance to fill in.
            throw new JiBXException
                ("Cannot create instance of interface or abstract class com.raldaro.nitro.service.cartridge.api.Item");
        } else {
            return obj;
        }
    }

    /**
     * Check presence of attributes and/or text for several classes.
     */
    public static boolean JiBX_cartridge_jibx_attrTest_1_0 (UnmarshallingContext ctx) throws JiBXException {

        // test for presence of attribute definitions
        if (ctx.hasAttribute(null, "name")) {
            return true;
        }
        if (ctx.hasAttribute(null, "size")) {
            return true;
        }
        if (ctx.hasAttribute(null, "hash")) {
            return true;
        }
        if (ctx.hasAttribute(null, "source")) {
            return true;
        }
        if (ctx.hasAttribute(null, "directory")) {
            return true;
        }
        return false;
    }

    // JiBX 'factory'
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

}
