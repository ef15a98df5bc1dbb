package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.DeploymentHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

/**
 * Provides generic functionality for all deployment handlers. This class
 * follows the <b>Template Method</b> pattern, allowing child classes to
 * initialize the actual deployment mechanisms of the class.
 * 
 */
public abstract class DeploymentHandlerSupport extends AbstractNitrogenService implements
		DeploymentHandler, NitrogenBroadcastingService
{
	/** A map used to record all deployed components. */
	private Map<CartridgeComponentDeploymentInfo, CartridgeComponentDeploymentInfo> mDeployedComponents = new ConcurrentHashMap<CartridgeComponentDeploymentInfo, CartridgeComponentDeploymentInfo>(
			4);

	/**
	 * Keeps track of the undeployed cartridge <code>Component</code>s.
	 */
	private Set<CartridgeComponentDeploymentInfo> mUndeployedComponents = new HashSet<CartridgeComponentDeploymentInfo>(
			4);

	/** A sequence counter for notifications. */
	private AtomicLong mNotificationSeq = new AtomicLong(0);

	/** Contains a reference to the live instance of the cartridge service. */
	private CartridgeService mCartridgeService;

	/**
	 * Set the cartridge service.
	 * 
	 * @param cartridgeService
	 *        The hosting cartridge service.
	 */
	public void setCartridgeService(CartridgeService cartridgeService)
	{
		mCartridgeService = cartridgeService;
	}

	/**
	 * Get the live instance of the cartridge service.
	 * 
	 * @return A reference to the live instance of
	 *         <code>CartridgeService</code>.
	 */
	public CartridgeService getCartridgeService()
	{
		return mCartridgeService;
	}

	/**
	 * Snapshot a deployed component.
	 * 
	 * @param ccdi
	 *        The <code>CartridgeComponentDeploymentInfo</code>.
	 */
	protected void registerDeployedComponent(CartridgeComponentDeploymentInfo ccdi)
			throws CartridgeDeploymentException
	{
		// Deployed and undeployed state are changed together under the instance lock. A component
		// is never left in both collections by this method.
		synchronized (this)
		{
			// The info object is both key and value, so lookups by an equal, newly built info
			// return the stored one, along with its handler data.
			mDeployedComponents.put(ccdi, ccdi);
			mUndeployedComponents.remove(ccdi);
		}

		// The notification is sent outside the lock, so listeners never run while this instance is
		// held.
		sendNotification("com.raldaro.nitro.service.cartridge.deployment.SubDeploymentHandler.deploy", ccdi);
	}

	/**
	 * Send a notification of the given type carrying the component info as user data.
	 * 
	 * @param type
	 *        The notification type.
	 * @param ccdi
	 *        The <code>CartridgeComponentDeploymentInfo</code>.
	 */
	protected void sendNotification(String type, CartridgeComponentDeploymentInfo ccdi)
	{
		// Sequence numbers start at 0 and increase for each notification sent from this handler,
		// across all notification types.
		Notification notification = new Notification(type, this, mNotificationSeq
				.getAndIncrement());
		notification.setUserData(ccdi);

		sendNotification(notification);
	}

	/**
	 * Snapshot an undeployed component.
	 * 
	 * @param cartridge
	 *        The <code>Cartridge</code> to which the component belongs.
	 * @param component
	 *        The undeployed <code>Component</code>.
	 * @param componentDir
	 *        The directory containing the component's content.
	 */
	protected void registerUndeployedComponent(Cartridge cartridge, Component component,
			File componentDir) throws CartridgeDeploymentException
	{
		CartridgeComponentDeploymentInfo ccdi = newComponentDeploymentInfo(cartridge, component,
				componentDir);

		synchronized (this)
		{
			// If the component was not registered, remove returns null. A null is then added to
			// the undeployed set and sent as the notification's user data.
			ccdi = mDeployedComponents.remove(ccdi);

			mUndeployedComponents.add(ccdi);
		}

		sendNotification("com.raldaro.nitro.service.cartridge.deployment.SubDeploymentHandler.undeploy", ccdi);
	}

	protected CartridgeComponentDeploymentInfo getDeployedComponentInfo(Cartridge cartridge,
			Component component, File componentDir) throws CartridgeDeploymentException
	{
		return mDeployedComponents.get(newComponentDeploymentInfo(cartridge, component,
				componentDir));
	}

	public CartridgeComponentDeploymentInfo newComponentDeploymentInfo(Cartridge cartridge,
			Component component, File componentDir) throws CartridgeDeploymentException
	{
		try
		{
			// Equality rests on the absolute directory path and the deploy file URL. Any lookup
			// must pass the same componentDir that was used at registration.
			return new CartridgeComponentDeploymentInfo(cartridge, component, componentDir
					.getAbsolutePath(), component.getDeployFileURL(componentDir));
		}
		catch (FileNotFoundException ex)
		{
			// This is thrown when the component cannot resolve its deploy file URL in
			// componentDir.
			throw new CartridgeDeploymentException(ex.getMessage(), ex);
		}
	}

	@Override
	public void diagnosticSnapshot(PrintStream os)
	{
		os.println("Deployed components:");
		// The undeployed set is a plain HashSet read here without the lock. A concurrent register
		// can make this iteration fail.
		for (CartridgeComponentDeploymentInfo deployedComponent : mDeployedComponents.keySet())
		{
			os.println(deployedComponent);
		}
		os.println("Undeployed components:");
		for (CartridgeComponentDeploymentInfo undeployedComponent : mUndeployedComponents)
		{
			os.println(undeployedComponent);
		}
		os.print("\n-----\n");
	}

	public Set<CartridgeComponentDeploymentInfo> getAllDeployedComponents()
	{
		// This is a read-only live view of the concurrent map's keys, not a snapshot.
		return Collections.unmodifiableSet(mDeployedComponents.keySet());
	}

	public void startupDeploy(Cartridge cartridge, Component component, File componentDir,
			Deployment deployment) throws CartridgeDeploymentException
	{
		// Nothing to do by default.
	}
}
