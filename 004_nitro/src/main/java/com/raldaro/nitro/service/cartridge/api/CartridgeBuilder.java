package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is used to build a cartridge
 * <p>
 * NOTE: Thrown CartridgeException messages will never be localizable
 */

public class CartridgeBuilder 
{
	
	//-------------------------------------------------------------------------
	// Protected Member Variables
	//-------------------------------------------------------------------------
    
	/** 
     * This is the directory to build the cartridge into
     */
    protected File destinationDir;
    
    /** 
     * Cartridge manifest being built
     */
    protected Manifest manifest;

    /** 
     * If we're running the service then we can be smart an look the items up in the explode directory of
     * the instance being run
     */
    protected CartridgeManager cartridgeManager;
		
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	
	/**
	 * CartridgeBuilder constructor - 
	 * Use this to create a cartridge builder if you are not running the cartridge
	 * service; items are read from their source files
	 * @param dest - File representing directory to build car file to
	 */
	public CartridgeBuilder(File dest) {
		this(dest, null);
	}
	
	/**
	 * CartridgeBuilder constructor - 
	 * Use this to create a cartridge builder if you are running the cartridge
	 * service (i.e. server)
	 * @param destinationDir - File representing directory to build car file to
	 */
    public CartridgeBuilder(File destinationDir, CartridgeManager cartridgeManager)
    {
        this.destinationDir = destinationDir;
        this.cartridgeManager = cartridgeManager;
        this.manifest = new Manifest();
    }
    	
	//-------------------------------------------------------------------------
	// Accessors
	//-------------------------------------------------------------------------
	
	/**
	 * Add a cartridge to this cartridge builder.
     * 
	 * @param cartridge
	 * @throws CartridgeException
	 */
	public void addCartridge(Cartridge cartridge) throws CartridgeException 
	{
		manifest.getCartridgeList().add(cartridge);
	}

	
	/**
	 * Add a list of cartridgeds to this cartridge builder.
     * 
	 * @param cartridgeList
	 * @throws CartridgeException
	 */
	public void addCartridges(CartridgeList cartridgeList) throws CartridgeException 
	{
		manifest.getCartridgeList().addAll(cartridgeList);
	}
	
	/**
     * Build a manifest and a cartridge file based upon the current cartridges that have been loaded. The cartridge
     * file built will be properly named and contain the manifest.
     * 
     */
    public void build() throws CartridgeException
    {
        CartridgeList cartridgeList = this.manifest.getCartridgeList();
		
		// An empty list is rejected before any directory or file is created.
		if(cartridgeList.size() <= 0) {
			throw new CartridgeException("Can't build cartridge: Cartridge list is empty.");
		}
		
		destinationDir.mkdirs();
		File carFile =  new File(destinationDir, cartridgeList.getProperFilename());
		
		try {
		    // Entries are written to a temp file in the same directory and copied to the final
		    // name only after the manifest is reordered, so a failed build never leaves a partial
		    // car file under the real name.
		    File tempDestFile = File.createTempFile(carFile.getName(), ".tmp", destinationDir);
			FileOutputStream fos = new  FileOutputStream(tempDestFile);
			CartridgeOutputStream cos;
			try {
			    cos = new CartridgeOutputStream(fos);
		        for (Cartridge cartridge : cartridgeList) {
		            for(Component component : cartridge.getComponentList()){
		            	for (Item item : component.getItems()) {
		            		File itemFile;
		            		if (this.cartridgeManager == null) {
		            			// not running in service so get from source location
		            			itemFile = item.getSourceFile();
		            		} else {
		            			// With a manager, items come from the exploded copy of the running
		            			// instance, laid out as home/cartridge/component/item.
		            			File repositoryHome = cartridgeManager.getExplodedCartridgeHome();
		            			File cartridgePath = new File(repositoryHome, cartridge.getProperDirName());
		            			File componentPath = new File(cartridgePath, component.getProperDirName());
		            			itemFile = new File(componentPath, item.getName());
		            		}
		            		// A missing item stops the whole build with an exception; the temp
		            		// file is left behind.
		            		if ((itemFile != null) && (itemFile.exists())) {                             
		            			// Directories get an entry but no data; a duplicate path gets neither.
		            			if (cos.putNextEntry(cartridge, component, item) && !itemFile.isDirectory()) {
		            			    FileInputStream fis = new FileInputStream(itemFile); 

		            			    try {
		                                // Just write out the item. Its been verified
		                                item.setSize(CartridgeUtil.saveStream(fis, cos));
		            			    } finally {
		            			        fis.close();
		            			    }
		            			}
		            		} else {
		            			// Throw exception so that caller knows something went wrong.
		            			throw new CartridgeException("Can't Build Cartridge: item not found: " 
		            					+ item.getName() + " in location: " + item.getSource());
		            		}
		            	}			            	
		            }
		        }
		        // put manifest at the end of the file
		        cos.close();
			}
			finally {			
			    // Runs even if writing fails; the cartridge stream is closed only on success,
			    // since closing it writes the manifest.
			    fos.close();
			}				
			
            // Reorder the car file so that the manifest is first and finalize
            Manifest manifest = cos.getManifest();
            // The manifest is taken from the stream only after close, when every item size is
            // recorded.
            CartridgeUtil.reorderCarManifest(manifest, tempDestFile, carFile);
			
			// delete temp file
			tempDestFile.delete();
		} catch (FileNotFoundException fnfe) {
			throw new CartridgeException("Can't build cartridge: " +
					" File not found: " + fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			throw new CartridgeException("Can't build cartridge: " +
					" IO Exception: " + ioe.getMessage(), ioe);
		}
		
    }
    
    

}
