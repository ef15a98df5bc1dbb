package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stores WCF dashboard files from a cartridge in the WCF persistence service under a group and
 * resource name taken from each item path.
 */
public class WCFDeploymentHandler extends PersistentSubDeploymentHandler implements WCFDeploymentHandlerMBean {
	private static final LogCategory CAT = LogCategory.getInstance( WCFDeploymentHandler.class );
	private static final String TYPE = "WCF Dashboard";
	public static final String WCF_BASE_DIR_NAME = "wcf";
	public static final String[] ENHANCED_SUFFIXES = new String[] { "500:wcf" };

	private WCFPersistenceManagerServiceMBean mWcfPersistenceManagerService;
	
	public void setWcfPersistenceManagerService( WCFPersistenceManagerServiceMBean inWcfPersistenceManagerService ) {
		mWcfPersistenceManagerService = inWcfPersistenceManagerService;
	}
	
	@Override
	protected void deploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		List<Item> itemList = component.getItems();
		for (Item item : itemList) {
			File absItemFile = new File( componentDir, item.getName());
	
			//if we encountered a directory skip, otherwise we'll get an extra directory in the results
			if ( absItemFile.isDirectory() ) { continue; }
			
			// This is the wcf dashboard configuration. Needs to be parsed out
			String name = getResouceName( item.getName());
			String group = getGroup( item.getName());
			
			try {
				OutputStream os = mWcfPersistenceManagerService.store( group, name );
				FileInputStream fis = new FileInputStream( absItemFile );
				CartridgeUtil.saveStream( new BufferedInputStream( fis ), os );
				// Streams are closed only on success; an IOException during the copy leaves both
				// open.
				os.close();
				fis.close();
			}
			catch (IOException ioe) {
				throw new CartridgeDeploymentException( "Cannot add wcf resource.", ioe );
			}
		}
	}

	protected void undeploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		List<Item> itemList = component.getItems();
		for (Item item : itemList) {
			File absItemFile = new File( componentDir, item.getName());
			
			//if we encountered a directory skip, otherwise we'll get an extra directory in the results
			if ( absItemFile.isDirectory() ) { continue; }
			
			// This is the wcf dashboard configuration. Needs to be parsed out
			String name = getResouceName( item.getName());
			String group = getGroup( item.getName());
			
			try {
				mWcfPersistenceManagerService.delete( group, name );
			}
			catch (IOException e) {
				CAT.log( "cannotDeleteItem", new Object[] { group, name }, e );
			}
		}
	}

	/**
	 * Drops the "wcf/" prefix and the first two path segments. Example: "wcf\a\b\c\d.xml" gives
	 * "c/d.xml". The item must sit at least two levels under wcf, or the substring yields the
	 * wrong part or fails.
	 */
	private String getResouceName( String itemName ) {
		String resource = itemName;
		resource = resource.replace( '\\', '/' );
		resource = resource.substring(WCF_BASE_DIR_NAME.length() + 1);
		int index = resource.indexOf('/');
		//get rid of token and token id
		// still may be image but will let NITRO backend deal with it
		index = resource.indexOf('/', index+1); 
		resource = resource.substring(index+1);
		return resource;
	}
	
	/**
	 * Keeps the two segments after "wcf/", joined by ':'. Example: "wcf/a/b/c/d.xml" gives "a:b".
	 * With fewer than three segments after the prefix, indexOf returns -1 and substring throws.
	 */
	private String getGroup( String itemName ) {
		String group = itemName;
		group = group.replace( '\\', '/' );
		group = group.substring(WCF_BASE_DIR_NAME.length() + 1);
		int index = group.indexOf('/');
		//get rid of token and token id
		index = group.indexOf('/', index+1); 
		group = group.substring(0, index);
		group = group.replace('/', ':');
		return group;
	}

	public String getType() {
		return( TYPE );
	}
}
