/*
 * Imports topology type definitions from the item files of a cartridge component through the
 * topology loader on deploy, and removes them on undeploy. The loader and the persistence service
 * are injected through setters and must be set before either path runs. On a forced undeploy, the
 * topology objects that the loader reports as deleted are also purged from persistence. On an
 * upgrade undeploy, no item is removed at all.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyLoaderMBean;

import java.io.File;
import java.util.List;
import java.util.Set;

public class TopologyTypesDeploymentHandler extends PersistentSubDeploymentHandler implements TopologyTypesDeploymentHandlerMBean {
	private static final String TYPE = "Topology Types";
	public static final String[] ENHANCED_SUFFIXES = new String[] { "500:topology-types.xml" };
	
	private TopologyLoaderMBean mTopologyLoader;
	private PersistenceServiceMBean mPersistenceService;
	
	public void setTopologyLoader( TopologyLoaderMBean inTopologyLoader ) {
		mTopologyLoader = inTopologyLoader;
	}
	
	public void setPersistenceService( PersistenceServiceMBean inPersistenceService ) {
		mPersistenceService = inPersistenceService;
	}

	@Override
	protected void deploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		List<Item> itemList = component.getItems();
		for (Item item : itemList) {
			String itemName = item.getName();
			File itemFile = new File( componentDir, itemName );
			
			try {
				// Directories listed among the items are skipped, so only files are handed to the
				// loader, by absolute path.
				if (itemFile.isDirectory()) { continue; }
				mTopologyLoader.deploy( cartridge, component, itemFile.getAbsolutePath() );
			}
			catch (RuntimeException e) {
				throw new CartridgeDeploymentException( "Unable to import Topology Types from: " + itemFile, e );
			}
		}
	}
	
	@Override
	protected void undeploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		List<Item> itemList = component.getItems();
		for (Item item : itemList) {
			String itemName = item.getName();
			File itemFile = new File( componentDir, itemName );
			
			if (itemFile.isDirectory()) { continue; }
			
			// skip all enhanced topology types in case of upgradeUndeploy
			if( deployment.isUpgradeUndeploy() ) continue;
			
			// The force flag goes to the loader and also decides whether the returned objects are
			// purged from persistence afterwards.
			Set<TopologyObject> deletedObjects = mTopologyLoader.undeploy( cartridge, component, itemFile.getAbsolutePath(), deployment.isForceDeploy() );
			if( deployment.isForceDeploy() ) {
				mPersistenceService.purgeData( deletedObjects );
			}
		}
	}
	
	public String getType() {
		return( TYPE );
	}
}
