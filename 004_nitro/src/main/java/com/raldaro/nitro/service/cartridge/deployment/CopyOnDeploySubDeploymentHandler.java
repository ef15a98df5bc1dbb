package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;
import java.io.IOException;

/**
 * A copy-on-deploy sub-deployment handler is one which takes a temporary copy
 * of component data when the component is deployed, and uses that copy for all
 * subsequent deployment tasks. Using a <b>copy-on-deploy</b> deployment handler
 * ensures that changes to the component's data do not have any impact until the
 * component is redeployed.
 * 
 */
public abstract class CopyOnDeploySubDeploymentHandler extends SubDeploymentHandler
{
	/**
	 * Deploy a cartridge component. The component is copied to a temporary
	 * location and the {@link #deploy} method is invoked, deploying the
	 * temporary copy.
	 * 
	 * @param cartridge
	 *        The <code>Cartridge</code> to which the component belongs.
	 * @param component
	 *        The <code>Component</code> describing the content of the
	 *        deployable component being deployed.
	 * @param componentDir
	 *        The directory containing the component's content.
	 * @param deployment
	 *        The <code>Deployment</code> to which the component belongs.
	 * 
	 * @throws CartridgeDeploymentException
	 */
	@Override
	public void deployTransient(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		// The subclass always deploys from the temporary copy, not from componentDir. Later edits
		// to componentDir have no effect until redeploy.
		File tempDir = getTemporaryCopy(cartridge, component, componentDir);
		if (tempDir != null)
		{
			Object handlerData = deploy(cartridge, component, tempDir, deployment);

			// The deployment info is keyed on the original componentDir rather than the copy, so
			// undeploy and isDeployed can look it up using the caller's directory.
			CartridgeComponentDeploymentInfo componentDeploymentInfo = newComponentDeploymentInfo(
					cartridge, component, componentDir);

			// Save the handler-defined state.
			componentDeploymentInfo.setHandlerData(handlerData);

			// Registration happens only after deploy returns. If the subclass throws, nothing is
			// recorded as deployed.
			registerDeployedComponent(componentDeploymentInfo);
		}
		else
			throw new CartridgeDeploymentException("Cannot make a copy of " + componentDir);
	}

	/**
	 * Undeploy a previously deployed component. The undeployment is performed on
	 * the temporary copy acquired by the
	 * {@link #deployTransient} method.
	 * 
	 * @throws CartridgeDeploymentException
	 */
	@Override
	public void undeployTransient(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		try
		{
			// The copy is fetched again, and refreshed if componentDir has changed since deploy.
			// Undeploy therefore sees the current content, not necessarily what was deployed.
			File tempDir = getTemporaryCopy(cartridge, component, componentDir);

			CartridgeComponentDeploymentInfo deployedComponentInfo = getDeployedComponentInfo(
					cartridge, component, componentDir);
			// If the component was never registered as deployed, deployedComponentInfo is null and
			// this line throws NullPointerException. The finally block still runs.
			Object handlerData = deployedComponentInfo.getHandlerData();

			undeploy(cartridge, component, tempDir, deployment, handlerData);
		}
		finally
		{
			// Clean up all previous snapshot state, even if undeployment fails.
			registerUndeployedComponent(cartridge, component, componentDir);
		}
	}

	@Override
	public final void deployPersistent(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		// No persistent deployment.
	}

	@Override
	public final void undeployPersistent(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		// No persistent undeployment.
	}

	/**
	 * For a given cartridge component, get the temporary directory that can be
	 * used for deployment purposes. If <code>componentDir</code> is not
	 * <code>null</code>, the component directory is copied into the temporary
	 * directory unless the two already match; otherwise no copying is done.
	 * 
	 * @param cartridge
	 *        The <code>Cartridge</code> to which the component belongs.
	 * @param component
	 *        The <code>Component</code> describing the content of the
	 *        deployable component being deployed.
	 * @param componentDir
	 *        The directory containing the component's content.
	 * @return The temporary directory.
	 * @throws CartridgeDeploymentException
	 */
	protected File getTemporaryCopy(Cartridge cartridge, Component component, File componentDir)
			throws CartridgeDeploymentException
	{
		File validCopy = null;

		try
		{
			// The temp location comes from the cartridge handler and is returned even when
			// componentDir is null. In that case it is not created or filled.
			validCopy = getCartridgeHandler().getLatestDeployTempDir(cartridge, component);

			if (componentDir != null)
			{
				if (!validCopy.isDirectory())
				{
					if (!validCopy.mkdirs())
					{
						throw new CartridgeDeploymentException("cannot create " + validCopy);
					}
				}

				try
				{
					// The copy is skipped when the temp directory already matches the component
					// directory, so repeated calls do not copy again.
					if (!CartridgeUtil.compareFiles(validCopy, componentDir, false))
					{
						// Copy component dir.
						CartridgeUtil.copyDir(componentDir, validCopy);
					}
				}
				catch (IOException e)
				{
					// A failed compare or copy deletes the temp directory, so a partial copy is
					// never reused as valid.
					CartridgeUtil.deleteDirectory(validCopy, true);
					throw new CartridgeDeploymentException(e);
				}
			}
		}
		catch (IOException ioe)
		{
			throw new CartridgeDeploymentException(ioe);
		}

		return validCopy;
	}

	/**
	 * Deploy a component found in a temporary directory.
	 * <p>
	 * Concrete subclasses need to implement this method.
	 * 
	 * @param cartridge
	 *        The <code>Cartridge</code> to which the component belongs.
	 * @param component
	 *        The <code>Component</code> describing the content of the
	 *        deployable component being deployed.
	 * @param componentDir
	 *        The temporary directory containing the component's content.
	 * @param deployment
	 *        The <code>Deployment</code> to which the component belongs.
	 * @return A handler-defined artifact (e.g. a <i>undeployment key</i>).
	 * @throws CartridgeDeploymentException
	 */
	protected abstract Object deploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException;

	/**
	 * Undeploy a previously deployed component.
	 * <p>
	 * Concrete subclasses must implement this method.
	 * 
	 * @param cartridge
	 *        The <code>Cartridge</code> to which the component belongs.
	 * @param component
	 *        The <code>Component</code> describing the content of the
	 *        deployable component being undeployed.
	 * @param componentDir
	 *        The temporary directory containing the component's content.
	 * @param deployment
	 *        The <code>Deployment</code> to which the component belongs.
	 * @param handlerData
	 *        The <code>Object</code> artifact returned by
	 *        {@link #deploy}.
	 * @throws CartridgeDeploymentException
	 */
	protected abstract void undeploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment, Object handlerData) throws CartridgeDeploymentException;

	public boolean isDeployed(Cartridge cartridge, Component component, File componentDir)
	{
		try
		{
			return getAllDeployedComponents().contains(
					newComponentDeploymentInfo(cartridge, component, componentDir));
		}
		catch (CartridgeDeploymentException e)
		{
			// This turns the checked deployment exception into an unchecked one, because this
			// method declares no checked exceptions.
			throw new IllegalArgumentException(e);
		}
	}
}
