/*
 * Drives the cartridge list page: it installs one cartridge and enables, disables or deletes a
 * selection of cartridges by handing the work to named task manager queues, then reports progress
 * through result names such as "wait", "enabling" or "success". All action methods share one
 * ListCartridgeGridState stored under "#{dialog.data}". execute creates that state, and every
 * other action reads it back, returning "failure" when it is absent. Each start method submits a
 * task and stores its TaskStatus in the state. The matching check or continue method later reads
 * that status until the task leaves WAITING or RUNNING, then turns the task's result into error or
 * saved flags. Paths that change cartridges end in invalidateAll, which clears grid and cache data
 * held in the session.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.agent.AgentGridDataOwner;
import com.raldaro.nitro.admin.ui.data.agent.AgentHostGridDataOwner;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.CartridgeGridDataOwner;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.CartridgeGridServer;
import com.raldaro.nitro.admin.ui.state.cartridge.impl.ListCartridgeGridState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeAction;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractRuleAction;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskView;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskQueue;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.util.ServerVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * Action class for showing the cartridges list
 *
 */
public class ListCartridgeGridAction extends CartridgeAction {

    private static final LogCategory CAT = LogCategory.getInstance(ListCartridgeGridAction.class);

    /**
     * Set through setCartridgeFileName. install appends it to the cartridge home path to build the
     * destination of an uploaded file, and isInsideFolder must accept the resulting path.
     */
    private String filename;
    /**
     * Set through setCartridge. install reads it only when the state selects upload, and a null or
     * missing file is reported as 'cartridge_file_not_uploaded'.
     */
    private File uploadedCartridgeFile;

    /*
     * Forced enabled Cartridges IDs, after license 
     */
    private List<String> forceEnableId = null;
	
    
	/**
	 * Both agent grid owners are supplied through setters. invalidateAgentRelated clears each one
	 * that is non-null and skips any left unset.
	 */
	private AgentHostGridDataOwner agentHostGridDataOwner;

	private AgentGridDataOwner agentGridDataOwner;

    
    /**
     * Gets called when the cartridges list page is reached. 
     * 
     */
    @Override
    public String execute() {

        // reset the cached cartridge data before the list is shown
         AbstractRuleAction.resetCartridgeInfo();
         
        // Publishes the cartridge service under "CartridgeServer" before the dialog state is
        // built.
        this.setValue("CartridgeServer", getCartridgeService());
        
        // A new state replaces whatever was stored under #{dialog.data}, so any stored
        // installation or task status from an earlier visit is dropped. The licensing answer
        // captured here is what install, enable, disable and delete later test through
        // getIsLicensed.
        ListCartridgeGridState state = new ListCartridgeGridState(getLocale(), getLicensingService().isFeatureLicensed(
                "cartridge_installation"));
        state.setLocale(getLocale());
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(true);
        // Records the local host name and port that served this request in the state.
        state.setLocalName(getServletRequest().getLocalName());
        state.setLocalPort(getServletRequest().getLocalPort());
        this.setValue("#{dialog.data}", state);        

        return "success";
    }
       
    /**
     * Tells the stored install task to go on activating all but incompatible cartridges, then
     * resumes the stored installation and returns "wait". With no installation status stored it
     * returns "success" with the freshly cleared flags.
     */
    public String cancelIncompatibleActivationOnly() {
        ListCartridgeGridState state = null;

        // A value of another type under #{dialog.data} is logged and rethrown as
        // SessionSharingException instead of being turned into a result name. Every action method
        // below fetches the state the same way.
        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        // No state means execute has not built one in this session, so there is nothing to act on.
        if (state == null) {
            return "failure";
        }
        state.setLocale(getLocale());
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);
        
        if (state.getInstallationStatus() != null) {
            try {
                // Any exception while reaching the runnable or resuming lands in the catch below,
                // which shows the exception text and returns "success" instead of "wait".
                InstallCartridgeTask task = state.getRunnable();
                task.setContinueActivateExceptIncompatible();
                state.getInstallationStatus().resume();
                return "wait";                     
            } catch (Exception e) {
                CAT.log("errorStartingInstallThread", String.valueOf(e), e);
                state.setIsError(true);
                state.setErrorMsg(String.valueOf(e));                
                return "success";                
            }
            
        }        
        return "success";

        
    }
      
    
    /**
     * Only writes the message to the debug log. It does not mark the dialog state as failed.
     */
    public void setError(String msg) {
        CAT.debug(msg);
    }
        
    /**
     * Gets called when the add cartridges page is reached. 
     *
     */
    public String doInput() {
        // Only routes to the add-cartridge page and touches no state.
        return "success";
    }

    /**
     * Check whether the install was finished
     */
    public String checkInstall() {

        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        // Clearing the list flag keeps the page in install mode while polling.
        state.setActionList(false);

        TaskStatus status = null;

        com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus.StatusCode mainStatusCode = 
            TaskStatus.StatusCode.END_UNKNOWN;
        // Starts at -2 with END_UNKNOWN, so when reading the status throws before the controller
        // answers, the catch block shows 'no_cartridge_being_installed'. For example, if no
        // installation status is stored, the call at the next step throws and the code is still
        // -2.
        int cartridgeStatusCode = -2;

        try {
            status = state.getInstallationStatus();
            // The task view yields two codes that are combined below: the task manager's
            // StatusCode, and the integer code of the controller registered by install. The
            // runnable is stored back into the state so that the continue and cancel actions can
            // reach it.
            RunnableTaskController controller = ((RunnableTaskView) status.getTask()).getController();
            // Set the installing task
            state.setInstallingThread((InstallCartridgeTask) ((RunnableTaskView) status.getTask()).getRunnable());

            cartridgeStatusCode = controller.getStatusCode();
            mainStatusCode = status.getStatusCode();
            
            // Code 2 counts as finished only if the task was not cancelled. Then all caches are
            // cleared and the state is marked saved.
            if ((mainStatusCode != TaskStatus.StatusCode.CANCELED) && (cartridgeStatusCode == 2)) {
                invalidateAll();
                state.setIsSaved(true);
                return "success";
            } else if (cartridgeStatusCode == -12 ||
                       cartridgeStatusCode == -14 ||
                       cartridgeStatusCode == -10 ||
                       cartridgeStatusCode == -13 ||
                       cartridgeStatusCode == -11 ||
                       cartridgeStatusCode == -1 ||
                       cartridgeStatusCode == -2 ||
                       cartridgeStatusCode == 3 ||
                       
                       mainStatusCode == TaskStatus.StatusCode.CANCELED) {
                // the installation failed
                state.setIsError(true);
                state.setIsSaved(false);                

                // For code -13 the result is a list whose first element is the message list. For
                // every other failing code the result is the message list itself. A null list
                // falls back to the generic 'cartridge_install_error' text.
                Object result = status.getTask().getResult();
                ArrayList<String> eMsgs = null;
                
                if (cartridgeStatusCode == -13) {
                    eMsgs = (ArrayList<String>) ((List) result).get(0);
                } else {
                    eMsgs = (ArrayList<String>) result;
                }
                                               
                if (eMsgs != null) {
                    state.setErrorMsgs(eMsgs);
                } else {
                    state.setErrorMsg(getMsgBundle().getString("cartridge_install_error"));
                }

                // Only codes -12, -13, -14 and 3 clear caches. The other failures (-10, -11, -1,
                // -2, or a cancel) leave grid and rule data untouched.
                if (cartridgeStatusCode == -12 ||
                    cartridgeStatusCode == -13 ||
                    cartridgeStatusCode == -14 ||
                    cartridgeStatusCode == 3 ) {
                    invalidateAll();
                }
                
                return "success";

            } else if (cartridgeStatusCode == 12 ||
                       cartridgeStatusCode == 11 ||
                       cartridgeStatusCode == 13 ) {
                // Codes 12, 11 and 13 stop polling without changing the error or saved flags,
                // which keep whatever values they already had.
                return "success";
            } else {
                // Every other code keeps polling and marks the state visited. Code 14 selects
                // "waitactivate", and any other code, for example 0, selects "wait".
                state.setVisited();
                if (cartridgeStatusCode == 14) {
                    return "waitactivate";
                } else {
                    return "wait";
                }
            }            
        } catch (Exception e) {
            CAT.debug("Exception trying to check the status ", e);

            state.setIsError(true);
            state.setIsSaved(false);

            // The exception's own message is shown only when the controller code already read is
            // 12 or 13. Otherwise the generic text is shown.
            if ((cartridgeStatusCode == 12) ||
                (cartridgeStatusCode == 13)) {
                state.setErrorMsg(e.getMessage());
            } else {
                state.setErrorMsg(getMsgBundle().getString("no_cartridge_being_installed"));
            }

            return "success";
        }
    }
    
    /**
     * Shares continueInstall with continueInstall(), and the flag only changes the result returned
     * after resuming: "waitactivate" here, "wait" there.
     */
    public String continueInstallActivate() {
        return continueInstall(true);
    }

    public String continueInstall() {
        return continueInstall(false);
    }
    
    /**
     * Tells the stored installer to skip activation and carry on, then resumes the installation.
     * Without a stored runnable it reports 'no_cartridge_being_installed2' and resumes nothing.
     */
    public String continueInstallButCancelActivate() {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);

        InstallCartridgeTask runnable = state.getRunnable();

        if (runnable == null) {
            state.setErrorMsg(getMsgBundle().getString("no_cartridge_being_installed2"));
            state.setIsError(true);
            return "success";
        }
        
        runnable.cancelActivateAndContinue();
        
        try {
            state.getInstallationStatus().resume();
            return "wait";                     
        } catch (Exception e) {
            CAT.log("errorStartingInstallThread", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            return "success";
        }
    }

    /**
     * Confirms the stored installer with forceEnableId, which is whatever setForceEnableId stored
     * on this action, or null if it was never set. The list is passed at once, so it must be set
     * before this method runs.
     */
    private String continueInstall(boolean isActivateOnly) {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);

        InstallCartridgeTask runnable = state.getRunnable();

        // No runnable means checkInstall or install never stored one. The error is shown and the
        // installation is not resumed.
        if (runnable == null) {
            state.setErrorMsg(getMsgBundle().getString("no_cartridge_being_installed2"));
            state.setIsError(true);
            return "success";
        }
        runnable.setConfirmed(forceEnableId);
        
        try {
            // A failed resume is shown as error text and returns "success", so the page does not
            // go on polling.
            state.getInstallationStatus().resume();
        } catch (Exception e) {
            CAT.log("errorStartingInstallThread", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            
            return "success";
        }
        
        if (isActivateOnly) {
            return "waitactivate";
        } else {
            return "wait";
        }
    }

    /**
     * Install the cartridge
     */
    public String install() {
        
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        // getIsLicensed was captured when execute built the state. The live licensing check below
        // runs as well, and when it fails the message is shown with isError left false.
        if (!state.getIsLicensed()) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);
        
        
        if (!getLicensingService().isFeatureLicensed("cartridge_installation")) {
            state.setIsError(false);
            state.setIsSaved(false);
            state.setErrorMsg(getMsgBundle().getString("cartridge_nopermission_install"));
            return "success";
        }

        InstallCartridgeTask task = null;
        // getSelectUpload chooses the source: either the uploaded file moved into cartridge home,
        // or a bundled cartridge named by state.getFileName() and passed with a null File.
        boolean shouldUpload = state.getSelectUpload();
        TaskStatus status = null;

        try {
            if (shouldUpload == true) { // user wants to upload a custom cartridge
                if (uploadedCartridgeFile == null || (!uploadedCartridgeFile.exists())) {
                    state.setIsError(true);
                    state.setErrorMsg(getMsgBundle().getString("cartridge_file_not_uploaded"));
                    return "success";
                }
                // The destination is cartridge home, a separator, then filename. For example, home
                // /opt/cart with filename a.car gives /opt/cart/a.car.
                String nwFileName = CartridgeActionConstants.CARTRIDGEHOME.getAbsolutePath() + File.separator
                        + filename;
                File nwFile = new File(nwFileName);

                // Rejects names that resolve outside cartridge home. For example, filename
                // ../a.car under /opt/cart resolves to /opt/a.car and is refused. An IOException
                // from the check reaches the generic catch below.
                if (!isInsideFolder(CartridgeActionConstants.CARTRIDGEHOME, nwFile)) {
                    state.setIsError(true);
                    state.setErrorMsg(getMsgBundle().getString("cartridge_file_not_uploaded"));
                    return "success";
                }
                
                // A failed rename is only logged at debug level, and the task is still built on
                // nwFile.
                if (!uploadedCartridgeFile.renameTo(nwFile)) {
                    CAT.debug("uploaded cartridge file failed to be renamed " + nwFile.getAbsolutePath());
                }

                // Registers the original upload path for removal when the JVM exits.
                uploadedCartridgeFile.deleteOnExit();
                
                task = new InstallCartridgeTask(nwFile, nwFileName, getMsgBundle(), getCartridgeService(), getLocale(), state.getShouldActivateInstall());
                task.setInstallerGrid(getInstallerOwner());
                
            } else { // user wants to install a bundled cartridge
                task = new InstallCartridgeTask(null, state.getFileName(), getMsgBundle(), getCartridgeService(), getLocale(), state.getShouldActivateInstall());
                task.setInstallerGrid(getInstallerOwner());
            }
            
            // The install task is wrapped by the task manager and also set as its own controller.
            // That is how later getController().getStatusCode() calls read the install task's
            // code.
            RunnableTask newTask = getTaskmanagerService().createRunnableTask(task);
            newTask.setController(task);
            
            // Runs on the "CartridgeInstall" queue through execute, whereas enable, disable and
            // delete use submit. The returned status is stored so that checkInstall and the
            // continue methods can find it.
            TaskQueue queue = getTaskmanagerService().getNamedQueue("CartridgeInstall");
            status = queue.execute(newTask);            
            state.setInstallationStatus(status);
        } catch (TaskManagerException te) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(getMsgBundle().getString("cartridge_middle_of_installation"));
            state.setInstallationStatus(null);
            CAT.debug("taskmanager exception during the installation", te);
            return "success";
        } catch (Exception e) {
            CAT.log("errorStartingInstallThread", String.valueOf(e), e);

            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            invalidateAll();

            if (state.getInstallationStatus() != null) {
                state.getInstallationStatus().cancel(false);
                state.setInstallationStatus(null);
            }

            return "success";
        }

        try {
            // Reads the first answer immediately, with the same code rules as checkInstall and the
            // differences noted below.
            RunnableTaskController controller = ((RunnableTaskView) status.getTask()).getController();
            TaskStatus.StatusCode mainStatusCode = status.getStatusCode();
            int cartridgeStatusCode = controller.getStatusCode();           

            // Set the installing task unless the task was cancelled or killed
            if ((mainStatusCode != TaskStatus.StatusCode.CANCELED) &&
                (mainStatusCode != TaskStatus.StatusCode.END_KILLED) &&
                (mainStatusCode != TaskStatus.StatusCode.END_UNKNOWN)) {
                state.setInstallingThread((InstallCartridgeTask) ((RunnableTaskView) status.getTask()).getRunnable());

                // Codes 2, 12, 11 and 13 end at once with "success" only when the task is not
                // cancelled, killed or ended unknown. Of these codes, only 2 clears caches and
                // marks the state saved.
                if (cartridgeStatusCode == 2 ||
                    cartridgeStatusCode == 12 || 
                    cartridgeStatusCode == 11 ||
                    cartridgeStatusCode == 13) {
                    
                    // it went well
                    if (cartridgeStatusCode == 2) {
                        invalidateAll();
                        state.setIsSaved(true);
                    }
                    return "success";
                }
            }
                                                                                                
            // it is sure that there was some error.
            if ((cartridgeStatusCode == -12) ||
                (cartridgeStatusCode == -10) ||
                (cartridgeStatusCode == -13) ||
                (cartridgeStatusCode == -11) ||
                (cartridgeStatusCode == -1) ||
                (cartridgeStatusCode == -2) ||
                (cartridgeStatusCode == 3) ||
                mainStatusCode == TaskStatus.StatusCode.CANCELED) {

                state.setIsError(true);
                state.setIsSaved(false);
                
                // The messages are taken from the result as in checkInstall: for -13 they come
                // from the first element, otherwise from the result itself.
                Object result = status.getTask().getResult();
                ArrayList<String> eMsgs = null;
                
                if (cartridgeStatusCode == -13) {
                    eMsgs = (ArrayList<String>) ((ArrayList) result).get(0);
                } else {
                    eMsgs = (ArrayList<String>) result;
                }                                                
                
                if (eMsgs != null) {
                    state.setErrorMsgs(eMsgs);
                } else {
                    state.setErrorMsg(getMsgBundle().getString("cartridge_install_error"));
                }

                // As in checkInstall, only the codes -12, -13 and 3 clear caches here, because -14
                // never reaches this branch.
                if ((cartridgeStatusCode == -12) ||
                    (cartridgeStatusCode == -13) ||
                    (cartridgeStatusCode == 3)) {
                    invalidateAll();
                }

                return "success";
            }

            // it is still running
            return "wait";                     
        } catch (Exception e) {
            // A failure while reading the first status is treated like a start failure: caches are
            // cleared and the stored status is cancelled and dropped.
            CAT.debug("Exception while trying to get the task status", e);
            
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            invalidateAll();

            if (state.getInstallationStatus() != null) {
                state.getInstallationStatus().cancel(false);
                state.setInstallationStatus(null);
            }

            return "success";
        }
    }

    public String enableCartridges() {

        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getIsLicensed()) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        // Sets the list flag before the task runs, so the grid view stays active if the check
        // below finishes at once.
        state.setActionList(true);

        // The items selected in the grid become the input of the enable task.
        List<String> enableCandidates = state.getSelectedItems();
        
        if (!getLicensingService().isFeatureLicensed("cartridge_installation")) {
            state.setIsError(false);
            state.setIsSaved(false);
            state.setErrorMsg(getMsgBundle().getString("cartridge_nopermission_enable"));
            return "success";
        }

        // Enabling runs on its own named queue. When submit fails, the error is reported at once
        // and no task status is read.
        TaskQueue myQueue = getTaskmanagerService().getNamedQueue("EnableCartridge");
        EnableCartridgeTask dTask = new EnableCartridgeTask(enableCandidates, getCartridgeService());

        RunnableTask rTask = null;
        TaskStatus tStatus = null;
        boolean isAnyErrorEnabling = false;

        try {
            rTask = getTaskmanagerService().createRunnableTask(dTask);
            rTask.setController(dTask);
            // submit stores the status without the result being awaited here. The state keeps it
            // so that checkEnable can poll it later.
            tStatus = myQueue.submit(rTask);
            state.setTaskStatus(tStatus);
        } catch (Exception e) {
            isAnyErrorEnabling = true;
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(String.valueOf(e));

            CAT.log("errorActivate", String.valueOf(e), e);
            return "success";
        }

        // Checks once right away. If the task has already ended its result is handled now;
        // otherwise "enabling" hands polling to checkEnable.
        if (wasEnabled(state)) {
            return "success";
        }

        return "enabling";
    }

    /**
     * Polled after enableCartridges returns "enabling". Each call clears the flags and message,
     * then asks wasEnabled whether the stored task has ended.
     */
    public String checkEnable() {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);
        
        if (wasEnabled(state)) {
            return "success";
        }

        return "enabling";
    }
    
    /**
     * Polls a delete task started by deleteCartridges until wasDisabledOrDeleted reports that it
     * has ended, returning "deleting" meanwhile.
     */
    public String checkDelete() {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);
        
        if (wasDisabledOrDeleted(state, false)) {
            return "success";
        }
        return "deleting";
    }

    /**
     * Polls a disable task started by disableCartridges. It is identical to checkDelete except for
     * the log entry chosen and the "disabling" result.
     */
    public String checkDisable() {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(false);
        
        if (wasDisabledOrDeleted(state, true)) {
            return "success";
        }

        return "disabling";

    }

    /**
     * Returns false while the task is WAITING or RUNNING, and true once it has ended. A null,
     * Exception or String result means activation failed. A List result refreshes the caches and
     * means success unless the controller flags a partial activation.
     */
    private boolean wasEnabled(ListCartridgeGridState state) {
        
        TaskStatus tStatus = state.getTaskStatus();
        
        TaskStatus.StatusCode currentCode = tStatus.getStatusCode();
        
        if (currentCode == TaskStatus.StatusCode.WAITING) {
            // still not there
            return false;
        } else if (currentCode == TaskStatus.StatusCode.RUNNING) {
            return false;
        }
        
        // The result type decides the outcome, and every branch below ends polling by returning
        // true.
        Object result = tStatus.getTask().getResult();
        
        // A null result ends polling and is reported as a failed activation.
        if (result == null) {
            state.setErrorMsg(getMsgBundle().getString("cartridge_activate_error_not_activated"));
            state.setIsSaved(false);
            state.setIsError(true);            
            // This branch returns before the shared tail, so it sets the list flag itself.
            state.setActionList(true);
            return true;
        } else if (result instanceof Exception) {
            CAT.log("errorActivate", String.valueOf(result), (Exception) result);
            state.setErrorMsg(getMsgBundle().getString("cartridge_activate_error_not_activated"));
            state.setIsSaved(false);
            state.setIsError(true);
        } else if (result instanceof String) {
            CAT.log("errorActivate", String.valueOf(result));
            state.setErrorMsg(getMsgBundle().getString("cartridge_activate_error_not_activated"));
            state.setIsSaved(false);
            state.setIsError(true);
        } else if (result instanceof List) {
            // A controller code of 2 flags a partial activation, which is reported as an error.
            if (((RunnableTaskView)tStatus.getTask()).getController().getStatusCode() == 2 ) {
                state.setErrorMsg(getMsgBundle().getString("cartridge_activate_error_some_are_not_activated"));
                state.setIsSaved(true);
                state.setIsError(true);
            } else {
                state.setIsError(false);
                state.setIsSaved(true);
            }
            // Caches are cleared for both full and partial List results, but not for a null,
            // Exception or String result.
            invalidateAll();
            AbstractRuleAction.resetCartridgeInfo();
        }
        // Returns the page to list mode once the task has ended.
        state.setActionList(true);
        return true;
    }

    /**
     * Returns false while the task is WAITING or RUNNING, then reads its result as a list of
     * CartridgeUIException, where an empty list means success. isDisable only chooses between the
     * disable and uninstall log entries.
     */
    private boolean wasDisabledOrDeleted(ListCartridgeGridState state, boolean isDisable) {

        TaskStatus tStatus = state.getTaskStatus();
        
        TaskStatus.StatusCode currentCode = tStatus.getStatusCode();
        
        if (currentCode == TaskStatus.StatusCode.WAITING) {
            // still not there
            return false;
        } else if (currentCode == TaskStatus.StatusCode.RUNNING) {
            return false;
        }
        
        List<CartridgeUIException> exceptions = null;
        // Only the result list is consulted here, never the controller code.
        exceptions = (List<CartridgeUIException>)tStatus.getTask().getResult();        
        
        boolean isAnyErrorDeactivating = false;
        
        // With several exceptions, setErrorMsg is called once for each in list order. For deletes
        // the cartridge ID is logged alongside each message.
        if (exceptions.size() > 0) {
            isAnyErrorDeactivating = true;
            state.setIsError(true);
            state.setIsSaved(false);
                        
            // there could be many exceptions
            for (CartridgeUIException e : exceptions ) {
                state.setErrorMsg(String.valueOf(e));
                if (isDisable) {
                    CAT.log("unableToDisable", String.valueOf(e), e);
                } else {
                   CAT.log("errorUninstalling", new Object[] {e.getCartridgeId(), String.valueOf(e)}, e);
                }
            }
        }

        // Caches are cleared whether or not any exception came back.
        invalidateAll();
        AbstractRuleAction.resetCartridgeInfo();

        // everything was ok
        if (!isAnyErrorDeactivating) {            
            state.setIsError(false);
            state.setIsSaved(true);
        }

        // Returns true after the flags are set, so checkDisable and checkDelete stop polling.
        state.setActionList(true);
       return true;
            
    }
    
    public String disableCartridges() {
        ListCartridgeGridState state = null;

        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getIsLicensed()) {
            return "failure";
        }
        // Unlike enable and delete, this method does not set the list flag before submitting. The
        // flag keeps its earlier value until wasDisabledOrDeleted sets it on completion.
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        
        if (!getLicensingService().isFeatureLicensed("cartridge_installation")) {
            state.setIsError(false);
            state.setIsSaved(false);
            state.setErrorMsg(getMsgBundle().getString("cartridge_nopermission_disable"));
            return "success";
        }

        List<String> disableCandidates = state.getSelectedItems();
                
        // Disabling runs on the "DisableCartridge" queue, with the selected items handed to
        // DisableCartridgeTask.
        TaskQueue myQueue = getTaskmanagerService().getNamedQueue("DisableCartridge");
        DisableCartridgeTask dTask = new DisableCartridgeTask(disableCandidates, getCartridgeService());

        RunnableTask rTask = null;
        TaskStatus tStatus = null;
        boolean isAnyErrorDeactivating = false;
        try {
            rTask = getTaskmanagerService().createRunnableTask(dTask);
            rTask.setController(dTask);
            tStatus = myQueue.submit(rTask);
            state.setTaskStatus(tStatus);
        } catch (Exception e) {
            isAnyErrorDeactivating = true;
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(String.valueOf(e));
            CAT.log("unableToDisable", String.valueOf(e), e);
            return "success";
        }

        // Checks the task once right away. If it is still running, "disabling" hands polling to
        // checkDisable.
        if (wasDisabledOrDeleted(state, true)) {
            return "success";
        }
        
        return "disabling";
    }


    /**
     * Delete the cartridges currently selected
     * @return struts action result
     */
    public String deleteCartridges() {
        ListCartridgeGridState state = null;
        try {
            state = (ListCartridgeGridState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        
        if (state == null) {
            return "failure";
        }
        if (!state.getIsLicensed()) {
            return "failure";
        }
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.setActionList(true);
        
        List<String> deleteCandidates = state.getSelectedItems();
        
        if (!getLicensingService().isFeatureLicensed("cartridge_installation")) {
            state.setIsError(false);
            state.setIsSaved(false);
            state.setErrorMsg(getMsgBundle().getString("cartridge_nopermission_delete"));
            return "success";
        }
        
        // Deletion runs UninstallCartridgeTask on the "DeleteCartridge" queue, and its status is
        // polled by checkDelete.
        TaskQueue myQueue = getTaskmanagerService().getNamedQueue("DeleteCartridge");
        UninstallCartridgeTask dTask = new UninstallCartridgeTask(deleteCandidates, getCartridgeService());

        RunnableTask rTask = null;
        TaskStatus tStatus = null;
        boolean isAnyErrorDeleting = false;
        try {
            rTask = getTaskmanagerService().createRunnableTask(dTask);
            rTask.setController(dTask);
            tStatus = myQueue.submit(rTask);
            state.setTaskStatus(tStatus);
        } catch (Exception e) {
            isAnyErrorDeleting = true;
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(String.valueOf(e));
            CAT.debug("Error uninstalling cartridges", e);
            return "success";
        }

        if (wasDisabledOrDeleted(state, false)) {
            return "success";
        }
        
        return "deleting";
    }
    
    public String getCartridgeFileName() {
        // Exposes filename under the property name cartridgeFileName.
        return filename;
    }

    /**
     * Sets the filename of the cartridge
     *
     * @param filename
     */
    public void setCartridgeFileName(String filename) {
        this.filename = filename;
    }

    /**
     * Clears the cartridge grid when its server is found, then the installer grids, the cartridge
     * info, the rule, registry and derivation caches of this session, and the agent grids. Each
     * successful change path and the install failure paths call it.
     */
    public void invalidateAll() {
        GridDataOwner owner = getGridOwner();

        if (owner != null) {
            owner.invalidateAll();
        }
        invalidateAllInstallers();
        AbstractRuleAction.resetCartridgeInfo();
        AbstractRuleAction.invalidateAllCache(getSession());
        RegistryAction.invalidateAllCache(getSession());
        DerivationAction.invalidateAllCache(getSession());
        invalidateAgentRelated();
    }

    /**
     * Owners that were never supplied are skipped, so leaving them unset is harmless.
     */
    private void invalidateAgentRelated() {
        AgentHostGridDataOwner agentHostGridOwner = getAgentHostGridDataOwner();
        if (agentHostGridOwner != null) {
            agentHostGridOwner.invalidateAll();
        }
        AgentGridDataOwner agentGridOwner = getAgentGridDataOwner();
        if (agentGridOwner != null) {
            agentGridOwner.invalidateAll();    
        }
    }

    private GridDataOwner getGridOwner() {
        // Returns null unless "CartridgeGridServer" resolves to a CartridgeGridServer. The
        // instanceof test alone already rejects null.
        Object o = getValue("CartridgeGridServer");
        if (o == null || !(o instanceof CartridgeGridServer)) {
            return null;
        }
        CartridgeGridServer mServer = (CartridgeGridServer) o;
        return mServer.getOwner();
    }
    
    public void setCartridge(File f) {
        // Receives the uploaded file, which install later moves into cartridge home.
        uploadedCartridgeFile = f;
    }

    /**
     * Compares canonical paths so that ".." segments are resolved first. A separator is appended
     * to the base so that a sibling folder sharing the prefix does not pass. For example, base
     * /data/cart does not match /data/cartx/a.car, but it does match /data/cart/a.car.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Gets the product version string
     */
    public String getFoglightVersion() {
        // Returns the product version reported by ServerVersion for display.
        return ServerVersion.getProductVersion();
    }

    public List<String> getForceEnableId() {
        // Read by continueInstall when confirming the stored installer.
        return forceEnableId;
    }

    public void setForceEnableId(List<String> forceEnableId) {
        this.forceEnableId = forceEnableId;
    }
    
    public AgentGridDataOwner getAgentGridDataOwner() {
        return agentGridDataOwner;
    }

    public void setAgentGridDataOwner(AgentGridDataOwner agentGridDataOwner) {
        this.agentGridDataOwner = agentGridDataOwner;
    }

    public AgentHostGridDataOwner getAgentHostGridDataOwner() {
        return agentHostGridDataOwner;
    }

    public void setAgentHostGridDataOwner(AgentHostGridDataOwner agentHostGridDataOwner) {
        this.agentHostGridDataOwner = agentHostGridDataOwner;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void setActionErrors(Collection errorMsgs) {
        // Besides the base behaviour, copies each non-null message into the dialog state and marks
        // it as an error. Unlike the action methods, a state of the wrong type is only logged and
        // not rethrown.
        super.setActionErrors(errorMsgs);

        if (errorMsgs != null && errorMsgs.size() > 0) {
            ListCartridgeGridState state = null;

            try {
                state = (ListCartridgeGridState) getValue("#{dialog.data}");
            } catch (ClassCastException ce) {
                CAT.log("errorSessionSharing", String.valueOf(ce), ce);
                return;
            }
            if (state == null) {
                return;
            }
            for (Object msg : errorMsgs) {
                // Each element is cast to String, so the collection must contain only strings.
                String anErrorMessage = (String) msg;
                if (anErrorMessage != null) {
                    state.setIsError(true);
                    state.setErrorMsg(anErrorMessage);
                }
            }

        }
    }

    @Override
    public void addActionError(String anErrorMessage) {
        // Mirrors a single non-null message into the dialog state in the same way as
        // setActionErrors.
        super.addActionError(anErrorMessage);

        if (anErrorMessage != null) {
            ListCartridgeGridState state = null;

            try {
                state = (ListCartridgeGridState) getValue("#{dialog.data}");
            } catch (ClassCastException ce) {
                CAT.log("errorSessionSharing", String.valueOf(ce), ce);
                return;
            }
            if (state == null) {
                return;
            }
            state.setIsError(true);
            state.setErrorMsg(anErrorMessage);
        }
    }
}
