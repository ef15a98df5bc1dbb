/*
 * Starts a replay of every item in a recording component through the injected recording service
 * when the component is deployed, and cancels the replay of the same items when it is undeployed.
 * Each replay is identified by the absolute path of the component directory plus the item name, so
 * an undeploy matches a deploy only when it gets the same directory. The recording service must be
 * set before either call runs, and the looping flag is read on each deploy.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.recording.CdtRecordingServiceMBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The deployment handler for 'CDT recording' components.
 */
public class CdtRecordingDeploymentHandler extends TransientSubDeploymentHandler implements
		CdtRecordingDeploymentHandlerMBean {

	// Fields ---------------------------------------------------------------------

	private static final LogCategory CAT = LogCategory.getInstance(CdtRecordingDeploymentHandler.class);

	/**
	 * Handler type string that getType reports.
	 */
	private static final String TYPE = "CdtRecording";

	/** The CDT recording service. */
	private CdtRecordingServiceMBean mCdtRecordingService;

	/** The number of threads used for record dispatching. */
	private int mNumDispatchThreads;

	/** Indicate whether the CDT recording playback runs in a looping fashion forever. */
	private boolean mPlaybackLooping;

	/**
	 * Must be called before deploy or undeploy, because both call the service directly and a null
	 * field would throw NullPointerException.
	 */
	public void setCdtRecordingService(CdtRecordingServiceMBean cdtRecordingService)
	{
		mCdtRecordingService = cdtRecordingService;
	}

	/*
	 * Deploy the recording.
	 */
	@Override
	protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment)
			throws CartridgeDeploymentException
	{
		List<Item> itemList = component.getItems();
		List<File> files = new ArrayList<File>(itemList.size());
		for (Item item : itemList)
		{
			String itemName = item.getName();
			files.add(new File(componentDir, itemName));

			// Items are replayed in the order getItems returns them, one call per item. The
			// current looping flag is passed on, so the flag's value at deploy time decides how
			// each replay runs.
			mCdtRecordingService.replay(componentDir.getAbsolutePath(), itemName, false, 2, mPlaybackLooping);
		}
		// No handler data is kept, because undeploy finds each replay again from the directory
		// path and item name alone.
		return null;
	}

	/*
	 * Undeploy the recordings.
	 */
	@Override
	protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment,
			Object handlerData) throws CartridgeDeploymentException
	{
		List<Item> itemList = component.getItems();
		List<File> files = new ArrayList<File>(itemList.size());
		for (Item item : itemList)
		{
			String itemName = item.getName();
			files.add(new File(componentDir, itemName));

			// Uses the same path and name pair that deploy passed to replay, so item names must
			// not change between the two calls.
			mCdtRecordingService.cancelReplaying(componentDir.getAbsolutePath(), itemName);
		}
	}

	/**
	 * Get the deployment handler type.
	 */
	@Override
	public String getType()
	{
		return TYPE;
	}

	public int getNumDispatchThreads()
	{
		return mNumDispatchThreads;
	}

	public void setNumDispatchThreads(int anDispatchThreads)
	{
		mNumDispatchThreads = anDispatchThreads;
	}

	public boolean isPlaybackLooping()
	{
		return mPlaybackLooping;
	}

	/**
	 * The value is read only inside deploy, so a change affects later deploys and not replays
	 * already running.
	 */
	public void setPlaybackLooping(boolean anLoopingTesting)
	{
		mPlaybackLooping = anLoopingTesting;
	}
}
