/*
 * Base class for handlers whose deployments are recorded only as registered component infos. The
 * object returned by the subclass's deploy is stored on that info as handler data and handed back
 * to the matching undeploy. The persistent hooks are final no-ops, so subclasses implement just
 * the two abstract methods. isDeployed builds a fresh info and checks whether the set of deployed
 * components contains it, so it depends on that info's equality.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;

public abstract class TransientSubDeploymentHandler extends SubDeploymentHandler {
	public final void deployTransient( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		// deploy runs before registration, so if it throws, the component is never registered.
		Object handlerData = deploy( cartridge, component, componentDir, deployment );
		CartridgeComponentDeploymentInfo deploymentInfo = newComponentDeploymentInfo( cartridge, component, componentDir );
		deploymentInfo.setHandlerData( handlerData );
		registerDeployedComponent( deploymentInfo );
	}
	
	protected abstract Object deploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException;
	
	public final void undeployTransient( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		try {
			Object handlerData = getDeployedComponentInfo( cartridge, component, componentDir ).getHandlerData();
			undeploy( cartridge, component, componentDir, deployment, handlerData );
		}
		finally {
			// The registration is removed in finally, so a component whose undeploy throws is
			// still dropped from the deployed set.
			registerUndeployedComponent( cartridge, component, componentDir );
		}
	}
	
	protected abstract void undeploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData ) throws CartridgeDeploymentException;
	
	public final void deployPersistent( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException { }
	
	public final void undeployPersistent( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException { }

	public boolean isDeployed( Cartridge cartridge, Component component, File componentDir ) {
		try {
			return( getAllDeployedComponents().contains( newComponentDeploymentInfo( cartridge, component, componentDir ) ) );
		}
		catch( CartridgeDeploymentException cde ) {
			// The checked exception is rethrown unchecked because isDeployed declares none.
			throw new IllegalArgumentException( cde );
		}
	}
}
