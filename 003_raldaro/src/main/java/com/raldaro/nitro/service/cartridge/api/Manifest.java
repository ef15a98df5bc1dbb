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
 * Represents the manifest in a Cartridge.
 */
public class Manifest implements IUnmarshallable, IMarshallable
{
	private static final LogCategory CAT = LogCategory.getInstance(Manifest.class);
	public static final String MANIFEST_FILENAME = "manifest.xml";
	private static ByteArrayInputStream manifestStream =
		null;
/**
 * Cartridge list class
 *
 */
	protected CartridgeList cartridgeList = new CartridgeList();
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
	/**
	 * Loads a manifest object from a Cartridge
	 *
	 * @return <code>Manifest</code> object
	 * @param carFile File object containing car file
	 * @throws CartridgeException if the car file does not have a manifest, or there is an invalid Manifest format, or ioexception
	 */
	public static Manifest loadManifestFromCar(File carFile) throws CartridgeException
	{
		CAT.debug("loadManifestFromCar() carFile: " + carFile.getAbsolutePath());
		try
		{
			FileInputStream is = new FileInputStream(carFile);
			try
			{
				ZipInputStream cartridgeZip = null;
				cartridgeZip = new ZipInputStream(is);
				ZipEntry manifestEntry = null;
				try
				{
					// Entries are scanned in archive order and the loop stops at the first one
					// named exactly "manifest.xml", so a manifest nested in a subdirectory is not
					// matched and a later duplicate is never read.
					for (ZipEntry ze = cartridgeZip.getNextEntry(); ze != null; ze = cartridgeZip.getNextEntry())
					{
						if (ze.getName() != null && ze.getName().equals(MANIFEST_FILENAME))
						{
							// if we find the first
							manifestEntry = ze;
							break;
						}
					}
				}
				catch (IOException ioe)
				{
					CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);
					throw new CartridgeException("Cartridge cannot be loaded: " + ioe.getMessage(), ioe);
				}
				if (manifestEntry == null)
				{
					CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() +
							  ", reason: no manifest found");
					throw new CartridgeException("Not a Cartridge: Provided file: " + carFile.getAbsolutePath() +
												 " Does not have a Manifest.xml");
				}
				else
				{
					Manifest carManifest;
					try
					{
						// The ZIP stream is left positioned at the manifest entry, so the
						// unmarshaller reads only that entry's bytes and never the rest of the
						// archive.
						carManifest = loadManifest(cartridgeZip);
						cartridgeZip.closeEntry();
					}
					catch (IOException ioe)
					{
						CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);
						throw new CartridgeException("Cartridge manifest cannot be loaded from " + carFile.getName() + ": " + ioe.getMessage(), ioe);
					}
					catch (Throwable t)
					{
						CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() +
								  ", reason: " + t, t);
						throw new CartridgeException("Cartridge cannot be loaded: unknown error: " + t, t);
					}
					try
					{
						// This close runs only on the success path; on the error paths the
						// FileInputStream is still closed by the outer finally block.
						cartridgeZip.close();
					}
					catch (IOException e)
					{
						// Failure to close the ZIP file should not affect us
						CAT.ignoreException("Failure to close the ZIP file should not affect us", e);
					}
					return carManifest;
				}
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException ioe)
		{
			CAT.debug("Cannot manifest from car file: " + carFile.getAbsolutePath() + ", reason: " + ioe.getMessage(), ioe);
			throw new CartridgeException("Cartridge cannot be loaded: " + ioe.getMessage(), ioe);
		}
	}
	/**
	 * Loads manifest from an input stream
	 * @return loaded manifest
	 * @param is input stream
	 * @throws CartridgeException if the manifest cannot be unmarshalled from the stream
	 */
	public static Manifest loadManifest(InputStream is) throws CartridgeException
	{
		try
		{
			IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
			IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();
			// A null encoding lets JiBX take the encoding from the document itself, and the cast
			// assumes the binding maps the root element to Manifest.
			Manifest streamManifest = (Manifest) uctx.unmarshalDocument(is, null);
			return streamManifest;
		}
		catch (JiBXException jbxe)
		{
			throw new CartridgeException("Cartridge cannot be loaded: Jibx factory error: " + jbxe.getMessage(), jbxe);
		}
	}
	/**
	 * Stores manifest in an output stream in XML format.
	 * @param os output stream for the manifest
	 * @throws CartridgeException
	 */
	public void storeManifest(OutputStream os) throws CartridgeException
	{
		try {
			IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
			IMarshallingContext ctx = bindingFactory.createMarshallingContext();
			// Null encoding and standalone set to true; the document goes to the caller's stream,
			// which stays open and is the caller's to close.
			ctx.marshalDocument(this, null, Boolean.valueOf(true), os);
		}
		catch (JiBXException jbxe)
		{
			throw new CartridgeException("Cartridge cannot be written: Jibx factory error: " + jbxe.getMessage(), jbxe);
		}
	}
	/**
	 * get the cartridge list
	 * 
	 * @return <code>CartridgeList</code> cartridge list
	 */
	public CartridgeList getCartridgeList()
	{
		return this.cartridgeList;
	}
	/**
	 * set the cartridge list
	 * @param cartridgeList cartridge list
	 */
	public void setCartridgeList(CartridgeList cartridgeList)
	{
		this.cartridgeList = cartridgeList;
	}
	/**
	 * Given a file path, find the cartridge item it refers to.
	 * @param path file path of the item
	 * @return ItemPath, containing the cartridge, component and item, or null if not found
	 */
    public ItemPath findItemFromPath(File path) {
        /* The passed path should point to a file.  Therefore, we start with the parent. The component name
         * is the name of the parent's parent. The cartridge name is the name of the parents' parents', parent.
         * "item" ( a file in a Cartridge), component name, cartridge name.*/
        File parent = path.getParentFile();
        if (parent == null) return null;
        File grandparent = parent.getParentFile();
        if (grandparent == null) return null;
        // Walk up until grandparent is the top-most directory (cartridge) and parent the one below it (component)
        File nextParent = grandparent.getParentFile();
        while (nextParent != null) {
            parent = grandparent;
            grandparent = nextParent;
            nextParent = grandparent.getParentFile();
        }
        Cartridge itemCartridge = null;
        Component itemComponent = null;
        Item itemItem = null;
        itemCartridge = findCartridgeByProperName(grandparent.getName());
        if (itemCartridge == null) return null;

        itemComponent = itemCartridge.findComponentByProperName(parent.getName());
		if (itemComponent == null) return(null);
        // The item name is the path relative to the component directory, which can hold
        // subdirectories; the +1 skips the separator.
        final String itemName = path.getPath().substring(parent.getPath().length() + 1);
        
        itemItem = itemComponent.findItemByName(itemName);
		if (itemItem == null) return(null);
		return(new ItemPath(itemCartridge, itemComponent, itemItem));
	}
    /**
     * Given a required name, return the Cartridge object that has the name.
     * @param name file system safe Cartridge name
     * @return Matching Cart
     */
    public Cartridge findCartridgeByProperName(String name)
    {
    	for (Cartridge cartridge : this.cartridgeList)
        {
			Identity identity = cartridge.getIdentity();
			// Names are compared by file-system-safe form, and the first cartridge in list order
			// whose name matches wins.
			if (identity.getFileSystemSafeName().equals(name)) return(cartridge);
        }
        return null;
    }
	public Manifest()
	{
		super();
	}

	// JiBX binding support
	public static Manifest JiBX_cartridge_jibx_newinstance_1_0(Manifest manifest, UnmarshallingContext ctx)
		throws JiBXException
	{
		if (manifest == null)
		{
			manifest = new Manifest();
		}
		return manifest;
	}
	public static Manifest JiBX_cartridge_jibx_unmarshal_1_0(Manifest manifest, UnmarshallingContext ctx)
		throws JiBXException
	{
		ctx.pushTrackedObject(manifest);
		// The cartridge list is filled in place when it already exists, so the list created by the
		// field initializer is reused.
		manifest.cartridgeList = CartridgeList.JiBX_cartridge_jibx_unmarshal_5_0(
			CartridgeList.JiBX_cartridge_jibx_newinstance_5_0(manifest.cartridgeList, ctx), ctx);
		ctx.popObject();
		return manifest;
	}
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Manifest").unmarshal(this, ctx);
	}
	public String JiBX_getName()
	{
		return "com.raldaro.nitro.service.cartridge.api.Manifest";
	}
	public static void JiBX_cartridge_jibx_marshal_1_0(Manifest manifest, MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(manifest);
		CartridgeList.JiBX_cartridge_jibx_marshal_5_0(manifest.cartridgeList, ctx);
		ctx.popObject();
	}
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Manifest").marshal(this, ctx);
	}
}
