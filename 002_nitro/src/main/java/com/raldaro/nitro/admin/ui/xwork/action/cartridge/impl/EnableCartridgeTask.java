/*
 * Enables a list of cartridges in one batch call to the cartridge service. It then reports which
 * ids were enabled, the error text from the service or the exception thrown, and a status that is
 * derived from list sizes once the done flag is set. writeObject and readObject carry the two
 * transient lists as arrays after the default fields. Default serialization covers the done flag,
 * the exception and the error text.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentResult;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.taskmanager.RunnableTaskControllerAdapter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EnableCartridgeTask extends RunnableTaskControllerAdapter implements Runnable
{
	private static final long serialVersionUID = 3266774639412765350L;

	private final static LogCategory CAT = LogCategory.getInstance(EnableCartridgeTask.class);

  /**
   * Transient and not restored by readObject, so a deserialized copy has no service.
   */
  private transient CartridgeServiceSL cartridgeService;

	private transient List<String> mEnableCandidates = new ArrayList<String>(4);;
	private transient List<String> mEnabledCartridges = new ArrayList<String>(4);
	
	/**
	 * Set in the constructor when there is nothing to enable, and at the end of run.
	 */
	private AtomicBoolean isDone = new AtomicBoolean(false);
	
	private Exception exception = null;
  /**
   * An empty string means no error; getResult tests for it.
   */
  private String errorMsg = "";

	public static final int INCOMPLETE = 0;
	public static final int SUCCESS = 1;
	public static final int PARTIALSUCCESS = 2;
	public static final int FAILURE = -1;

	public EnableCartridgeTask(List<String> enableCartridgeIds, CartridgeServiceSL cService) {
		super();
		if(enableCartridgeIds != null) {
			mEnableCandidates.addAll(enableCartridgeIds);
		}
		this.cartridgeService = cService;

		// With no candidates the task counts as done, and getStatusCode returns SUCCESS because 0
		// == 0.
		if(mEnableCandidates.size() == 0) {
			isDone.set(true);
		}
	}


	/** @inheritDoc */
	public Object getResult()
	{
		// The enabled ids take precedence, so an error message is returned only when nothing was
		// enabled.
		if(this.mEnabledCartridges.size() > 0) {
			return this.mEnabledCartridges;
		} else if(!this.errorMsg.equals("")) {
			return this.errorMsg;
		} else if(this.exception != null) {
			return this.exception;
		}
    return null;
	}
	  
	public int getStatusCode()
	{
		if(!this.isDone.get()) {
			return INCOMPLETE;
		} else if(this.mEnabledCartridges.size() < this.mEnableCandidates.size() && this.mEnabledCartridges.size() > 0) {
			return PARTIALSUCCESS;
		} else if(this.mEnabledCartridges.size() == this.mEnableCandidates.size()) {
			return SUCCESS;
		} else {
			return FAILURE;
		}
	}

	 
	public void run() 
	{
    CartridgeDeploymentResult result = null;
    try {
      result = cartridgeService.enableCartridges(this.mEnableCandidates, true);
    } catch (Exception e) {
      this.exception = e;
      EnableCartridgeTask.CAT.debug("exception during enabling a cartridge",e);
    }
    // After an exception, result stays null, so only the exception is recorded.
    if(result != null) {
    	if(result.hasError()) {
    		this.errorMsg = result.getErrorString();
    	}
    	this.mEnabledCartridges.addAll(result.getEnabledCartridgeIds());
    }
    // Set last, so a caller that sees done through the atomic flag also sees the recorded lists.
    this.isDone.set(true);
	}

	/**
	 * There is no way to interrupt the batch call, so this only reports whether it finished.
	 */
	public boolean stop() {
		return this.isDone.get();
	}
	
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		
		// Written after the default fields; readObject must read them back in this order.
		s.writeObject(this.mEnableCandidates.toArray());
		s.writeObject(this.mEnabledCartridges.toArray());
	}
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		Object[] o = (Object[])s.readObject();
		this.mEnableCandidates = new ArrayList<String>(4);
		if (o!=null && o.length > 0) {
			for(int i=0;i<o.length;i++) {
				this.mEnableCandidates.add((String)o[i]);
			}
		}
		
		o = (Object[])s.readObject();
		this.mEnabledCartridges = new ArrayList<String>(4);
		if (o!=null && o.length > 0) {
			for(int i=0;i<o.length;i++) {
				this.mEnabledCartridges.add((String)o[i]);
			}
		}
	}
	
	//builds a task filled with fake data for testing
	protected static EnableCartridgeTask getTestTask(CartridgeServiceSL cartridgeService, int taskIndex) {
		String fakeEnableCartridgeIds[] = { "23425143", "34362425455", "2343454324"};

		String fakeEnabledCartridgeIds[]= { "34362425455", "2343454324" };

		List<String> eCartridgeids = new ArrayList<String>( 3 );
		for(int i = 0; i < fakeEnableCartridgeIds.length;i++)
		{
			eCartridgeids.add(fakeEnableCartridgeIds[i]);
		}

		EnableCartridgeTask returnTask = new EnableCartridgeTask(eCartridgeids, cartridgeService);

		// Index 0 gives 2 of 3 enabled (PARTIALSUCCESS); any other index gives no enabled ids and
		// "Test Error", so the status is FAILURE and getResult returns the message.
		if(taskIndex == 0) {
			// add enabled cartridges
			returnTask.mEnabledCartridges = new ArrayList<String>(2);
			for(int i = 0; i < fakeEnabledCartridgeIds.length;i++)
			{
				returnTask.mEnabledCartridges.add(fakeEnabledCartridgeIds[i]);
			}
		} else {
			// set an error message
			returnTask.errorMsg = "Test Error";
		}

		returnTask.isDone.set(true);

		return returnTask;
	}
}
