/*
 * Disables a list of cartridges one at a time when run, so that another caller can poll progress,
 * status and failures while the loop is working. The constructor copies the ids into the candidate
 * list. run() calls the cartridge service for each id and adds every attempted id to the processed
 * list. Each failure is wrapped with its id in the exception list. getCounter, getTotalCount and
 * getStatusCode compare these lists, and stop() only sets a flag that the loop checks before each
 * cartridge. The lists are transient, so writeObject and readObject carry them as arrays after the
 * default fields, in one fixed order.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// Task that disables the given cartridges one after another and collects
// the exceptions raised for each of them.
public class DisableCartridgeTask implements RunnableTaskController, Runnable
{
    private static final long serialVersionUID = 1266774639412765350L;

    private final static LogCategory CAT = LogCategory
            .getInstance(DisableCartridgeTask.class);

    /**
     * Transient and not restored by readObject, so a deserialized copy of the task has no service.
     */
    private transient CartridgeServiceSL mCartridgeService;

    private transient List<String> mDisableCandidates = new ArrayList<String>(
            4);

    /**
     * Holds every attempted id, whether or not it failed, so it counts progress rather than
     * successes.
     */
    private transient List<String> mDisabledCartridgeIds = new ArrayList<String>(
            4);

    /**
     * Holds one entry per failed id, and getResult returns this list.
     */
    private transient List<CartridgeUIException> mExceptions = new ArrayList<CartridgeUIException>(
            4);

    /**
     * Set by stop() and read only between cartridges, so a disable call already in progress still
     * completes.
     */
    private boolean mShouldStop = false;

    /**
     * Set at the end of run, including when the loop ends early because of stop().
     */
    private AtomicBoolean mIsDone = new AtomicBoolean(false);

    public static final int INCOMPLETE = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    public DisableCartridgeTask(List<String> disableCartridgeIds,
            CartridgeServiceSL cService)
    {
        super();
        // With a null list there are no candidates, so getStatusCode reports SUCCESS at once (0 ==
        // 0, no exceptions).
        if (disableCartridgeIds != null)
            mDisableCandidates.addAll(disableCartridgeIds);
        mCartridgeService = cService;
    }

    /** @inheritDoc */
    @SuppressWarnings("unchecked")
    public Object getResult()
    {
        return mExceptions;
    }

    /** @inheritDoc */
    public int getStatusCode()
    {
        // Example: with 4 candidates and 2 processed the status is INCOMPLETE; with all 4
        // processed and 1 exception it is FAILURE. A run stopped early never reaches the equal
        // sizes and so stays INCOMPLETE.
        if (mDisableCandidates.size() != mDisabledCartridgeIds.size())
            return INCOMPLETE;
        else if (mExceptions.size() == 0)
            return SUCCESS;
        else
            return FAILURE;
    }

    /** @inheritDoc */
    public void run()
    {
        for (String carId : mDisableCandidates)
        {
            if (mShouldStop)
                break;

            try
            {
                mCartridgeService.disableCartridge(carId);
            }
            catch (Exception e)
            {
                CartridgeUIException newException = new CartridgeUIException(e);
                newException.setCartridgeId(carId);
                mExceptions.add(newException);
                CAT.debug("exception during disabling a cartridge ", e);
            }
            finally
            {
                // Added in finally so the counter also advances for a failed cartridge.
                mDisabledCartridgeIds.add(carId);
            }
        }

        mIsDone.set(true);
    }

    /** @inheritDoc */
    public int getTotalCount()
    {
        return mDisableCandidates.size();
    }

    /** @inheritDoc */
    public int getCounter()
    {
        return mDisabledCartridgeIds.size();
    }

    /** @inheritDoc */
    public Date getLastPaused()
    {
        // Pausing is not supported, so this returns the earliest representable date.
        return new Date(Long.MIN_VALUE);
    }

    /** @inheritDoc */
    public boolean isPaused()
    {
        return false;
    }

    /** @inheritDoc */
    public boolean stop()
    {
        // Returns true only when run has already finished; during a run it returns false, and the
        // loop breaks before the next cartridge.
        mShouldStop = true;

        return mIsDone.get();
    }

    private void writeObject(ObjectOutputStream s) throws IOException
    {
        s.defaultWriteObject();
        // A null list is written as an empty array, so readObject always finds three arrays.
        if (mDisableCandidates == null)
            s.writeObject(new String[0]);
        else
            s.writeObject(mDisableCandidates.toArray());
        //
        if (mDisabledCartridgeIds == null)
            s.writeObject(new String[0]);
        else
            s.writeObject(mDisabledCartridgeIds.toArray());
        //
        if (mExceptions == null)
            s.writeObject(new CartridgeUIException[0]);
        else
            s.writeObject(mExceptions.toArray());
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException
    {
        s.defaultReadObject();

        // The cast works for both forms written, because toArray() returns Object[] and String[0]
        // is also an Object[].
        Object[] o = (Object[]) s.readObject();
        // start with an empty list
        mDisableCandidates = new ArrayList<String>();
        if (o != null && o.length > 0)
        {
            for (int i = 0; i < o.length; i++)
            {
                mDisableCandidates.add((String) o[i]);
            }
        }

        // re-create the transient lists after deserialization
        o = (Object[]) s.readObject();
        mDisabledCartridgeIds = new ArrayList<String>();
        if (o != null && o.length > 0)
        {
            for (int i = 0; i < o.length; i++)
            {
                mDisabledCartridgeIds.add((String) o[i]);
            }
        }

        o = (Object[]) s.readObject();
        mExceptions = new ArrayList<CartridgeUIException>(4);
        if (o != null && o.length > 0)
        {
            for (int i = 0; i < o.length; i++)
            {
                mExceptions.add((CartridgeUIException) o[i]);
            }
        }
    }

    // builds a task filled with fake data for testing
    protected static DisableCartridgeTask getTestTask(
            CartridgeServiceSL cartridgeService)
    {
        // Builds four candidates, marks the first and fourth as processed and records exceptions
        // for the second and third, so the counter reads 2 of 4 and the status is INCOMPLETE.
        String fakeDisableCartridgeIds[] =
        { "1342211341", "6542264765", "2342346-4=345", "1-2343fa23" };

        // disable cartridges 1 & 4
        String fakeDisabledCartridgeIds[] =
        { fakeDisableCartridgeIds[0], fakeDisableCartridgeIds[3] };

        List<String> dCartridgeids = new ArrayList<String>();
        for (int i = 0; i < fakeDisableCartridgeIds.length; i++)
        {
            dCartridgeids.add(fakeDisableCartridgeIds[i]);
        }

        DisableCartridgeTask returnTask = new DisableCartridgeTask(
                dCartridgeids, cartridgeService);

        // add disabled cartridges
        returnTask.mDisabledCartridgeIds = new ArrayList<String>();

        for (int i = 0; i < fakeDisabledCartridgeIds.length; i++)
        {
            returnTask.mDisabledCartridgeIds.add(fakeDisabledCartridgeIds[i]);
        }

        // add disable exception
        returnTask.mExceptions = new ArrayList<CartridgeUIException>();
        CartridgeUIException ex1 = new CartridgeUIException(new NullPointerException("Test Null PointerException"));
        ex1.setCartridgeId(fakeDisableCartridgeIds[1]);
        returnTask.mExceptions.add(ex1);
        CartridgeUIException ex2 = new CartridgeUIException(new NullPointerException("Test Null PointerException2"));
        ex2.setCartridgeId(fakeDisableCartridgeIds[2]);
        returnTask.mExceptions.add(ex2);

        return returnTask;
    }
}
