/*
 * Uninstalls a list of cartridges one by one as a stoppable background task and reports progress
 * and per-cartridge failures. The constructor copies the ids, and run walks them, disabling each
 * cartridge that is not yet deactivated before uninstalling it and recording every processed id
 * whether or not it failed. getCounter, getTotalCount, getStatusCode and getResult read the shared
 * lists to report progress, while stop sets a flag that run checks between cartridges. Custom
 * writeObject and readObject carry the transient lists across serialization as arrays.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UninstallCartridgeTask	implements RunnableTaskController, Runnable {

	private static final long serialVersionUID = 4266774639412765350L;

	private static final LogCategory CAT = LogCategory.
		getInstance(UninstallCartridgeTask.class);

	private transient CartridgeServiceSL mCartridgeService;
	/**
	 * Ids to process, in the order run visits them; duplicates are kept and processed twice.
	 */
	private transient List<String> mDeleteCandidates = new ArrayList<String>(4);
	/**
	 * Every id run has finished with, successful or not; its size is the progress counter.
	 */
	private transient List<String> mDeletedCartridgeIds = new ArrayList <String>(4);
	private boolean mShouldStop = false;
	/**
	 * Becomes true once the first cartridge has been processed, and is the value stop returns.
	 */
	private AtomicBoolean mIsDone = new AtomicBoolean(false);
	/**
	 * One entry per cartridge that threw, each tagged with its id; getResult returns this list.
	 */
	private transient List <CartridgeUIException> mExceptions = new ArrayList<CartridgeUIException>(4);
	public static final int INCOMPLETE = 0;
	public static final int SUCCESS = 1;
	public static final int FAILURE = -1;
	
	
	public UninstallCartridgeTask (List<String> deleteCartridgeIds, CartridgeServiceSL cService) {
		if ((deleteCartridgeIds != null))
			mDeleteCandidates.addAll(deleteCartridgeIds);
		this.mCartridgeService = cService;
	}
		
	/**
	 * Takes the given lists as they are, without copying; used by getTestTask.
	 */
	private UninstallCartridgeTask(List<String> deleteCandidates,
			List<String> deletedCartridgeIds, List<CartridgeUIException> exceptions) {
		mDeleteCandidates = deleteCandidates;
		mDeletedCartridgeIds = deletedCartridgeIds;
		mExceptions = exceptions;
	}

	public Object getResult() {
		return mExceptions;
	}

	/**
	 * Failed ids are counted as processed too, so the counts match once every candidate is
	 * handled: 2 of 4 gives INCOMPLETE, 4 of 4 with one exception gives FAILURE, and an empty
	 * candidate list gives SUCCESS at once.
	 */
	public int getStatusCode() {
		if (mDeleteCandidates.size() != mDeletedCartridgeIds.size()) {
			return INCOMPLETE;
		}
		else if (mExceptions.size() == 0) {
			return SUCCESS;
		}
		else 
			return FAILURE;
	}

	public void run() {
		for (String carId : mDeleteCandidates) {

			// The stop flag is checked only here, so a cartridge already being handled finishes
			// before the loop ends.
			if (this.mShouldStop)
				break;
			
			try {
				CartridgeSL sl = mCartridgeService.getCartridge(carId);
				// A cartridge that is not yet DEACTIVATED is disabled before it is uninstalled.
				if(sl.getCartridgeStatus() != CartridgeStatus.DEACTIVATED)
					mCartridgeService.disableCartridge(carId);
				mCartridgeService.uninstallCartridge(carId);
			} catch (Exception e) {
				// Any failure is wrapped with the cartridge id and kept, and the loop moves on to
				// the next id.
				CartridgeUIException newException = 
					new CartridgeUIException(e);
				newException.setCartridgeId(carId);
				mExceptions.add(newException);
				CAT.debug("Exception during uninstalling", e);
			} finally {
				// Recorded even on failure, so the counter reaches the total whether or not the
				// uninstalls succeed.
				mDeletedCartridgeIds.add(carId);
			}
			this.mIsDone.set(true);
		}

	}

	public int getTotalCount() {
		return this.mDeleteCandidates.size();
	}

	public int getCounter() {
		return this.mDeletedCartridgeIds.size();
	}

	/**
	 * A far-past date, since this task never pauses.
	 */
	public Date getLastPaused() {
		return new Date(Long.MIN_VALUE);
	}

	public boolean isPaused() {
		return false;
	}

	/**
	 * Only requests the stop; run acts on it before its next cartridge.
	 */
	public boolean stop() {
		this.mShouldStop = true;
		return mIsDone.get();
	} 
	
    /**
     * The lists are transient, so after the default fields they are written as three arrays in a
     * fixed order that readObject must match; a null list is written as an empty array.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (mDeleteCandidates == null)
        	out.writeObject(new String[0]);
        else
        	out.writeObject(mDeleteCandidates.toArray());
        if (mDeletedCartridgeIds == null)
        	out.writeObject(new String[0]);
        else
        	out.writeObject(mDeletedCartridgeIds.toArray());
        if (mExceptions == null)
        	out.writeObject(new CartridgeUIException[0]);
        else
        	out.writeObject(mExceptions.toArray());
    }

    @SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rebuilds each list from its array in the order writeObject wrote them; mCartridgeService
        // is not restored and stays null, so the copy carries only progress and results.
        Object [] objects = (Object[])in.readObject();
        mDeleteCandidates = new ArrayList<String>();
        if (objects != null && objects.length > 0)
        for (int i = 0; i < objects.length; i++){
        	mDeleteCandidates.add((String) objects[i]);
        }
        
        objects = (Object[])in.readObject();
        mDeletedCartridgeIds = new ArrayList<String>();
        if (objects != null && objects.length > 0)
        for (int i = 0; i < objects.length; i++){
        	mDeletedCartridgeIds.add((String) objects[i]);
        }
        mExceptions = new ArrayList<CartridgeUIException>(4);
        objects = (Object[])in.readObject();
        if (objects != null && objects.length > 0)
        for (int i = 0; i < objects.length; i++){
        	mExceptions.add((CartridgeUIException)objects[i]);
        }
    }

	/**
	 * Builds a task with 4 candidates, 2 of them processed; each of the 2 left over gets an
	 * exception wrapping a NullPointerException, so the counter reads 2 of 4 and the status is
	 * INCOMPLETE.
	 */
	protected static UninstallCartridgeTask getTestTask() {
		String [] fakeDeleteCandidates = {"24235", "13442543", "141234", "152452435"};
		String [] fakeDeletedIds = {"24235", "13442543"};
		ArrayList<String> deleteCandidates = new ArrayList<String>();
		for (int i = 0; i < fakeDeleteCandidates.length; i++)
			deleteCandidates.add(fakeDeleteCandidates[i]);
		ArrayList<String> deletedIds = new ArrayList<String>();
		for (int i = 0; i < fakeDeletedIds.length; i++)
			deletedIds.add(fakeDeletedIds[i]);
		ArrayList<String> clone = (ArrayList<String>) deleteCandidates.clone();
		clone.removeAll(deletedIds);
		List <CartridgeUIException> exceptions = new ArrayList<CartridgeUIException>(2);
		for (int i = 0; i < clone.size(); i++){
			CartridgeUIException cartridgeException = 
				new CartridgeUIException(new NullPointerException("null"));
			cartridgeException.setCartridgeId(clone.get(i));
			exceptions.add(cartridgeException);
		}
		return (new UninstallCartridgeTask(deleteCandidates, deletedIds, exceptions));
	}
}
