/*
 * Deploys a component by splitting its items by file name. Items ending in "-cmdline.xml" are
 * registered as commands for the cartridge with the command-line service, and every other item
 * goes to the JBoss main deployer as a file URL. When no main deployer is available, both deploy
 * and undeploy hand the whole job to the superclass. Undeploy works in reverse order: it removes
 * the cartridge's commands first and then undeploys the other items. The first failing item stops
 * the loop with a CartridgeDeploymentException.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.sl.impl.cmdline.CommandLineServiceBean;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineServiceException;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.deployment.DeploymentException;

public class CommandLineDeploymentHandler extends JBossDeploymentHandler implements
		CommandLineDeploymentHandlerMBean
{
	private static final LogCategory CAT = LogCategory.getInstance(CommandLineDeploymentHandler.class);

	private CommandLineServiceBean cmdLineService;

	public CommandLineDeploymentHandler()
	{
	}

	@Override
	protected Object deploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		// Without a main deployer none of the item-level steps below can run, so the inherited
		// behaviour is used unchanged.
		if (getMainDeployer() == null)
		{
			return super.deploy(cartridge, component, componentDir, deployment);
		}

		List<Item> itemList = component.getItems();
		// Index 0 holds the command-line files and index 1 holds everything else, as built by
		// separateContext.
		List<Item>[] sep = separateContext(itemList);
		List<Item> contexts = sep[0];
		List<Item> others = sep[1];

		// The plain items are deployed before any commands are registered. If one fails, items
		// deployed earlier in this loop stay deployed and no commands are registered.
		for (Item item : others)
		{
			String itemName = item.getName();
			File absItemFile = new File(componentDir, itemName);
			try
			{
				getMainDeployer().deploy(absItemFile.toURL());
			}
			catch (DeploymentException e)
			{
				CAT.errorUnexpected("Could not deploy item:" + itemName, e);
				throw new CartridgeDeploymentException(e);
			}
			catch (MalformedURLException e)
			{
				CAT.errorUnexpected("Could not deploy item:" + itemName, e);
				throw new CartridgeDeploymentException(e);
			}
		}

		Identity cartridgeIdentity = cartridge.getIdentity();
		for (Item item : contexts)
		{
			String itemName = item.getName();
			File absItemFile = new File(componentDir, itemName);
			try
			{
				// Each command file is registered under the cartridge identity, so several files
				// from one component add to the same identity.
				cmdLineService.deployCartridgeCommands(cartridgeIdentity, absItemFile);
			}
			catch (CommandLineServiceException e)
			{
				throw new CartridgeDeploymentException(e);
			}
		}

		// Returns null because undeploy needs no handler data; it removes commands by cartridge
		// identity and items by file URL.
		return null;
	}

	@Override
	protected void undeploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment, Object handlerData) throws CartridgeDeploymentException
	{
		if (getMainDeployer() == null)
		{
			super.undeploy(cartridge, component, componentDir, deployment, handlerData);
			return;
		}

		List<Item> itemList = component.getItems();
		List<Item>[] sep = separateContext(itemList);
		List<Item> contexts = sep[0];
		List<Item> others = sep[1];

		Identity cartridgeIdentity = cartridge.getIdentity();
		// A single call clears the command registrations for the whole cartridge identity before
		// the plain items are undeployed, so no per-file walk of the command list is needed.
		cmdLineService.undeployCartridgeCommands(cartridgeIdentity);

		for (Item item : others)
		{
			String itemName = item.getName();
			File absItemFile = new File(componentDir, itemName);
			try
			{
				getMainDeployer().undeploy(absItemFile.toURL());
			}
			catch (DeploymentException e)
			{
				CAT.errorUnexpected("Could not undeploy item:" + itemName, e);
				throw new CartridgeDeploymentException(e);
			}
			catch (MalformedURLException e)
			{
				CAT.errorUnexpected("Could not undeploy item:" + itemName, e);
				throw new CartridgeDeploymentException(e);
			}
		}
	}

	/**
	 * Splits items by a case-sensitive suffix match. For example, "jobs-cmdline.xml" goes to the
	 * first list, while "jobs.sar" and "jobs-CMDLINE.xml" go to the second. An empty input gives
	 * two empty lists.
	 */
	private List<Item>[] separateContext(List<Item> lst)
	{
		// A raw List array is built because Java does not allow creating an array of a generic
		// type.
		List<Item>[] sep = new List[] { new ArrayList<Item>(), new ArrayList<Item>() };
		for (Item item : lst)
		{
			String itemName = item.getName();
			if (itemName.endsWith("-cmdline.xml"))
			{
				sep[0].add(item);
			}
			else
			{
				sep[1].add(item);
			}
		}
		return sep;
	}

	@Override
	protected void startService() throws Exception
	{
		super.startService();
	}

	@Override
	public String getType()
	{
		return "Pluggable Command Line";
	}

	public CommandLineServiceBean getCmdLineService()
	{
		return cmdLineService;
	}

	/**
	 * Must be set before a deploy that has a main deployer, since every command file is passed
	 * straight to this service.
	 */
	public void setCmdLineService(CommandLineServiceBean cmdlineService)
	{
		this.cmdLineService = cmdlineService;
	}
}
