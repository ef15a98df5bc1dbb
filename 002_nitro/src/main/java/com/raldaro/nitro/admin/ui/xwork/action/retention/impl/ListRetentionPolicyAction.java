/*
 * Builds and drives the retention-policy list page. execute creates a ListRetentionPolicyState
 * from topology type wrappers chosen by a cartridge filter, using the page size, sort order and
 * filter stored under the "RetentionTable…" values, and stores the state under "#{dialog.data}".
 * Each later action reads that state back, clears its error, saved, add and edit flags, changes
 * the filter, sort, page or row count, and then calls updateCurrentData to reload retention
 * policies, property wrappers and icons. execute must run first, because every other action
 * returns "failure" when no state is stored. A stored object of the wrong type is logged and
 * rethrown as SessionSharingException.
 */
package com.raldaro.nitro.admin.ui.xwork.action.retention.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator.Order;
import com.raldaro.nitro.admin.ui.data.common.TableListSearch;
import com.raldaro.nitro.admin.ui.data.common.scoping.comparator.PropertyInfoComparator;
import com.raldaro.nitro.admin.ui.data.retention.RetentionPolicyWrapper;
import com.raldaro.nitro.admin.ui.data.retention.TopologyPropertyWrapper;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeComparator;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeWrapper;
import com.raldaro.nitro.admin.ui.data.retention.TopologyWrapperTableListSearch;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.retention.RetentionPolicyAction;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class ListRetentionPolicyAction extends RetentionPolicyAction {
    private static final LogCategory CAT = LogCategory.getInstance(ListRetentionPolicyAction.class);
    protected static final ResourceBundle msgs = ResourceBundle
            .getBundle("com.raldaro.nitro.admin.ui.messages.retention.RetentionMessages");

    /**
     * Static, so one value is shared by all instances; it is looked up by name the first time
     * execute or updateCurrentData needs it and then reused.
     */
    private static TopologyType observation = null;

    /**
     * Set by getPageForTopology when the open topology is not in the loaded list; it can also be
     * bound through the setter, and changeFilterByCartridge reopens it after refiltering.
     */
    private String tmpTopologyType;

    /**
     * Cartridge of tmpTopologyType, copied from the looked-up type so the page can name the filter
     * to switch to.
     */
    private String tmpCartridgeName;

    /**
     * Becomes true only when getPageForTopology cannot find the open topology in the current list.
     */
    private boolean shouldConfirmForNewFilter = false;

    /**
     * Builds a fresh state from stored settings; it also serves as the entry point that the other
     * actions depend on.
     */
    @Override
    public String execute() throws FinderException, Exception {
        if (observation == null) {
            observation = getTopologyService().getType("Observation");
        }
        this.initSecurityHelper();
        // The stored row count wins; the bundle key "retention_list_max" is read only when nothing
        // is stored yet.
        Integer rowNum = (Integer) getValue("RetentionTableRowNum");
        if (rowNum == null) {
            try {
                rowNum = new Integer(ResourceBundle.getBundle(
                        "com.raldaro.nitro.admin.ui.misc.retention.Retention", getLocale()).getString(
                        "retention_list_max"));
            } catch (Exception e) {
                // A missing bundle, missing key or non-numeric value is only logged at debug level
                // and leaves rowNum null, which becomes 0 below.
                CAT.debug("No rule_list_max in Rule.properties or invalid value: " + e, e);
            }
        }

        int rNum = 0;
        if (rowNum != null) {
            rNum = rowNum.intValue();
        }
        // Enforces a minimum of 10 rows: a bundle value of 5 gives 10, a missing value gives 0 and
        // then 10, and 25 stays 25.
        rNum = (rNum >= 10 ? rNum : 10);

        // sort order
        Order mySortingOrder = Order.Normal;
        // Any stored value that is not an Order is ignored, and the sort falls back to Normal.
        if (this.getValue("RetentionTableSortOrder") != null
                && this.getValue("RetentionTableSortOrder") instanceof Order) {
            mySortingOrder = (Order) this.getValue("RetentionTableSortOrder");
        }

        // Filter
        String filterName = null;
        filterName = (String) this.getValue("RetentionTableFilterName");
        // With no stored filter the list starts on the "Core" cartridge; an empty filter (as saved
        // by filterByCartridge) is different and selects types with no cartridge.
        if (filterName == null) {
            filterName = "Core";
        }
        ArrayList<TopologyTypeWrapper> myDataArray = new ArrayList<TopologyTypeWrapper>();
        // A blank or whitespace-only name also counts as "no cartridge".
        if (!filterName.trim().equals("")) {
            myDataArray.addAll(getTopologyTypeWrappersForCartridge(filterName));
        } else {
            myDataArray.addAll(getTopologyTypesWithNoCartridge());
        }

        // Whether the "data_archiving" feature is licensed is resolved once here and carried
        // inside the state.
        ListRetentionPolicyState state = new ListRetentionPolicyState(myDataArray, filterName,
                getCartridgeNames(), rNum, mySortingOrder, getLocale(),getLicensingService().isFeatureLicensed("data_archiving"));
        state.setTopologyNames(this.getTypeNamesDescendentOfTopologyObjectGroupByCartridge());
        state.setCanDeleteAll(true);

        // Runs before the state is stored, so the stored rows already carry their policies,
        // properties and icons.
        updateCurrentData(state);
        state.setIsError(false);
        state.setIsSaved(false);
        this.setValue("#{dialog.data}", state);
        // Writes back the clamped count, so later calls to execute skip the bundle lookup.
        this.setValue("RetentionTableRowNum", rNum);

        return "success";
    }

    /**
     * Returns the cartridge record count plus 2, for example 3 records give 5; if the finder
     * fails, the error is logged and 2 is returned.
     */
    public int getCartridgeSize() {
        int cSize = 2;
        try {
            cSize = getCartridgeFinder().getRecordsNumber() + 2;
        } catch (Exception e) {
            CAT.log("errorRetrieveCartridgeSize", String.valueOf(e), e);
        }
        return cSize;
    }

    /**
     * Flips the current comparator in place and sets it back on the data array; this assumes the
     * comparator is a TopologyTypeComparator and fails with ClassCastException otherwise.
     */
    public String sortByTopologyName() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        TopologyTypeComparator cp = (TopologyTypeComparator) state.getDataArray().getComparator();
        cp.reverseOrder();
        state.getDataArray().setComparator(cp);

        updateCurrentData(state);
        // Saves the new direction so a later execute rebuilds the list in the same order.
        this.setValue("RetentionTableSortOrder", cp.getOrder());
        return "success";
    }

    /**
     * Refilters first, then tries to reopen tmpTopologyType; if it is still not in the new list,
     * getPageForTopology sets the confirmation flag again.
     */
    public String changeFilterByCartridge() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        this.filterByCartridge(state);

        state.setOpenTopologyName(this.tmpTopologyType);
        return getPageForTopology(state);
    }

    /**
     * Request entry point that loads the stored state and applies the cartridge filter chosen on
     * the page.
     */
    public String filterByCartridge() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        return this.filterByCartridge(state);
    }

    private String filterByCartridge(ListRetentionPolicyState state) throws FinderException {
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        // A null choice becomes "", which selects the types with no cartridge.
        String filterName = state.getTmpFilteredCartridge();
        if (filterName == null) {
            filterName = "";
        }

        // The direction is read from the old comparator before setDataArray replaces the data, so
        // refiltering keeps the user's sort order.
        boolean isNormal = ((StringBaseComparator) state.getDataArray().getComparator())
                .isNormalOrder();
        Order so = isNormal ? Order.Normal : Order.Reverse;

        ArrayList<TopologyTypeWrapper> newData = new ArrayList<TopologyTypeWrapper>();
        if (!filterName.trim().equals("")) {
            newData.addAll(getTopologyTypeWrappersForCartridge(filterName));
        } else {
            newData.addAll(getTopologyTypesWithNoCartridge());
        }
        state.setDataArray(newData, filterName, so);

        // Both settings are stored so that execute reproduces this view on the next visit.
        this.setValue("RetentionTableFilterName", filterName);
        this.setValue("RetentionTableSortOrder", so);

        updateCurrentData(state);
        return "success";
    }

    /**
     * Request entry point that jumps to the page holding the open topology.
     */
    public String getPageForTopology() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }

        return this.getPageForTopology(state);
    }

    /**
     * resetOpen is not called here, unlike the other actions, because the open topology name is
     * the search key.
     */
    private String getPageForTopology(ListRetentionPolicyState state) throws FinderException {
        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();
        state.resetAdd();
        state.resetEdit();
        TableListSearch mySearcher;
        mySearcher = new TopologyWrapperTableListSearch();

        // The result is read as a pair: element 0 is the page to go to and element 1 is the row
        // index on that page; a null result, a different length or a -1 page all mean "not in the
        // current list".
        int[] findNumbers = state.getDataArray().findItemInPage(mySearcher,
                state.getOpenTopologyName());
        if (findNumbers == null || findNumbers.length != 2 || findNumbers[0] == -1) {
            // When not found, the data array is left untouched; only the topology and its
            // cartridge are recorded so the page can offer to switch filters.
            this.tmpTopologyType = state.getOpenTopologyName();
            TopologyType tType = this.getTopologyService().getType(this.tmpTopologyType);
            this.tmpCartridgeName = tType.getCartridgeName();

            this.shouldConfirmForNewFilter = true;
        } else {
            // Moves to the found page first, then reloads that page's rows, and only then marks
            // the row as open.
            state.getDataArray().goLocation(findNumbers[0]);
            updateCurrentData(state);
            state.setOpenTopologyIndex(findNumbers[1]);
        }
        return "success";
    }

    /**
     * Jumps to the page number the user entered, as held in state.getLocation.
     */
    public String goLocation() {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        int newPage = state.getLocation();
        state.getDataArray().goLocation(newPage);

        updateCurrentData(state);
        return "success";
    }

    /**
     * Jumps to the end of the list and reloads the rows now shown.
     */
    public String lastList() {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        state.getDataArray().goEnd();
        updateCurrentData(state);
        return "success";
    }

    /**
     * Steps back one page and reloads the rows now shown.
     */
    public String showPrev() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        state.getDataArray().goPrev();
        updateCurrentData(state);
        return "success";
    }

    /**
     * Steps forward one page and reloads the rows now shown.
     */
    public String showNext() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        state.getDataArray().goNext();
        updateCurrentData(state);
        return "success";
    }

    /**
     * Applies a new page size with the same minimum of 10 (4 becomes 10), stores it for execute,
     * and restarts paging at location 1.
     */
    public String updateRows() throws FinderException {
        ListRetentionPolicyState state = null;
        try {
            state = (ListRetentionPolicyState) this.getValue("#{dialog.data}");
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
        state.resetOpen();
        state.resetAdd();
        state.resetEdit();

        int newRowNum = state.getRows();
        newRowNum = (newRowNum >= 10 ? newRowNum : 10);
        this.setValue("RetentionTableRowNum", newRowNum);

        state.getDataArray().setRowNum(newRowNum);
        state.getDataArray().goLocation(1);
        updateCurrentData(state);
        return "success";
    }

    /**
     * For each item the data array returns, loads the type-level policies (property argument null)
     * and then, for each contained property of the "Observation" type, that property's own
     * policies. canDelete becomes true if any type or property has at least one policy or
     * lifecycle.
     */
    protected void updateCurrentData(ListRetentionPolicyState state) {
        boolean canDelete = false;
        for (Object item : state.getDataArray().getData()) {
            TopologyTypeWrapper wp = (TopologyTypeWrapper) item;
            Collection<RetentionPolicy> topologyPolicies = getConfigService().findRetentionPolicies(
                    wp.getTopologyType(), null, false);
            wp.setRetentionPolicies(getRetentionPolicyWrapper(topologyPolicies, wp.getName()));
            if (wp.getRetentionPolicyAndLifecycleNum() > 0) {
                canDelete = true;
            }

            TreeSet<TopologyPropertyWrapper> props = new TreeSet<TopologyPropertyWrapper>(
                    new PropertyInfoComparator());
            // get Properties
            if (observation == null) {
                observation = getTopologyService().getType("Observation");
            }
            for (Iterator propIterator = wp.getTopologyType().getContainedPropertiesOfType(
                    observation).iterator(); propIterator.hasNext();) {
                Object propObject = (TopologyProperty) propIterator.next();
                TopologyProperty prop = (TopologyProperty) propObject;
                Collection<RetentionPolicy> propertyPolicies = getConfigService()
                        .findRetentionPolicies(wp.getTopologyType(), prop, false);
                Set<RetentionPolicyWrapper> propPolicies = getRetentionPolicyWrapper(
                        propertyPolicies, wp.getName());
                TopologyPropertyWrapper topologyPropertyWrapper = new TopologyPropertyWrapper(prop,
                        propPolicies);
                if (topologyPropertyWrapper.getRetentionPolicyAndLifecycleNum() > 0) {
                    canDelete = true;
                }
                // A property with no policies gets the same image for both states, so it shows no
                // expand control.
                if (propPolicies.size() == 0) {
                    topologyPropertyWrapper.getIcons().setPlusGif("t_minus4_1.gif");
                    topologyPropertyWrapper.getIcons().setMinusGif("t_minus4_1.gif");
                } else {
                    topologyPropertyWrapper.getIcons().setPlusGif("t_plus4_1.gif");
                    topologyPropertyWrapper.getIcons().setMinusGif("t_minus_1.gif");
                }
                props.add(topologyPropertyWrapper);
            }
            wp.setProperties(props);
            // Type icons: no policies and no properties gives one image for both states;
            // properties but no policies uses its own plus image; otherwise it uses the full
            // expand pair.
            if (wp.getRetentionPolicyAndLifecycleNum() + wp.getPropertyNum() == 0) {
                wp.getIcons().setMinusGif("t_minus4.gif");
                wp.getIcons().setPlusGif("t_minus4.gif");
            } else if (wp.getRetentionPolicyAndLifecycleNum() == 0) {
                wp.getIcons().setMinusGif("t_minus.gif");
                wp.getIcons().setPlusGif("t_plus4.gif");
            } else {
                wp.getIcons().setMinusGif("t_minus.gif");
                wp.getIcons().setPlusGif("t_plus.gif");
            }
        }
        state.setCanDelete(canDelete);
    }

    /**
     * Wraps each policy with its lifecycle, looked up by lifecycle ID. The policy is marked
     * default when that lifecycle's ID matches the configured default, and core when the ID
     * appears among the core observation lifecycles. The core list and the default are fetched
     * once per call rather than once per policy. An empty input gives an empty set.
     */
    protected Set<RetentionPolicyWrapper> getRetentionPolicyWrapper(
            Collection<RetentionPolicy> orgPolicy, String topologyName) {
        Set<RetentionPolicyWrapper> policies = CollectionFactory.getSet();
        Collection<ObservationLifecycle> coreCycles = getConfigService()
                .getCoreObservationLifecycles();
        ObservationLifecycle currentDefault = getConfigService().getDefaultLifecycle();
        for (RetentionPolicy orginRt : orgPolicy) {
            RetentionPolicy rt = orginRt;
            Lifecycle lc = getConfigService().editLifecycle(rt.getLifecycleID());
            boolean isDefault = currentDefault.getId().equals(lc.getId());
            boolean isCore = false;
            for (Iterator core = coreCycles.iterator(); core.hasNext();) {
                if (((ObservationLifecycle) core.next()).getId().equals(lc.getId())) {
                    isCore = true;
                    break;
                }
            }

            policies.add(new RetentionPolicyWrapper(rt, lc, getLocale(), topologyName, isCore,
                    isDefault));
        }
        return policies;
    }

    /**
     * Returns "" instead of null, so the page never receives a null value.
     */
    public String getTmpTopologyType() {
        if (this.tmpTopologyType == null) {
            return "";
        }
        return this.tmpTopologyType;
    }

    public void setTmpTopologyType(String tName) {
        this.tmpTopologyType = tName;
    }

    /**
     * Returns "" instead of null, like getTmpTopologyType.
     */
    public String getTmpCartridgeName() {
        if (this.tmpCartridgeName == null) {
            return "";
        }
        return this.tmpCartridgeName;
    }

    public boolean getShouldConfirmForNewFilter() {
        return this.shouldConfirmForNewFilter;
    }
}
