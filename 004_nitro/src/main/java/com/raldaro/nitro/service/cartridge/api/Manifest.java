package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents the contents of a single manifest metadata file.
 *
 */
public class Manifest implements IUnmarshallable, IMarshallable {

    private static final LogCategory CAT = LogCategory.getInstance(Manifest.class);

    /**
     * The only name that a manifest can have in the CAR file (or local directory).
     */
    public static final String MANIFEST_FILENAME = "manifest.xml";

    /**
     * A single manifest used as an input stream.
     */
    private static ByteArrayInputStream manifestStream;

    /**
     * Starts non-null, so a manifest built in code can be marshalled without setting a list.
     */
    protected CartridgeList cartridgeList = new CartridgeList();

    /**
     * Load a manifest from a car file; the entries of the car are searched for the manifest; this could
     * be cleaned up a fair amount but a number of care must be taken in the process:  entry for loop, 
     * closing file handles, clapsing stack, etc.
     *
     * @param carFile the full file of the car (everything including .car)
     * 
     * @return the manifest built from the metadata in the provided car file
     * 
     * @throws CartridgeException if the provided car file manifest cannot be loaded
     */
    public static Manifest loadManifestFromCar(File carFile) throws CartridgeException {

        // Logs the full path, which the thrown messages below repeat.
        CAT.debug("loadManifestFromCar() carFile: " + carFile.getAbsolutePath());
        try {
            FileInputStream is = new FileInputStream(carFile);

            try {

                ZipInputStream cartridgeZip = null;

                // Closing this stream also closes the file stream underneath; the second close in
                // the finally block then does nothing.
                cartridgeZip = new ZipInputStream(is);


                ZipEntry manifestEntry = null;
                try {
                    // Only an entry named exactly "manifest.xml" matches; a copy inside a
                    // subdirectory, such as "x/manifest.xml", is not found.
                    for (ZipEntry ze = cartridgeZip.getNextEntry(); ze != null; ze = cartridgeZip.getNextEntry()) {
                        if (ze.getName() != null && 
                                ze.getName().equals(MANIFEST_FILENAME)) {
                            manifestEntry = ze;
                            // Stopping here leaves the zip stream at the start of this entry's
                            // data, which loadManifest then reads.
                            break;// found the manifest and have a handle on it now.
                        }
                    }
                } catch (IOException ioe) {
                    CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);

                    throw new CartridgeException("Cartridge cannot be loaded: " + ioe.getMessage(), ioe);
                }

                // The archive read without error but has no such entry at its top level.
                if (manifestEntry == null) {
                    CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: no manifest found");
                    throw new CartridgeException("Not a Cartridge: Provided file: " + carFile.getAbsolutePath() + " Does not have a Manifest.xml");
                }

                // at this point we know that we have a zip file and the stream is positioned
                // at the manifest entry.

                Manifest carManifest;

                try {

                    // The parser gets a stream it cannot close (the JDK's StAX parser closes its
                    // input at the end of the document), so the entry is still open here.
                    carManifest = loadManifest(new CloseShieldInputStream(cartridgeZip));
                    // Close the entry only after the manifest is fully parsed from it.
                    cartridgeZip.closeEntry();

                } catch (IOException ioe) {
                    CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);

                    throw new CartridgeException("Cartridge manifest cannot be loaded from " + carFile.getName() + ": " + ioe.getMessage(), ioe);
                } catch (Throwable t) {

                    CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + t, t);

                    throw new CartridgeException("Cartridge cannot be loaded: unknown error: " + t, t);
                }

                try {
                    cartridgeZip.close();
                } catch (IOException e) {
                    // ignore - if this file is not closed, 
                    // then it is not a big issue since we don't have anything else to do with it.
                    CAT.ignoreException("Failure to close the ZIP file should not affect us", e);
                }

                return carManifest;
            } finally {
                // Runs on every path, including the CartridgeExceptions thrown above.
                is.close();
            }
        } catch (IOException ioe) {
            CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);

            throw new CartridgeException("Cartridge cannot be loaded: " + ioe.getMessage(), ioe);
        }
    }

    /**
     * Load a manifest from an input stream.
     * 
     * @param is stream of the contents of <code>manifest.xml</code>
     *  
     * @return the newly created manifest from the provided metadata stream
     * 
     * @throws CartridgeException if something is wrong with the provided data
     */
    public static Manifest loadManifest(InputStream is) throws CartridgeException {
        try {
            // The binding is found through the Manifest class, so the document root must be a
            // "manifest" element.
            IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);

            IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();

            // A null encoding lets the parser take the encoding from the document itself.
            Manifest streamManifest = (Manifest) uctx.unmarshalDocument(is, null);
            return streamManifest;

        } catch (JiBXException jbxe) {

            throw new CartridgeException("Cartridge cannot be loaded: Jibx factory error: " + jbxe.getMessage(), jbxe);
        } 
    }

    /**
     * Save this manifest to the provided output stream.
     * 
     * @param os the output stream to save the data
     * 
     * @throws CartridgeException when content cannnot be written to the provided output stream
     */
    public void storeManifest(OutputStream os) throws CartridgeException {
        try {
            IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);

            IMarshallingContext ctx = bindingFactory.createMarshallingContext();
            // A null encoding selects the library default. The true flag writes the XML
            // declaration as standalone.
            ctx.marshalDocument(this, null, true, os);
            
        } catch (JiBXException jbxe) {

            throw new CartridgeException("Cartridge cannot be written: Jibx factory error: " + jbxe.getMessage(), jbxe);
        }
    }

    /**
     * Get all of the cartridges in this catridge list.
     * 
     * @return the cartridges in the list
     */
    public CartridgeList getCartridgeList() {
        return cartridgeList;
    }

    /**
     * Set the cartridges in the catridge list.
     * 
     * @param cartridgeList the list of cartridges
     */
    public void setCartridgeList(CartridgeList cartridgeList) {
        this.cartridgeList = cartridgeList;
    }

    /**
     * Find the item represented by the provided file.
     * 
     * @param path represents the item full path
     * 
     * @return the item path of the item found or null if nothing is available
     */
    public ItemPath findItemFromPath(File path) {

        // this is crude but keeping it simple, we start with the fully qualified path and assume 
        // that the cartridge directory exists and that it sits on a valid cartridge, that the
        // component exists and the item matches what is in the manifest.  We do this all with 
        // equality checks using the file system safe names.

        File parent = path.getParentFile();

        // Needs at least a cartridge level and a component level above the item; shorter paths
        // give null.
        if (parent == null) {
            return null;
        }

        File grandparent = parent.getParentFile();

        if (grandparent == null) {
            return null;
        }

        File nextParent = grandparent.getParentFile();

        // Climb to the top two levels. Example: for "a/b/c/d.xml", grandparent ends as "a"
        // (cartridge) and parent as "b" (component).
        while (nextParent != null) {
            parent = grandparent;
            grandparent = nextParent;
            nextParent = nextParent.getParentFile();
        }

        Cartridge itemCartridge = null;
        Component itemComponent = null;
        Item itemItem = null;

        itemCartridge = findCartridgeByProperName(grandparent.getName());

        if (itemCartridge == null) {
            return null;
        } else {

            // Component names are compared with their file-system-safe forms, as cartridge names
            // are.
            itemComponent = itemCartridge.findComponentByProperName(parent.getName());

            if (itemComponent == null) {
                return null;
            } else {

                // Drops the component path and its separator, so "a/b/c/d.xml" gives item name
                // "c/d.xml".
                String itemName = path.getPath().substring(parent.getPath().length() + 1);

                itemItem = itemComponent.findItemByName(itemName);

                if (itemItem == null) {
                    return null;
                }

            }
        }

        return new ItemPath(itemCartridge, itemComponent, itemItem);
    }

    /**
     * Find the cartridge with the provided <i>file safe</i> proper name.
     * 
     * @param name name of the desired cartridge
     * 
     * @return the desired cartridge or null it the manifest doesn't contain it
     */
    public Cartridge findCartridgeByProperName(String name) {
        // Exact, case-sensitive match; the first cartridge that matches is returned.
        for (Cartridge cartridge : cartridgeList) {
            Identity identity = cartridge.getIdentity();
                
            if (identity.getFileSystemSafeName().equals(name)) {
                return cartridge;
            }
        }
            
        return null;
    }

    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

    /**
     * Called when reading a manifest with no target object supplied.
     */
    public static Manifest JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx)
         throws JiBXException {
        return new Manifest();
    }

    public final Manifest JiBX_cartridge_jibx_unmarshal_1_0(UnmarshallingContext ctx)
         throws JiBXException {
        // Pairs with popObject below; an exception in between leaves the object on the context
        // stack.
        ctx.pushTrackedObject(this);


        // An existing list is reused and filled; a new one is made only when the field is null.
        CartridgeList objn = this.cartridgeList;
        if (objn == null) {
            objn = CartridgeList.JiBX_cartridge_jibx_newinstance_5_0(ctx);
        }
        this.cartridgeList = objn.JiBX_cartridge_jibx_unmarshal_5_0(ctx);


        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 5 is the one JiBX_getIndex returns, so this goes through the manifest's own
        // mapping.
        ctx.getUnmarshaller(5).unmarshal(this, ctx);
    }

    public final void JiBX_cartridge_jibx_marshal_1_0(MarshallingContext ctx)
         throws JiBXException {
        ctx.pushObject(this);

        // The list is used without a null check, so setting it to null makes marshalling fail.
        cartridgeList.JiBX_cartridge_jibx_marshal_5_0(ctx);


        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(5, "com.raldaro.nitro.service.cartridge.api.Manifest")
            .marshal(this, ctx);
    }

    public int JiBX_getIndex() { return 5; }
}
