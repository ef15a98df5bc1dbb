package com.raldaro.nitro.service.cartridge.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * A ZIP writer that records each cartridge item in a manifest, with its size and optional hash,
 * and writes that manifest as the last entry on close.
 */
public class CartridgeOutputStream extends ZipOutputStream {

    protected Manifest manifest = new Manifest();
    private boolean closed = false;
    private boolean closedEntry = false;
    private long entrySize = 0L;
    private Item currentItem = null;
    private MessageDigest messageDigest = null;
    private boolean zeroAlgorithm = false;
    /**
     * Entry names already written; each item path is written into the archive at most once.
     */
    private List mAddedEntries = new ArrayList(10);

    public CartridgeOutputStream(OutputStream out) {
        super(out);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.zip.ZipOutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Guarded so that a second close neither writes a second manifest nor fails.
        if (!closed) {

            ZipEntry zipEntry = new ZipEntry("manifest.xml");
            putNextEntry(zipEntry);
            // The manifest entry belongs to no item.
            currentItem = null;
            // Clearing the item first keeps the manifest write from hashing into, or sizing, the
            // last item.
            closedEntry = false;

            // Final cartridges drop their item sources before the manifest
            // is marshalled.
            for (Cartridge cartridge : manifest.getCartridgeList()) {
                if (cartridge.isFinalFlag()) {
                    cartridge.clearItemSource();
                }
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
                IMarshallingContext mctx = bindingFactory.createMarshallingContext();
                mctx.setIndent(4);
                mctx.marshalDocument(manifest, "UTF-8", null, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                CartridgeUtil.saveStream(bais, this);
                // Closing the manifest entry here is needed because the overridden closeEntry only
                // records item data when an item is current.
                closeEntry();
            } catch (JiBXException jibxe) {
                IOException ioe = new IOException("JiBX Exception: " + jibxe.getMessage());
                ioe.initCause(jibxe);
                throw ioe;
            }

            super.close();
            // Set only after a successful close, so getManifest stays unavailable if writing the
            // manifest fails.
            closed = true;
        }
    }

    /**
     * Returns true only if a new ZIP entry was opened; for a duplicate path the currently open
     * entry and its item and hash state are left as they are.
     */
    public boolean putNextEntry(Cartridge cartridge, Component component, Item item) throws CartridgeException,
            IOException {

        // The cartridge, component and item already in the manifest are reused in place of the
        // arguments, so data lands on the stored objects.
        cartridge = addCartridge(cartridge);
        Component existingComponent = cartridge.getComponent(component.getIdentity());
        if (existingComponent != null) {
            component = existingComponent;
        } else {
            cartridge.getComponentList().add(component);
        }

        // Reuse an item with the same name that the component already has.
        boolean found = false;
        for (Item componentItem : component.getItems()) {
            if (componentItem.getName().equals(item.getName())) {
                item = componentItem;
                found = true;
                break;
            }
        }

        if (!found) {
            // Add the new item to the component.
            component.getItems().add(item);
        }

        File cartridgeZipPath = new File(cartridge.getProperDirName());
        File componentZipPath = new File(cartridgeZipPath, component.getProperDirName());
        File itemZipFile = new File(componentZipPath, item.getName());

        String entryName = itemZipFile.getPath();
        if (item.isDirectory()) {
            // A trailing slash is what marks a ZIP entry as a directory.
            entryName += '/';
        }

        // This is not a file system entry name but the name of a ZIP entry,
        // which must use '/' as separator.
        entryName = entryName.replace('\\', '/');

        boolean added = false;

        // Do not add duplicates into the ZIP archive.
        if (mAddedEntries.contains(entryName)) {
            return false;
        }

        if (!mAddedEntries.contains(entryName)) {
            ZipEntry zipEntry = new ZipEntry(entryName);
            putNextEntry(zipEntry);
            mAddedEntries.add(entryName);
            added = true;
        }

        currentItem = item;
        closedEntry = false;

        // A null algorithm means no hashing, an empty one means the zero
        // hashing algorithm.
        String algorithm = cartridge.getHashAlgorithm();
        // The digest is chosen per cartridge for each entry, so items in one stream can use
        // different algorithms.
        if (algorithm == null) {
            messageDigest = null;
            zeroAlgorithm = false;
        } else if (algorithm.length() == 0) {
            messageDigest = null;
            zeroAlgorithm = true;
        } else {
            try {
                messageDigest = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException nsae) {
                throw new CartridgeException("No Such Algorithm: " + algorithm + " for generating hashcodes.",
                        nsae);
            }
        }
        return added;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.zip.ZipOutputStream#closeEntry()
     */
    @Override
    public void closeEntry() throws IOException {

        // Ignore repeated calls for the same entry.
        if (closedEntry) {
            return;
        }

        if (currentItem != null) {
            if (messageDigest == null) {
                if (zeroAlgorithm) {
                    // An empty hash records the zero algorithm, kept apart from a null hash, which
                    // means no hashing.
                    currentItem.setHash("");
                } else {
                    currentItem.setHash(null);
                }
            } else {
                String hashString = CartridgeUtil.base64Encode(messageDigest.digest());
                currentItem.setHash(hashString);
            }

            currentItem.setSize(entrySize);
        }
        // Reset for every entry, the manifest one included, so sizes never carry over.
        entrySize = 0;
        super.closeEntry();

        closedEntry = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.zip.ZipOutputStream#write(byte[], int, int)
     */
    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        // Only bytes passing through this method are hashed and counted.
        if (messageDigest != null) {
            messageDigest.update(b, off, len);
        }

        super.write(b, off, len);

        entrySize += len;
    }

    public Manifest getManifest() throws CartridgeException {
        if (!closed) {
            // Before close the manifest is still incomplete, because the manifest entry is not yet
            // written.
            throw new CartridgeException("Stream must be closed before you can access the Manifest.");
        }
        return manifest;
    }

    /**
     * This method searches for the presence of a cartridge in this this stream.
     * This search is based on the cartridge identity. If a cartridge with the
     * same identity is already present then that cartridge is returned and
     * nothing is added.
     *
     * @param cartridge
     */
    public Cartridge addCartridge(Cartridge cartridge) {
        // First look for a cartridge by the same identity.
        if (manifest.getCartridgeList().containsByIdentity(cartridge)) {
            return manifest.getCartridgeList().getByIdentity(cartridge.getIdentity());
        }

        manifest.getCartridgeList().add(cartridge);

        return cartridge;
    }
}
