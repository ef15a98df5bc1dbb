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
 * Output stream for writing .car files.
 * <p>
 * <b>Note: All filenames must be cannonicalized before sending to this class. </b> <b>Note: The
 * output filename should also be native filename encoded if that is needed.</b>
 */
public class CartridgeOutputStream extends ZipOutputStream
{
    /**
     * Accumulates cartridges, components and items as entries are written. It is serialised as
     * manifest.xml when the stream is closed.
     */
    protected Manifest manifest = new Manifest();
    private boolean closed = false;
    private boolean closedEntry = false;
    private long entrySize = 0;
    private Item currentItem = null;
    private MessageDigest messageDigest = null;
    private boolean zeroAlgorithm = false;
    /**
     * Entry names already written. This is used to skip duplicate ZipEntry names, which
     * ZipOutputStream would reject.
     */
    private List mAddedEntries = new ArrayList(10);
    /**
     * Creates a new CartridgeOutputStream
     * 
     * @param out
     *            the underlying output stream
     */
    public CartridgeOutputStream(OutputStream out)
    {
        super(out);

    }

    @Override
    public void close() throws IOException
    {
        // close is idempotent; a second call writes no second manifest.
        if (!closed)
        {
            // The last item's entry is closed first so its size and hash are recorded. Clearing
            // currentItem then means closing the manifest entry does not record onto that item.
            closeEntry();
            currentItem = null;
            ZipEntry zipEntry = new ZipEntry("manifest.xml");
            putNextEntry(zipEntry);
            // putNextEntry closed the previous entry and set closedEntry to true. It is reset here
            // so the manifest's closeEntry actually runs.
            closedEntry = false;

            try
            {
                // Add the manifest.xml
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
                IMarshallingContext mctx = bindingFactory.createMarshallingContext();
                mctx.setIndent(4);
                mctx.marshalDocument(manifest, "UTF-8", null, baos);

                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                CartridgeUtil.saveStream(bais, this);

                closeEntry();
            }
            catch (JiBXException jibxe)
            {
                IOException ioe = new IOException("JiBX Exception: " + jibxe.getMessage());
                ioe.initCause(jibxe);
                throw ioe;
            }

            // super.close runs only after the manifest entry is complete. If marshalling fails,
            // the stream stays open and closed stays false.
            super.close();
            closed = true;
        }
    }

    public boolean putNextEntry(Cartridge cartridge, Component component, Item item) throws CartridgeException,
            IOException
    {
        // Reuses an already registered cartridge with the same identity, so the component is
        // attached to the instance that is in the manifest.
        cartridge = addCartridge(cartridge);

        Component tmpComp = cartridge.getComponent(component.getIdentity());;

        if (tmpComp != null)
        {
            component = tmpComp;
        }
        else
        {
            cartridge.getComponentList().add(component);
        } // else

        // Items are matched by name, so re-adding an item reuses the manifest's instance and its
        // hash and size are overwritten.
        boolean found = false;

        for (Item componentItem : component.getItems())
        {
            if (componentItem.getName().equals(item.getName()))
            {
                item = componentItem;
                found = true;
                break;
            }
        }

        if (!found)
        {
            component.getItems().add(item);
        }

        // Zip entry names always use forward slashes, whatever the platform separator.
        File cartridgeZipPath = new File(cartridge.getProperDirName());
        File componentZipPath = new File(cartridgeZipPath, component.getProperDirName());
        File itemZipFile = new File(componentZipPath, item.getName());
        String entryName = itemZipFile.getPath();

        if (item.isDirectory())
        {
            // A trailing slash marks the zip entry as a directory.
            entryName = entryName + "/";
        }

        entryName = entryName.replace('\\', '/');

        boolean added = false;

        // For a duplicate path, no new entry is opened, and the currently open entry and its
        // item and hash state are left as they are.
        if (mAddedEntries.contains(entryName))
        {
            return false;
        }

        if (!mAddedEntries.contains(entryName))
        {
            ZipEntry zipEntry = new ZipEntry(entryName);
            putNextEntry(zipEntry);

            mAddedEntries.add(entryName);
            added = true;
        }

        currentItem = item;
        closedEntry = false;

        String algorithm = cartridge.getHashAlgorithm();

        // A null algorithm means no hash is stored. An empty algorithm stores an empty hash.
        // Otherwise a digest of the entry bytes is stored.
        if (algorithm == null)
        {
            messageDigest = null;
            zeroAlgorithm = false;
        }
        else if (algorithm.length() == 0)
        {
            messageDigest = null;
            zeroAlgorithm = true;
        }
        else
        {
            try
            {
                messageDigest = MessageDigest.getInstance(algorithm);
            }
            catch (NoSuchAlgorithmException nsae)
            {
                throw new CartridgeException("No Such Algorithm: " + algorithm + " for generating hashcodes.", nsae);
            }
        } // else

        return added;
    }

    /**
     * Closes the current entry and put the size and checksum into the previous put object.
     * 
     * @exception IOException
     *            if any I/O error occurs.
     */
    @Override
    public void closeEntry() throws IOException
    {
        // Guards against double-closing, because close and putNextEntry can both close the same
        // entry.
        if (closedEntry)
        {
            return;
        }

        if (currentItem != null)
        {
            if (messageDigest == null)
            {
                if (zeroAlgorithm)
                {
                    currentItem.setHash("");
                }
                else
                {
                    currentItem.setHash(null);
                }
            }
            else
            {
                // digest also resets the MessageDigest, although putNextEntry obtains a new
                // instance for each entry anyway.
                String hashString = CartridgeUtil.base64Encode(messageDigest.digest());
                currentItem.setHash(hashString);
            }

            // entrySize counts uncompressed bytes passed to write, not the compressed size.
            currentItem.setSize(entrySize);
        }

        entrySize = 0;
        super.closeEntry();
        closedEntry = true;
    }

    /**
     * Writes an array of bytes to the current Cartridge entry.
     * 
     * @param b
     *            the byte array
     * @param off
     *            the offset of the data
     * @param len
     *            the length of the data
     * @exception IOException
     *            if any I/O error occurs.
     */
    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException
    {
        if (messageDigest != null)
        {
            messageDigest.update(b, off, len);
        }

        super.write(b, off, len);
        // The count is taken after the write succeeds, so a failed write is not counted.
        entrySize += len;
    }

    public Manifest getManifest() throws CartridgeException
    {
        if (!closed)
        {
            // The manifest is complete only after close has written it.
            throw new CartridgeException("Stream must be closed before you can access the Manifest.");
        }

        return manifest;
    }

    public Cartridge addCartridge(Cartridge cartridge)
    {
        if (manifest.getCartridgeList().containsByIdentity(cartridge))
        {
            return manifest.getCartridgeList().getByIdentity(cartridge.getIdentity());

        }

        manifest.getCartridgeList().add(cartridge);
        return cartridge;
    }

}
