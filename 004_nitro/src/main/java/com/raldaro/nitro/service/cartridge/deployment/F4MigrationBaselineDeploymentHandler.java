/*
 * Registers a migration baseline built from a component when it is deployed, and unregisters it
 * when the component is undeployed. Deploy reads the dcm, dcmVersion and f5agent_type attributes
 * and resolves each item name to a file under the component directory. It then passes the
 * attributes, the files and the cartridge's identifying name to the migration service in one call.
 * Undeploy passes only the dcm attribute, so that attribute is the sole value linking the two
 * calls. The service must be set before either one runs.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The deployment handler for 'Foglight4 migration baseline' components.
 * 
 */
public class F4MigrationBaselineDeploymentHandler extends TransientSubDeploymentHandler implements
		F4MigrationBaselineDeploymentHandlerMBean
{
	// Fields ---------------------------------------------------------------------

	private static final LogCategory CAT = LogCategory
			.getInstance(F4MigrationBaselineDeploymentHandler.class);

	/**
	 * Handler type string that getType reports.
	 */
	private static final String TYPE = "Foglight4 Migration Baseline";

	/** The Foglight4 migration baseline service. */
	private Foglight4MigrationServiceMBean mF4MigrationService;

	// Constructors ---------------------------------------------------------------

	public F4MigrationBaselineDeploymentHandler()
	{
	}

	/**
	 * Must be called before deploy or undeploy, because both use the service without a null check.
	 */
	public void setF4MigrationService(Foglight4MigrationServiceMBean migrationService)
	{
		mF4MigrationService = migrationService;
	}

	/*
	 * Deploy the baseline information.
	 */
	@Override
	protected Object deploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		List<Item> itemList = component.getItems();
		String dcmName = component.getSingleAttribute("dcm");
		String dcmVersion = component.getSingleAttribute("dcmVersion");
		String f5AgentType = component.getSingleAttribute("f5agent_type");

		// The list is sized to the item count and keeps the order of getItems. A component with no
		// items still registers a baseline, with an empty file list.
		List<File> files = new ArrayList<File>(itemList.size());
		for (Item item : itemList)
		{
			String itemName = item.getName();
			files.add(new File(componentDir, itemName));
		}

		// Only one registration is made per component, after all files are collected, so the
		// service receives the complete file list at once.
		mF4MigrationService.registerMigrationBaseline(dcmName, dcmVersion, f5AgentType, cartridge
				.getIdentity().getIdentfingName(), files);
		// No handler data is kept, because undeploy reads the dcm attribute from the component
		// again.
		return null;
	}

	/*
	 * Undeploy the migration information.
	 */
	@Override
	protected void undeploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment, Object handlerData) throws CartridgeDeploymentException
	{
		String dcmName = component.getSingleAttribute("dcm");
		// handlerData is not used here; the baseline is found only by the dcm name read from the
		// component.
		mF4MigrationService.unregisterMigrationBaseline(dcmName);
	}

	/**
	 * Get the deployment handler type.
	 */
	@Override
	public String getType()
	{

		return TYPE;
	}
}
