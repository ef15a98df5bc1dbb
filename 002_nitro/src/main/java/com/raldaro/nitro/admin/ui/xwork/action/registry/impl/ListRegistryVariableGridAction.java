/*
 * Backs the registry variable grid. execute caches the registry service under "registryService",
 * collects the names of every descendant type of the "TopologyObject" topology type, and stores a
 * new ListRegistryVariableGridState under "#{dialog.data}". checkName and deleteVariables read
 * that state back, so execute must have run first in the session. Both reset the state's flags and
 * report outcomes through it. They return "success" to re-render, except when checkName routes to
 * "copy_variable".
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.registry.impl.ListRegistryVariableGridState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryAction;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;
import java.util.TreeSet;

/**
 * @hidden
 */
public class ListRegistryVariableGridAction
        extends RegistryAction {
    private static final LogCategory CAT = LogCategory.getInstance(ListRegistryVariableGridAction.class);

    /**
     * Names chosen in the grid, bound from the request; it starts as an empty set, so
     * deleteVariables deletes nothing when no names are sent.
     */
    private Set<String> selectedItems = CollectionFactory.getSet();

    /**
     * @hidden
     */
    @Override
    public String execute() {
        // save the value of the registry service (for later use) if it is not
        // stored yet
        Object o = getValue("registryService");
        // The service is stored only when the slot is empty or holds another type, so an existing
        // instance is kept across calls.
        if (o == null || !(o instanceof RegistryServiceInterface)) {
            setValue("registryService", getRegistryService());
        }
        
        TopologyType mType = getTopologyService().getType("TopologyObject");
        // A TreeSet keeps the type names sorted and free of duplicates before they go to the
        // state.
        Set<String> rNames = new TreeSet<String>();
        for(TopologyType tType : getTopologyService().getDescendentTypes(mType)){
            rNames.add(tType.getName());
        }
        
        ListRegistryVariableGridState mModal = new ListRegistryVariableGridState(rNames, getLocale());

        // store the editing state in session for use by the dialog calls
        setValue("#{dialog.data}", mModal);

        return "success";
    }

    /**
     * @hidden
     */
    public String checkName() {
        ListRegistryVariableGridState mModal = null;
        try {
            // A different state type in the shared slot makes the cast fail; this is logged as
            // suspected session sharing and rethrown.
            mModal = (ListRegistryVariableGridState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT
                    .errorUnexpected(
                            "Session sharing suspected. More than one browser in a single session not supported by admin UI.",
                            ce);
            throw new SessionSharingException(ce);
        }

        // initialize the modal
        mModal.setIsDuplicateNameException(false);
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        try {
            // newRvName is the proposed name: a null lookup or a RegistryNotFoundException both
            // mean the name is free and route to "copy_variable", while an existing variable sets
            // the duplicate flag and re-renders.
            if (getRegistryService().editRegistryVariable(newRvName) == null) {
                return "copy_variable";
            } else {
                mModal.setIsDuplicateNameException(true);
                return "success";
            }
        } catch (RegistryNotFoundException e) {
            CAT.debug("Since not found, we can copy: " + e, e);
            return "copy_variable";
        } catch (Exception e) {
            // Any other lookup error is shown in the dialog instead of allowing the copy.
            CAT.debug("Exception in checkName: " + e, e);
            mModal.setIsError(true);
            mModal.setErrorMsg(String.valueOf(e));
            mModal.setIsSaved(false);
            return "success";
        }
    }

    /**
     * @hidden
     */
    public String deleteVariables() {
        ListRegistryVariableGridState mModal = null;
        try {
            mModal = (ListRegistryVariableGridState)getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        // initialize the modal
        mModal.setIsDuplicateNameException(false);
        mModal.setIsError(false);
        mModal.setIsSaved(false);
        mModal.clearErrorMsg();

        try {
            // Everything about the selected variables is gathered in this first pass, before
            // deleteRegistryVariables runs, while each of them can still be looked up by name.
            Set<RegistryVariableInfo<?>> deletingItems = CollectionFactory.getSet();
            Set<String> deletingIDs = CollectionFactory.getSet();
            Set<String> referencingVars = CollectionFactory.getSet();

            /**
             * Perform a two-pass approach to deleting variables. First pass, get
             * the info needed on all the variables we're deleting (e.g. ID, name,
             * class, collection) and any names of variables that reference any of
             * the variables we're deleting. Second pass, delete all of the
             * variables.
             */
            for (String selectedName : getSelectedItems()) {
                RegistryVariableInfo mInfo = getRegistryService().editRegistryVariable(selectedName);
                deletingItems.add(mInfo);
                deletingIDs.add(mInfo.getId());

                Set<String> rrr = getRegistryService().findReferrers(selectedName);
                // findReferrers may return null; only non-null sets are merged.
                if (rrr != null) {
                    referencingVars.addAll(rrr);
                }
            }
            // delete the variables
            getRegistryService().deleteRegistryVariables(deletingItems);
            // update display list
            updateGridRegVarNames();

            // Get variable names that remain
            referencingVars.removeAll(getSelectedItems());

            // Invalidate caches of surviving referrers
            for (String referencedName : referencingVars) {
                // Selected names were removed from referencingVars just before, so only surviving
                // referrers get their id looked up and their row invalidated; e.g. deleting A and
                // B where B refers to A leaves B out of this loop.
                invalidateRowCache(getRegistryService().getVariableIdFromName(referencedName));
            }

            // Remove the cache for all deleted variables
            for (String deletedId : deletingIDs) {
                // Rows of deleted variables are dropped rather than invalidated, using ids
                // captured before the deletion.
                deleteRowCache(deletedId);
            }
            // Saved is set only after the deletion and every cache update succeed; any exception
            // leaves the error flag and the exception text instead.
            mModal.setIsSaved(true);
        } catch (Exception e) {
            CAT.log("errorDelete", String.valueOf(e), e);
            mModal.setIsError(true);
            mModal.setIsSaved(false);
            mModal.setErrorMsg(String.valueOf(e));
        }

        return "success";
    }

    public void setSelectedItems(Set<String> mSelectedItems) {
        this.selectedItems = mSelectedItems;
    }

    public Set<String> getSelectedItems() {
        return this.selectedItems;
    }
}
