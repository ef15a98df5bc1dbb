/*
 * Runs the install of one cartridge archive as a resumable, pausable task. Each call to run()
 * reads the current status code and runs the check, install and activate phases in turn. It stops
 * early whenever a user decision is needed and records the pause time. The answer methods
 * setConfirmed, cancelActivateAndContinue and setContinueActivateExceptIncompatible set the next
 * status, so a later run() resumes at the phase that status names. The checks compare the
 * archive's manifest with the cartridges the service already knows, both for required server
 * versions and for enabled cartridges newer than those in the archive. After install, conflicts
 * with enabled cartridges decide whether activation goes ahead, asks for confirmation or is
 * refused, and custom serialization keeps only the status, flags and result lists.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.InstallerGridDataOwner;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeRelationship;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeWrapper;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeWrapperComparator;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.IdentityList;
import com.raldaro.nitro.service.cartridge.api.Manifest;
import com.raldaro.nitro.service.cartridge.api.VersionName;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentResult;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.util.ServerVersion;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Everything is driven by mRunningStatus: run() dispatches on it, the public answer methods change
 * it and getResult interprets it. The answer methods are synchronized but run() is not, and both
 * read and trim the same working collections.
 */
public class InstallCartridgeTask implements RunnableTaskController, Runnable {
    private static final long serialVersionUID = 2266774639412765350L;

    /**
     * Codes 10 to 14 are in-flight phases; 11, 12 and 13 are the paused states that isPaused
     * reports and that store a pause time in mLastPaused.
     */
    public static final int InstallStatus_Uploading = 10;
    public static final int InstallStatus_NeedConfirmation = 11;
    public static final int InstallStatus_NeedActivateConfirmation = 12;
    public static final int InstallStatus_NoActivation = 13;
    public static final int InstallStatus_Activating = 14;

    /**
     * Terminal failures. -14 means installation succeeded but no installed cartridge could be
     * enabled, and -13 means only some cartridges in the archive installed.
     */
    public static final int InstallStatus_CannotActivate = -14;
    public static final int InstallStatus_EndWithError = -10;
    public static final int InstallStatus_EndWithVersionError = -11;
    public static final int InstallStatus_EndWithActivationError = -12;
    public static final int InstallStatus_EndWithPartialInstallationError = -13;

    /**
     * Terminal successes. 3 means activation ran but left some cartridges disabled because
     * higher-priority enabled cartridges conflict with them; its message lists them.
     */
    public static final int InstallStatus_Completed = 2;
    public static final int InstallStatus_Completed_Except_NonEnalable = 3;

    /**
     * Killed is set by stop() or by a run() checkpoint after stop(), and it is the only status for
     * which stop() returns true.
     */
    public static final int InstallStatus_Killed = -1;
    public static final int InstallStatus_Unknown = -2;

    /**
     * Set between the checks and the install, and also the target of cancelActivateAndContinue and
     * of setConfirmed outside activate confirmation.
     */
    public static final int InstallStatus_Installing = 1;

    private static final LogCategory CAT = LogCategory.getInstance(InstallCartridgeTask.class);

    /**
     * Transient collaborators and working state exist only for the live task; if the task is
     * deserialized they hold null, because field initializers do not rerun.
     */
    private transient CartridgeServiceSL mCartridgeService;
    private transient ResourceBundle mMsgBundle;
    private transient Locale mLocale = Locale.getDefault();

    /**
     * When false, the task stops after installing and reports Completed without enabling anything;
     * cancelActivateAndContinue clears it.
     */
    private boolean mShouldActivateOnInstall = true;
    /**
     * Set only when the status-12 pause has shown the conflict list, so the final phase then does
     * not report blocked cartridges again through status 3.
     */
    private boolean mWasUnenalableListShownToUser = false;

    /**
     * Enabled cartridges whose version is greater than the archive's entry of the same name; the
     * TreeSet comparator also decides duplicates and what setConfirmed's removeAll matches.
     */
    private transient Set<CartridgeWrapper> mEnabledNewerCartridgeInfos = new TreeSet<CartridgeWrapper>(new CartridgeWrapperComparator());
    /**
     * Maps each such enabled cartridge id to the identifying name of the archive cartridge it
     * beats; during activation these archive ids are left out of the enable call.
     */
    private transient HashMap<String, String> mOldCartToNewCartMapInEnabledNewerCartridgeInfos = new HashMap<String, String>(4);

    /**
     * Filled by shouldConfirmForIncompatibility: ids that conflict with enabled cartridges but may
     * still be enabled, and ids blocked by a higher-priority enabled cartridge.
     */
    private transient Set<String> mIncompatibleCartridgeIdWhenEnabled = CollectionFactory.getSet();
    private transient Set<String> mIncompatibleNonEnablableCartridgeId = CollectionFactory.getSet();

    /**
     * Relations describing those conflicts for display; null until the first conflict check, which
     * the getters hide by returning an empty set.
     */
    private transient Set<CartridgeRelationship> mNonEnalableRelationList = null;
    /**
     * Ids returned by installCar; the answer methods and the activation phase trim this same
     * collection before it is passed to activate.
     */
    private transient Collection<String> mNewlyInstalled = null;
    private transient Set<CartridgeRelationship> mRelationList = null;
    /**
     * Cartridges in the archive that conflict with each other, per the service; when non-empty and
     * activation is on, run() pauses at 13 before installing.
     */
    private transient Set<Cartridge> mIncompatibleAmongInstall = null;
    /**
     * Archive cartridges whose required server version does not match the running platform; any
     * entry ends the task with -11.
     */
    private transient ArrayList<Cartridge> mIncompatibleCartridges = new ArrayList<Cartridge>();
    /**
     * Installed and failed ids from the install result, kept for the partial-installation result
     * and for serialization.
     */
    private transient Collection<String> mInstalledCar = null;
    private transient Collection<String> mErrorCartridges = null;

    private transient File mCarFile;
    /**
     * Latest service result: set by the install and then replaced by the enable call.
     */
    private transient CartridgeDeploymentResult mIntrimResult = null;

    private transient ArrayList<String> mErrorMsgs = new ArrayList<String>(4);

    /**
     * Starts at Uploading so that the first run() validates the file before anything is installed.
     */
    private int mRunningStatus = InstallStatus_Uploading;

    /**
     * Read by run() only at phase checkpoints, so a service call already in progress finishes
     * first.
     */
    private boolean mShouldStop = false;
    /**
     * Long.MIN_VALUE means not paused; the paused states store the current time in milliseconds.
     */
    private long mLastPaused = Long.MIN_VALUE;

    private InstallerGridDataOwner mInstallerGrid;

    ///////////////////////////////////////////////////////////////
    //----------------------------------------------------Constructor
    ///////////////////////////////////////////////////////////////

    public InstallCartridgeTask(File file, String fileName, ResourceBundle bundle, CartridgeServiceSL cService, Locale lcl, boolean shouldActivateOnInstall) {

        // The bundle is stored before the checks so that the .car rejection below can use a
        // localized message.
        mMsgBundle = bundle;

        if (bundle == null) {
            throw new NullPointerException("Constructor expects bundle to be non null");
        }

        if (cService == null) {
            throw new NullPointerException("cartridge service can not be null");
        }

        if (fileName == null) {
            throw new NullPointerException("FileName is null. Use other constructor if you are uploading.");
        }

        // Only the suffix after trimming is checked and the match is case-sensitive, so " a.car "
        // passes and "a.CAR" is rejected.
        if (!fileName.trim().endsWith(".car")) {
            throw new RuntimeException(mMsgBundle.getString("cartridge_file_not_car"));
        }

        mCartridgeService = cService;

        mShouldActivateOnInstall = shouldActivateOnInstall;

        // A null locale keeps the JVM default from the field initializer.
        if (lcl != null) {
            mLocale = lcl;
        }

        // Without a File, the trimmed name is used as a path; deleteCar removes that file later
        // only if it lies directly in the cartridge home directory.
        if (file == null) {
            mCarFile = new File(fileName.trim());
        } else {
            mCarFile = file;
        }
    }

    /**
     * Builds a task holding only the pause time, status and result lists, with no service or
     * bundle; run() does nothing for the terminal statuses getTestTask gives it.
     */
    private InstallCartridgeTask(long lastPaused, int runningStatus, ArrayList<String> errorMsgs, Collection<String> installedCar, Collection<String> errorCartridges) {
        mLastPaused = lastPaused;
        mRunningStatus = runningStatus;

        mErrorMsgs = errorMsgs;
        mInstalledCar = installedCar;
        mErrorCartridges = errorCartridges;
    }

    /**
     * For a task that is not paused this returns the Date of Long.MIN_VALUE milliseconds, far
     * before the epoch, rather than null.
     */
    public Date getLastPaused() {
        return new Date(mLastPaused);
    }

    /**
     * Paused means waiting on a user answer: status 11, 12 or 13. Uploading, Installing and
     * Activating do not count as paused even between run() calls.
     */
    public boolean isPaused() {
        int currentStatus = getStatusCode();
        if (currentStatus == InstallStatus_NeedConfirmation || currentStatus == InstallStatus_NeedActivateConfirmation || currentStatus == InstallStatus_NoActivation) {
            return true;
        } else {
            return false;
        }
    }

    private void setStatusCode(int nextValue) {
        mRunningStatus = nextValue;
    }

    /**
     * A paused task has returned from run() and cannot see the flag, so it is killed here and its
     * archive deleted. Otherwise the flag takes effect at run()'s next checkpoint, and this
     * returns false unless the task was already killed.
     */
    public boolean stop() {
        mShouldStop = true;
        if (isPaused()) {
            deleteCar();
            setStatusCode(InstallStatus_Killed);
        }

        if (getStatusCode() == InstallStatus_Killed) return true;

        return false;
    }

    public int getStatusCode() {
        return mRunningStatus;
    }

    public Object getResult() {
        // Failure statuses and status 3 return the message list. Partial installation returns a
        // three-element list ordered messages, failed ids, installed ids, and every other status
        // returns null.
        if (getStatusCode() == InstallStatus_EndWithError || getStatusCode() == InstallStatus_EndWithActivationError || getStatusCode() == InstallStatus_EndWithVersionError || getStatusCode() == InstallStatus_CannotActivate || getStatusCode() == InstallStatus_Completed_Except_NonEnalable) {
            return mErrorMsgs;
        } else if (getStatusCode() == InstallStatus_EndWithPartialInstallationError) {
            ArrayList<Object> resultObject = new ArrayList<Object>();
            resultObject.add(mErrorMsgs);
            resultObject.add(mErrorCartridges);
            resultObject.add(mInstalledCar);
            return resultObject;
        } else {
            return null;
        }
    }

    /**
     * Null before install; after activation it holds the enable result rather than the install
     * result.
     */
    public CartridgeDeploymentResult getIntrimResult() {
        return mIntrimResult;
    }

    public Set<CartridgeWrapper> getCurrentEnabledNewerCartridges() {
        // Returns the live set, which setConfirmed later shrinks.
        return mEnabledNewerCartridgeInfos;
    }

    public Set<Cartridge> getIncompatibleAmongInstall() {
        return mIncompatibleAmongInstall;
    }

    public Set<CartridgeRelationship> getNonEnalableRelationList() {
        // A fresh empty set stands in while the conflict check has not run, so callers need no
        // null test.
        if (mNonEnalableRelationList == null) {
            return new HashSet<CartridgeRelationship>(0);
        } else {
            return mNonEnalableRelationList;
        }
    }

    public Set<CartridgeRelationship> getRelationList() {
        if (mRelationList == null) {
            return new HashSet<CartridgeRelationship>(0);
        } else {
            return mRelationList;
        }
    }


    /**
     * Acts only from status 12: it drops both conflicting and blocked ids from the cartridges to
     * activate, then moves to Activating so the next run() enables the rest. Any other status is
     * left unchanged.
     */
    public synchronized void setContinueActivateExceptIncompatible() {
        int currentStatus = getStatusCode();
        if (currentStatus == InstallStatus_NeedActivateConfirmation) {
            mNewlyInstalled.removeAll(mIncompatibleCartridgeIdWhenEnabled);
            mNewlyInstalled.removeAll(mIncompatibleNonEnablableCartridgeId);

            setStatusCode(InstallStatus_Activating);
        }
    }

    /**
     * Acts only from status 11: the question about newer enabled versions is answered by skipping
     * activation, so the next run() installs and ends at Completed.
     */
    public synchronized void cancelActivateAndContinue() {
        int currentStatus = getStatusCode();
        if (currentStatus == InstallStatus_NeedConfirmation) {
            mShouldActivateOnInstall = false;
            setStatusCode(InstallStatus_Installing);
        }
    }

    /**
     * forceEnableId names enabled newer cartridges whose older archive version should still be
     * activated. If enabled id A maps to archive id B and A is forced, the entry is removed and B
     * stays in the activation list. Unlike the other answers, this changes the status from any
     * state: 12 goes to Activating and everything else goes to Installing.
     */
    public synchronized void setConfirmed(List<String> forceEnableId) {
        int currentStatus = getStatusCode();

        if (forceEnableId != null) {
            Set<CartridgeWrapper> deleteCandidate = CollectionFactory.getSet();
            for (CartridgeWrapper mInfo : mEnabledNewerCartridgeInfos) {
                if (forceEnableId.contains(mInfo.getId())) {
                    deleteCandidate.add(mInfo);
                    mOldCartToNewCartMapInEnabledNewerCartridgeInfos.remove(mInfo.getId());
                }
            }
            mEnabledNewerCartridgeInfos.removeAll(deleteCandidate);
        }

        if (currentStatus == InstallStatus_NeedActivateConfirmation) {
            setStatusCode(InstallStatus_Activating);
        } else {
            setStatusCode(InstallStatus_Installing);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------------------------------------- Task Methods
    ////////////////////////////////////////////////////////////////////////////

    public int getTotalCount() {
        // No item counts are tracked, so both progress counters report -1.
        return -1;
    }

    public int getCounter() {
        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------------------------------------- Task Runner
    ////////////////////////////////////////////////////////////////////////////

    public void run() {
        /////////////////////////////////////////////////
        //---------------------------Uploading Start
        /////////////////////////////////////////////////

        if (getStatusCode() == InstallStatus_Uploading) {

            // Each phase runs only when the status names it, so one call can flow from the checks
            // through to activation or stop at a pause, and a later call resumes where the answer
            // methods pointed.
            try {
                mLastPaused = Long.MIN_VALUE;
                handleUploading();

                int currentStatus = getStatusCode();
                // A missing file or a directory ends the task here; handleUploading has already
                // set the status and message.
                if (currentStatus == InstallStatus_EndWithError) {
                    deleteCar();
                    return;
                }

                // First stop checkpoint, before the manifest is read or anything is installed.
                if (mShouldStop) {
                    setStatusCode(InstallStatus_Killed);
                    mLastPaused = Long.MIN_VALUE;
                    deleteCar();
                    return;
                }

                // Compares the archive with every cartridge the service knows; this may set status
                // 11 or -11 and fills the conflict fields read below.
                shouldConfirm(mCartridgeService.getAllCartridges());

                currentStatus = getStatusCode();
                mLastPaused = Long.MIN_VALUE;

                if (mShouldStop) {
                    setStatusCode(InstallStatus_Killed);
                    mLastPaused = Long.MIN_VALUE;
                    deleteCar();
                    return;
                }

                if (currentStatus == InstallStatus_EndWithVersionError) {
                    // Builds one line per blocking cartridge, for example "Bar
                    // <cartridge_requires> 5.2+", where the middle word comes from the bundle.
                    StringBuilder ctrlisting = new StringBuilder();
                    for (Cartridge c : mIncompatibleCartridges) {
                        ctrlisting.append(c.getIdentity().getName() + " " + mMsgBundle.getString("cartridge_requires") + " " + c.getFoglightVersion() + "+\n");
                    }
                    mErrorMsgs.add(mMsgBundle.getString("cartridge_min_version_requirement_failed") + "\n" + ctrlisting.toString());
                    deleteCar();
                    return;
                }

                // Conflicts inside the archive block activation entirely, so the task pauses at 13
                // before installing anything.
                if (mShouldActivateOnInstall && mIncompatibleAmongInstall != null && (mIncompatibleAmongInstall.size() > 0)) {
                    setStatusCode(InstallStatus_NoActivation);
                    mLastPaused = System.currentTimeMillis();
                    return;
                }

                // Status 11 only matters when activation is on, because it concerns which versions
                // get enabled; without activation the task goes straight to Installing.
                if (!(mShouldActivateOnInstall && (currentStatus == InstallStatus_NeedConfirmation))) {
                    setStatusCode(InstallStatus_Installing);
                }

                // The status is still 11 here only when activation is on; the pause time is
                // recorded, and the install phase is skipped because the status is not Installing.
                if (currentStatus == InstallStatus_NeedConfirmation) {
                    mLastPaused = System.currentTimeMillis();
                }
            } catch (Exception e) {
                mErrorMsgs.add(mMsgBundle.getString("cartridge_unknownerror"));
                CAT.log("errorInstallingCartridge", String.valueOf(e), e);
                deleteCar();
                setStatusCode(InstallStatus_EndWithError);
                mLastPaused = Long.MIN_VALUE;
                return;
            }
        }

        /////////////////////////////////////////////////
        //----------------------------------Uploading stop
        //-------------------------------Installing start
        /////////////////////////////////////////////////


        if (getStatusCode() == InstallStatus_Installing) {
            try {
                mLastPaused = Long.MIN_VALUE;
                // The returned ids become the activation list for the rest of the task, including
                // later resumed runs.
                mNewlyInstalled = installCar();

                int currentStatus = getStatusCode();
                // Partial installation ends the task without activation; the finally block still
                // deletes the archive.
                if (currentStatus == InstallStatus_EndWithPartialInstallationError) {
                    return;
                }

                if (!mShouldActivateOnInstall) {
                    setStatusCode(InstallStatus_Completed);
                    return;
                }

                if (mShouldStop) {
                    setStatusCode(InstallStatus_Killed);
                    mLastPaused = Long.MIN_VALUE;
                    return;
                }

                // shouldConfirmForIncompatibility is evaluated only when the archive has no
                // internal conflicts. It refills the conflict sets and returns true if any
                // installed cartridge conflicts with an enabled one. The empty branch continues to
                // activation.
                if ((mIncompatibleAmongInstall != null && mIncompatibleAmongInstall.size() != 0) || !shouldConfirmForIncompatibility()) {

                } else {
                    // Conflicts that still allow enabling pause at 12 for confirmation; blocked
                    // ids are removed during activation either way.
                    if (mIncompatibleCartridgeIdWhenEnabled != null && mIncompatibleCartridgeIdWhenEnabled.size() > 0) {
                        setStatusCode(InstallStatus_NeedActivateConfirmation);
                        mLastPaused = System.currentTimeMillis();
                        mWasUnenalableListShownToUser = true;
                        return;
                    } else if (mNewlyInstalled.size() <= mIncompatibleNonEnablableCartridgeId.size()) {
                        setStatusCode(InstallStatus_CannotActivate);

                        StringBuffer eBuffer = new StringBuffer();
                        eBuffer.append(mMsgBundle.getString("cartridge_non_enalable2"));
                        eBuffer.append(" \n");

                        // Each relation becomes "Name (version) <incompatible_with>" followed by
                        // its blockers, for example "\tA (1.0), \tB (2.0)" plus a final newline.
                        for (CartridgeRelationship relation : mNonEnalableRelationList) {
                            eBuffer.append(relation.getOriginalCartridge().getName() + " (");
                            eBuffer.append(relation.getOriginalCartridge().getVersion() + ") ");
                            eBuffer.append(mMsgBundle.getString("cartridge_incompatible_with") + " \n");

                            List<CartridgeInfoSL> incompatibleCartridges = relation.getIncompatibleCartridges();
                            for (int i = 0; i < incompatibleCartridges.size(); i++) {
                                CartridgeInfoSL incompatibleCartridge = incompatibleCartridges.get(i);
                                eBuffer.append("\t" + incompatibleCartridge.getName() + " (" + incompatibleCartridge.getVersion() + ")");
                                if (i < incompatibleCartridges.size() - 1) {
                                    eBuffer.append(", ");
                                } else {
                                    eBuffer.append("\n");
                                }
                            }
                        }

                        mErrorMsgs.add(eBuffer.toString());
                        mLastPaused = System.currentTimeMillis();
                        return;
                    }
                }

                currentStatus = getStatusCode();
                if (currentStatus == InstallStatus_Installing) {
                    setStatusCode(InstallStatus_Activating);
                }
            } catch (CartridgeException ce) {
                mErrorMsgs.add(ce.getMessage());
                setStatusCode(InstallStatus_EndWithError);
                mLastPaused = Long.MIN_VALUE;
                CAT.log("errorInstallingCartridge", String.valueOf(ce), ce);
            } catch (RuntimeException re) {

                mErrorMsgs.add(re.getMessage());
                setStatusCode(InstallStatus_EndWithError);
                mLastPaused = Long.MIN_VALUE;

                CAT.log("errorInstallingCartridge", String.valueOf(re), re);
            } catch (Exception e) {
                mErrorMsgs.add(mMsgBundle.getString("cartridge_unknownerror"));

                setStatusCode(InstallStatus_EndWithError);
                mLastPaused = Long.MIN_VALUE;

                CAT.log("errorInstallingCartridge", String.valueOf(e), e);
            } finally {
                // The archive is deleted after the install attempt whatever the outcome, including
                // the pause at 12, since activation then works from installed ids and not from the
                // file.
                deleteCar();
            }
        }

        /////////////////////////////////////////////////
        //---------------------------------Installing stop
        //--------------------------------Activating Start
        /////////////////////////////////////////////////

        if (getStatusCode() == InstallStatus_Activating) {
            // Entered either in the same call or after setConfirmed or
            // setContinueActivateExceptIncompatible moved the status here.
            mLastPaused = Long.MIN_VALUE;
            if (mShouldStop) {
                setStatusCode(InstallStatus_Killed);
                return;
            }

            // Archive ids older than an enabled cartridge of the same name are taken out of the
            // activation list unless setConfirmed forced them.
            if (mEnabledNewerCartridgeInfos != null && mEnabledNewerCartridgeInfos.size() > 0) {
                Iterator<String> iter = mOldCartToNewCartMapInEnabledNewerCartridgeInfos.keySet().iterator();
                String oldId;
                while (iter.hasNext()) {
                    oldId = iter.next();
                    mNewlyInstalled.remove(mOldCartToNewCartMapInEnabledNewerCartridgeInfos.get(oldId));
                }
            }

            // Blocked ids are never enabled; if the user was not asked about them, they are
            // reported through status 3 below.
            if (mIncompatibleNonEnablableCartridgeId != null && mIncompatibleNonEnablableCartridgeId.size() > 0) {
                mNewlyInstalled.removeAll(mIncompatibleNonEnablableCartridgeId);
            }
            try {
                // Only runtime exceptions are caught here; an error result from the service is
                // turned into a status inside activate.
                activate(mNewlyInstalled);
            } catch (RuntimeException re) {
                mErrorMsgs.add(mMsgBundle.getString("cartridge_activation_fail"));
                CAT.log("errorActivate", String.valueOf(re), re);
                setStatusCode(InstallStatus_EndWithActivationError);
            }
            int currentStatus = getStatusCode();

            // The grid is invalidated whether or not activation succeeded.
            if (mInstallerGrid != null)
                mInstallerGrid.invalidateAll();

            if (currentStatus == InstallStatus_EndWithActivationError) {
                return;
            } else if (!(mWasUnenalableListShownToUser) && (mIncompatibleNonEnablableCartridgeId.size() > 0)) {
                setStatusCode(InstallStatus_Completed_Except_NonEnalable);

                StringBuffer eBuffer = new StringBuffer();
                eBuffer.append(mMsgBundle.getString("cartridge_activated_except_non_enalable"));
                eBuffer.append(" \n");

                for (CartridgeRelationship relation : mNonEnalableRelationList) {
                    eBuffer.append(relation.getOriginalCartridge().getName() + " (");
                    eBuffer.append(relation.getOriginalCartridge().getVersion() + ") ");
                    eBuffer.append(mMsgBundle.getString("cartridge_incompatible_with") + " \n");

                    List<CartridgeInfoSL> incompatibleCartridges = relation.getIncompatibleCartridges();
                    for (int i = 0; i < incompatibleCartridges.size(); i++) {
                        CartridgeInfoSL incompatibleCartridge = incompatibleCartridges.get(i);
                        eBuffer.append("\t" + incompatibleCartridge.getName() + " (" + incompatibleCartridge.getVersion() + ")");
                        if (i < incompatibleCartridges.size() - 1) {
                            eBuffer.append(", ");
                        } else {
                            eBuffer.append("\n");
                        }
                    }

                }
                mErrorMsgs.add(eBuffer.toString());
            } else {
                setStatusCode(InstallStatus_Completed);
            }
        }
    }

    /**
     * A null list falls back to every id the last service result reports as installed. The enable
     * result replaces mIntrimResult, and a reported error sets -12 with the localized failure text
     * plus the service text, e.g. "<cartridge_activation_fail>, reason"; a blank service text is
     * omitted.
     */
    private void activate(Collection<String> listToActivate) {
        if (listToActivate == null) {
            listToActivate = mIntrimResult.getInstalledCartridgeIds();
        }

        mIntrimResult = mCartridgeService.enableCartridges(listToActivate, true);

        if (mIntrimResult.hasError()) {
            CAT.log("errorActivate", mIntrimResult.getErrorString());

            String eString = mIntrimResult.getErrorString();
            StringBuilder finalErrorMsg = new StringBuilder();

            finalErrorMsg.append(mMsgBundle.getString("cartridge_activation_fail"));

            if (eString != null && !eString.trim().equals("")) {
                finalErrorMsg.append(", " + eString);
            }

            mErrorMsgs.add(finalErrorMsg.toString());
            setStatusCode(InstallStatus_EndWithActivationError);

        }
    }

    /**
     * Classifies each installed id by the enabled cartridges it conflicts with. It clears the four
     * result collections first so a resumed run does not mix in old results. Enabled conflicts
     * whose name is being installed with an Identity after theirs are ignored. A remaining
     * conflict with higher priority than the installed cartridge blocks it, and its relation lists
     * only those blockers; otherwise the cartridge is enablable and its relation lists every
     * conflict. Returns true when any installed id keeps a conflict.
     */
    private boolean shouldConfirmForIncompatibility() {
        boolean result = false;

        if (mRelationList == null) {
            mRelationList = CollectionFactory.getSet();
        } else {
            mRelationList.clear();
        }

        if (mNonEnalableRelationList == null) {
            mNonEnalableRelationList = CollectionFactory.getSet();
        } else {
            mNonEnalableRelationList.clear();
        }

        if (mIncompatibleCartridgeIdWhenEnabled == null) {
            mIncompatibleCartridgeIdWhenEnabled = CollectionFactory.getSet();
        } else {
            mIncompatibleCartridgeIdWhenEnabled.clear();
        }


        if (mIncompatibleNonEnablableCartridgeId == null) {
            mIncompatibleNonEnablableCartridgeId = CollectionFactory.getSet();
        } else {
            mIncompatibleNonEnablableCartridgeId.clear();
        }

        try {

            //////////////////////////////////////////////////////////////////
            //--------------------------------------preparing "After" position
            //////////////////////////////////////////////////////////////////
            Map<String, Identity> newlyInstalledNames = new HashMap<String, Identity>(4);
            Iterator<String> iter = mNewlyInstalled.iterator();
            String cartridgeId;
            while (iter.hasNext()) {
                cartridgeId = iter.next();
                Identity nId = new Identity(cartridgeId);
                // Keeps the stored Identity when after() says it is after the new one and replaces
                // it otherwise, so each name ends with the Identity that no other of its name is
                // after.
                if (newlyInstalledNames.containsKey(nId.getName())) {
                    if (newlyInstalledNames.get(nId.getName()).after(nId)) {
                        //Do nothing
                    } else {
                        newlyInstalledNames.put(nId.getName(), nId);
                    }
                } else {
                    newlyInstalledNames.put(nId.getName(), nId);
                }
            }

            iter = mNewlyInstalled.iterator();
            while (iter.hasNext()) {
                cartridgeId = iter.next();
                List<CartridgeInfoSL> incompatibleList = mCartridgeService.getEnabledIncompatibleCartridges(cartridgeId);
                CartridgeInfoSL currentCartridge = mCartridgeService.getCartridge(cartridgeId);
                if (incompatibleList != null && incompatibleList.size() > 0) {
                    Set<CartridgeInfoSL> removingSet = CollectionFactory.getSet();

                    String incompatibleName;
                    for (CartridgeInfoSL incompatibleCartridge : incompatibleList) {
                        incompatibleName = incompatibleCartridge.getName();
                        if (newlyInstalledNames.containsKey(incompatibleName)) {
                            // An enabled conflict is dropped when the installed Identity of the
                            // same name is after it.
                            if (newlyInstalledNames.get(incompatibleName).after(new Identity(incompatibleCartridge.getId()))) {
                                removingSet.add(incompatibleCartridge);
                            } else {
                                //Do nothing
                            }
                        }
                    }
                    incompatibleList.removeAll(removingSet);
                }

                if (incompatibleList != null && incompatibleList.size() > 0) {
                    boolean isEnablable = true;
                    CartridgeRelationship cRelation = new CartridgeRelationship((CartridgeSL) currentCartridge);

                    List incompatibleListSubset = new ArrayList<CartridgeInfoSL>(4);

                    for (CartridgeInfoSL incompatibleCartridge : incompatibleList) {
                        // Priority is judged from the enabled cartridge's side: one ranking higher
                        // than the cartridge being installed blocks it.
                        if (incompatibleCartridge.hasHigherPriority(currentCartridge)) {
                            incompatibleListSubset.add(incompatibleCartridge);
                            isEnablable = false;
                        }
                    }

                    if (isEnablable) {
                        mIncompatibleCartridgeIdWhenEnabled.add(cartridgeId);
                        cRelation.setIncompatibleCartridges(incompatibleList);
                        mRelationList.add(cRelation);
                    } else {
                        mIncompatibleNonEnablableCartridgeId.add(cartridgeId);
                        cRelation.setIncompatibleCartridges(incompatibleListSubset);
                        mNonEnalableRelationList.add(cRelation);
                    }

                    result = true;
                }
            }
        } catch (Exception e) {
            CAT.debug("exception in shouldConformForIncompatibility", e);
        }


        return result;
    }

    /**
     * Installs the archive through the service and sorts the outcome into three cases: nothing
     * installed throws, some failures set -13 with a count message, and a full install returns
     * quietly. The returned ids are also kept in mInstalledCar.
     */
    private Collection<String> installCar() throws IOException, CartridgeException {
        mInstalledCar = new ArrayList<String>();

        try {
            mIntrimResult = mCartridgeService.installCar(mCarFile);

            mInstalledCar = mIntrimResult.getInstalledCartridgeIds();
            mErrorCartridges = mIntrimResult.getErrorCartridgeIds();

            // With nothing installed, the thrown message is the generic text if no failures were
            // reported, else the service error string, else one "id( message )" line per failed
            // id.
            if (mInstalledCar == null || mInstalledCar.size() == 0) {
                if (mErrorCartridges == null || mErrorCartridges.size() == 0) {
                    throw new CartridgeException(mMsgBundle.getString("error_install_no_cartridges_installed"));
                } else {
                    if (mIntrimResult.getErrorString() != null) {
                        throw new CartridgeException(mIntrimResult.getErrorString());
                    } else {
                        StringBuilder errorMsgBuilder = new StringBuilder();
                        errorMsgBuilder.append(mMsgBundle.getString("error_install_all_error_cartridges") + "\n");
                        for (String errorCartridgeId : mErrorCartridges) {
                            errorMsgBuilder.append(errorCartridgeId + "( " + mIntrimResult.getError(errorCartridgeId).getMessage() + " )\n");
                        }
                        throw new CartridgeException(errorMsgBuilder.toString());
                    }
                }
            } else {
                if (mErrorCartridges != null && mErrorCartridges.size() > 0) {
                    StringBuilder errorMsgBuilder = new StringBuilder();
                    errorMsgBuilder.append(String.valueOf(mErrorCartridges.size()) + " ");
                    // The bundle key depends on the counts: 1 failed and 3 installed use
                    // "error_install_some_error_cartridge" and
                    // "error_install_some_error_cartridges2", giving "1 <text> 3 <text2>".
                    errorMsgBuilder.append(mMsgBundle.getString("error_install_some_error_cartridge" + (mErrorCartridges.size() == 1 ? "" : "s")) + " ");
                    errorMsgBuilder.append(String.valueOf(mInstalledCar.size()) + " ");
                    errorMsgBuilder.append(mMsgBundle.getString("error_install_some_error_cartridge" + (mInstalledCar.size() == 1 ? "" : "s") + "2"));

                    mErrorMsgs.add(errorMsgBuilder.toString());
                    setStatusCode(InstallStatus_EndWithPartialInstallationError);
                }
            }
        } catch (CartridgeException e) {
            CAT.log("errorInstalling", String.valueOf(e), e);
            throw e;
        } catch (Exception e2) {
            CAT.log("errorInstalling", String.valueOf(e2), e2);
            throw new CartridgeException(e2);
        }

        return mInstalledCar;
    }


    /**
     * Reads the archive manifest and decides whether the install may proceed. Conflicts among the
     * archive's own cartridges are stored for run() to check. Any cartridge whose required server
     * version does not match the platform version sets -11 and ends the check. Otherwise each
     * enabled cartridge absent from the archive is compared with the archive entries of the same
     * name, and those with a greater version are recorded with a mapping to the archive id; any
     * record sets status 11.
     */
    private void shouldConfirm(List<CartridgeSL> cartridgeList) throws CartridgeException {
        mEnabledNewerCartridgeInfos.clear();
        mOldCartToNewCartMapInEnabledNewerCartridgeInfos.clear();

        Manifest manifest = Manifest.loadManifestFromCar(mCarFile);
        CartridgeList allListing = manifest.getCartridgeList();

        mIncompatibleAmongInstall = mCartridgeService.getIncompatibleCartridgesInTheSetWithoutStatus(allListing);

        VersionName serverVersionName = VersionName.create(ServerVersion.getPlatformVersion());

        for (Cartridge ctrg : allListing) {
            String reqServerVersion = ctrg.getFoglightVersion();
            // A missing or empty requirement means no server version check for that cartridge.
            if (reqServerVersion == null || reqServerVersion.length() <= 0)
                continue;
            VersionName requiredServerVersion = VersionName.create(reqServerVersion);
            if (!requiredServerVersion.isLatestMatch(serverVersionName)) {
                mIncompatibleCartridges.add(ctrg);
            }
        }

        if (mIncompatibleCartridges.size() > 0) {
            setStatusCode(InstallStatus_EndWithVersionError);
            return;
        }

        for (CartridgeSL cartridgeInfo : cartridgeList) {
            IdentityList<Cartridge> deployedListing = allListing.getAllNamed(cartridgeInfo.getName());
            // Skips names absent from the archive, deactivated cartridges and the exact id being
            // reinstalled.
            if (deployedListing == null || deployedListing.size() <= 0 || ((CartridgeInfoSL) cartridgeInfo).getCartridgeStatus() == CartridgeStatus.DEACTIVATED) {
                continue;
            }
            if (deployedListing.containsIdentity(new Identity(cartridgeInfo.getId()))) {
                continue;
            }

            VersionName deployedAndEnabledVersion = VersionName.create(((CartridgeInfoSL) cartridgeInfo).getIdentity().getVersion());

            for (Cartridge newCartridge : deployedListing) {
                VersionName newCarVersion = VersionName.create(newCartridge.getIdentity().getVersion());
                // An enabled 3.0 against an archive 2.5 is recorded; against an archive 3.1 it is
                // not. With several older archive entries of one name, the wrapper is stored once
                // and the map keeps the last entry compared.
                if (deployedAndEnabledVersion.compareTo(newCarVersion) > 0) {
                    mEnabledNewerCartridgeInfos.add(new CartridgeWrapper((CartridgeInfoSL) cartridgeInfo, mLocale));
                    mOldCartToNewCartMapInEnabledNewerCartridgeInfos.put(((CartridgeInfoSL) cartridgeInfo).getId(), newCartridge.getIdentity().getIdentfingName());
                }
            }
        }

        if (mEnabledNewerCartridgeInfos.size() == 0) {
            return;
        } else if (mEnabledNewerCartridgeInfos.size() != 0)
            setStatusCode(InstallStatus_NeedConfirmation);
    }

    /**
     * Validates the archive path only and skips a null file. A missing path or a directory adds a
     * message and sets -10, which run() checks right after.
     */
    private void handleUploading() throws IOException {
        if (mCarFile != null) {
            if (!mCarFile.exists()) {
                mErrorMsgs.add(mMsgBundle.getString("cartridge_install_error_nofile"));
                setStatusCode(InstallStatus_EndWithError);
            } else if (!mCarFile.isFile()) {
                mErrorMsgs.add(mMsgBundle.getString("cartridge_install_error_directory"));
                setStatusCode(InstallStatus_EndWithError);
            }
        }
    }

    /**
     * Deletes only archives whose parent path string equals the cartridge home's absolute path, so
     * a file given from elsewhere stays on disk. A failed delete is only logged at debug level.
     */
    private void deleteCar() {
        if (mCarFile != null && mCarFile.exists() && mCarFile.getParent().equals(CartridgeActionConstants.CARTRIDGEHOME.getAbsolutePath())) {
            if (!mCarFile.delete()) {
                CAT.debug("Deleting cartrige file " + mCarFile.getAbsolutePath() + " had failed");
            }
        }
    }

    /**
     * Optional; when set, its data is invalidated after each activation attempt.
     */
    public void setInstallerGrid(InstallerGridDataOwner installerGrid) {
        mInstallerGrid = installerGrid;
    }

    /**
     * Writes the three result lists as arrays after the default fields, using an empty array for
     * null so that readObject can always read three objects.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();

        if (mErrorMsgs == null) {
            stream.writeObject((new String[0]));
        } else {
            stream.writeObject(mErrorMsgs.toArray());
        }

        if (mErrorCartridges == null) {
            stream.writeObject((new String[0]));
        } else {
            stream.writeObject(mErrorCartridges.toArray());
        }

        if (mInstalledCar == null) {
            stream.writeObject((new String[0]));
        } else {
            stream.writeObject(mInstalledCar.toArray());
        }
    }

    /**
     * Reads the arrays back in write order. Messages always become a list, but an empty array
     * leaves failed and installed ids null, so an empty list written out reads back as null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        Object[] values = (Object[]) stream.readObject();

        mErrorMsgs = new ArrayList<String>();
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                mErrorMsgs.add((String) values[i]);
            }
        }

        values = (Object[]) stream.readObject();
        if (values != null && values.length > 0) {
            mErrorCartridges = new ArrayList<String>();
            for (int i = 0; i < values.length; i++) {
                mErrorCartridges.add((String) values[i]);
            }
        }

        values = (Object[]) stream.readObject();
        if (values != null && values.length > 0) {
            mInstalledCar = new ArrayList<String>();
            for (int i = 0; i < values.length; i++) {
                mInstalledCar.add((String) values[i]);
            }
        }
    }

    /**
     * Builds fixed sample tasks without a service: index 0 gives a -10 task with two messages, and
     * any other index a -13 task with four installed and two failed ids. The pause time is one
     * hour (3600000 ms) before now.
     */
    protected static InstallCartridgeTask getTestTask(int taskIndex) {
        String[] errorMsgs = {"Test error 1", "Test error 2"};
        String[] fakeInstalledCar = {"2345234", "6245452345", "2452346", "56357362"};
        String[] fakeErrorCar = {"62845452345", "5635798362"};

        long lPaused = System.currentTimeMillis() - 3600000;

        ArrayList<String> eMessages = new ArrayList<String>(2);
        for (int i = 0; i < errorMsgs.length; i++) {
            eMessages.add(errorMsgs[i]);
        }

        if (taskIndex == 0) {
            return new InstallCartridgeTask(lPaused, InstallStatus_EndWithError, eMessages, null, null);
        } else {

            ArrayList<String> installedCar = new ArrayList<String>(4);
            for (int i = 0; i < fakeInstalledCar.length; i++) {
                installedCar.add(fakeInstalledCar[i]);
            }

            ArrayList<String> errorCar = new ArrayList<String>(2);
            for (int i = 0; i < fakeErrorCar.length; i++) {
                errorCar.add(fakeErrorCar[i]);
            }


            return new InstallCartridgeTask(lPaused, InstallStatus_EndWithPartialInstallationError, eMessages, installedCar, errorCar);
        }
    }

}
