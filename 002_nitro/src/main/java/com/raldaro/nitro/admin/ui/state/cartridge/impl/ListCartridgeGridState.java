/*
 * Extends the cartridge state with what the cartridge list and install screens need: selection,
 * upload choice, file name, host and port with defaults, and a link to the running install task.
 * Most installation queries read the task through runnable and answer only when installationStatus
 * is also set; otherwise they return false or a fresh empty collection. setInstallingThread swaps
 * the task and restarts the visit counter that setVisited increments. The status-code getters each
 * test one fixed code from the task, so at most one of them is true at a time.
 */
package com.raldaro.nitro.admin.ui.state.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeRelationship;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeWrapper;
import com.raldaro.nitro.admin.ui.state.cartridge.CartridgeState;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl.InstallCartridgeTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ListCartridgeGridState extends CartridgeState {
    
    @SuppressWarnings("unused")
    private static final LogCategory CAT = LogCategory.getInstance(ListCartridgeGridState.class);
    private List<String> selectedItems = new ArrayList<String>();
    
    private String fileName;

    private boolean isActionList = true;
    private boolean shouldActivateInstall = true;
    private boolean selectUpload = true;
    private String localName = null;
    private int localPort;
    
    /**
     * Current install task; null until setInstallingThread runs, and each status or relation
     * getter checks it before use.
     */
    private InstallCartridgeTask runnable = null;
    private int visitingNum = 0;
    private TaskStatus installationStatus = null;
    /**
     * Separate status that gates only getNonEnalableRelationList, independent of
     * installationStatus.
     */
    private TaskStatus tStatus = null;
    
    public ListCartridgeGridState(Locale locale, boolean isLicensed) {
        super(locale, isLicensed);
    }
   
    public int getRelationListSize() {
        return getRelationList().size();
    }
    
    /**
     * Reads the cartridge names at the given index (1 = failed, 2 = installed)
     * from the result of a partially failed installation.
     */
    private List<String> getCtrgNameList(int i) {

        // Only indexes 1 and 2 are read; any other index, including 0, yields an immutable empty
        // list.
        if (i != 1 && i != 2) {
            return Collections.emptyList();
        }

        if (installationStatus != null && runnable != null) {

            // Names are read only for status code -13, the same code
            // getIsPartialInstallationFailure tests.
            if (runnable.getStatusCode() != -13) {
                return Collections.emptyList();
            }

            Object result = installationStatus.getTask().getResult();

            // The result must be a three-element list whose slot i is a Set; the names are copied
            // into a new ArrayList so callers can modify it without touching the task's result.
            if (result instanceof List<?> && ((List<?>) result).size() == 3 && 
                    ((List<?>) result).get(i) instanceof Set<?>) {
                List<String> returnList = new ArrayList<String>();
                returnList.addAll((Collection<String>) ((List<?>) result).get(i));
                return returnList;
            } else {
                return Collections.emptyList();
            }

        } else {
            return Collections.emptyList();
        }
        
    }

    public boolean getIsPartialInstallationFailure() {
        
        if (runnable == null) {
            return false;
        }

        // Unlike the other status getters, this one needs only a task, not installationStatus.
        if (runnable.getStatusCode() == -13) {        
            return true;
        } else {
            return false;
        }
    }
 
    public List<String> getErrorCartridges() {
        return getCtrgNameList(1);
    }

    public List<String> getInstalledCartridges() {
        return getCtrgNameList(2);
    }
    
    public Set<CartridgeRelationship> getRelationList() {

        // Without both a status and a task, a new empty set is created on each call.
        if (null != installationStatus && null != runnable) {
            return runnable.getRelationList();

        } else {
            return new HashSet<CartridgeRelationship>(0);
        }
        
    }

    public int getCurrentEnabledNewerCartridgesSize() {
        return getCurrentEnabledNewerCartridges().size();
    }

    public int getNonEnalableRelationListSize() {
        return getNonEnalableRelationList().size();
    }
    
    public Set<CartridgeRelationship> getNonEnalableRelationList() {

        // Gated by tStatus rather than installationStatus, so it can answer while no installation
        // status is set.
        if (null != tStatus && null != runnable) {
            return runnable.getNonEnalableRelationList();
        } else {
            return new HashSet<CartridgeRelationship>(0);
        }
        
    }

    public Set<CartridgeWrapper> getCurrentEnabledNewerCartridges() {
        if (null != installationStatus && null != runnable) {
            return runnable.getCurrentEnabledNewerCartridges();
        } else {
            return new HashSet<CartridgeWrapper>(0);
        }
    }

    public boolean getShouldAlertNoActivationOnInstall() {
        if (null != installationStatus && null != runnable) {
            // True only for status code 13; codes 12 and 11 drive the two confirm getters below.
            if (runnable.getStatusCode() == 13) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean getShouldConfirmActivation() {
        if (null != installationStatus && null != runnable) {
            if (runnable.getStatusCode() == 12) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean getShouldConfirmInstallation() {
        if (null != installationStatus && null != runnable) {
            if (runnable.getStatusCode() == 11) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Synchronized swap of the task; the visit counter restarts at 0, so getVisitingNum counts
     * calls to setVisited since this task was set.
     */
    public synchronized void setInstallingThread(InstallCartridgeTask newSubprocess) {
        this.runnable = newSubprocess;
        this.visitingNum = 0;
    }
    
    public InstallCartridgeTask getRunnable() {
        return runnable;
    }
    
    public String getLocalName() { 
        // An unset host name defaults to "localhost".
        if (null == localName) {         
            return "localhost";
        } else {
            return localName;
        }
    }

    public boolean getSelectUpload() {
        return selectUpload;
    }

    public void setSelectUpload(boolean selectUpload) {
        this.selectUpload = selectUpload;
    }
    
    public boolean getShouldActivateInstall() {
        return shouldActivateInstall;
    }

    public void setShouldActivateInstall(boolean shouldActivateInstall) {
        this.shouldActivateInstall = shouldActivateInstall;
    }
    
    public String getFileName() {
        return fileName;
    }
       
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public int getLocalPort() { 
        
        // Zero (the unset default) or negative ports report 80, e.g. setLocalPort(-1) then
        // getLocalPort() gives 80.
        if (localPort <= 0) {
            return 80;
        } else {
            return localPort;
        }
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public boolean getIsActionList() {
        return isActionList;
    }

    public void setActionList(boolean isActionList) {
        this.isActionList = isActionList;
    }
    
    public int getVisitingNum() {
        return visitingNum;
    }
    
    public void setVisited() {
        // Increments without bound; only setInstallingThread sets it back to 0.
        ++visitingNum;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<String> selectedItems) {
        // Stores the given list reference itself; getSelectedItems hands back that same list.
        this.selectedItems = selectedItems;
    }

    public TaskStatus getInstallationStatus() {
        return installationStatus;
    }

    public void setInstallationStatus(TaskStatus status) {
        this.installationStatus = status;
    }

    public TaskStatus getTaskStatus() {
        return tStatus;
    }

    public void setTaskStatus(TaskStatus disablingStatus) {
        this.tStatus = disablingStatus;
    }
}
