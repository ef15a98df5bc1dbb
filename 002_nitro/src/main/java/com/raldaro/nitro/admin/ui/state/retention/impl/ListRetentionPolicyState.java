/*
 * Keeps the state of the retention policy list page. The constructor sets the page size and the
 * width of the previous and next page links from a resource bundle, then wraps the topology rows
 * in a sorted, paged TableList. setDataArray replaces those rows and the cartridge filter, and
 * keeps the sort order the caller asked for. Checkbox selections are held as string lists;
 * getTopologyPropertyMap parses the property selections into a map of topology name to property
 * names. The add and edit sub-states are built from this object and take its locale, and resetAdd
 * and resetEdit delegate to them.
 */
package com.raldaro.nitro.admin.ui.state.retention.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.common.TableList;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeComparator;
import com.raldaro.nitro.admin.ui.data.retention.TopologyTypeWrapper;
import com.raldaro.nitro.admin.ui.state.retention.RetentionPolicyState;
import com.raldaro.nitro.admin.ui.state.retention.impl.substate.AddRetentionPolicySubState;
import com.raldaro.nitro.admin.ui.state.retention.impl.substate.EditRetentionPolicySubState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * This class is responsible for all states of list page
 * 
 * Note:
 * CartridgeBasedTopology in TopologyNames represent all topologies in the system
 * RetentionDataArray represents the list on the UI. Since it can be filtered
 * by cartridge names, it may not contains all topologies in the system. 
 *
 */
public class ListRetentionPolicyState extends RetentionPolicyState {

	// sub states
	private AddRetentionPolicySubState addRetentionState;
	/**
	 * Both sub-states are built once in the constructor and are reset, never replaced.
	 */
	private EditRetentionPolicySubState editRetentionState;

	/**
	 * Each setter below stores the caller's list itself, so clearSelected empties whichever list
	 * was passed in last.
	 */
	private List<String> selectedTopologyItems = new ArrayList<String>();
	private List<String> selectedPropertyItems = new ArrayList<String>();
	private List<String> selectedTopologySubItems = new ArrayList<String>();
	private List<String> selectedPropertySubItems = new ArrayList<String>();

	private TableList<TopologyTypeWrapper> retentionDataArray;

	/**
	 * Defaults used when the bundle values cannot be read. rows is the page size given to the
	 * TableList; prevMax and nextMax limit how many page numbers are listed on each side.
	 */
	private int rows = 10;
	private int prevMax = 5;
	private int nextMax = 5;

	private int location = 1;
	private boolean canDeleteAll = false;
	private boolean canDelete = false;

	// all applicable cartridges
	private Set<String> cartridgeNames = new TreeSet<String>();
	/**
	 * The cartridge filter used when the constructor is given no filter name.
	 */
	private String filteredCartridge = "Core";
	private String tmpFilteredCartridge;

	static private final LogCategory CAT = LogCategory.getInstance(ListRetentionPolicyState.class);

	private CartridgeBasedTopology topologyNames = new CartridgeBasedTopology();

	private String openTopologyName;

	/**
	 * A value of -1 means no topology is open; resetOpen puts this back.
	 */
	private int openTopologyIndex = -1;

	/**
	 * Builds the sub-states first; they read getLocale, which the super call has already set, with
	 * English if the locale was null.
	 */
	public ListRetentionPolicyState(
			ArrayList<TopologyTypeWrapper> topologyData, String filterName,
			Set<String> cNames, int rNum, StringBaseComparator.Order sortingOrder, Locale locale, boolean isLicensed) throws Exception {
		super(locale, isLicensed);

		addRetentionState = new AddRetentionPolicySubState(this);
		editRetentionState = new EditRetentionPolicySubState(this);

		this.cartridgeNames = cNames;

		// initialize the number of rows on the list page
		try {
			// An rNum of 0 means the caller chose no page size, so the bundle's retention_list_max
			// is used. Any other value is taken as given.
			if (rNum == 0) {
				rows = Integer.parseInt(ResourceBundle.getBundle(
						"com.raldaro.nitro.admin.ui.misc.retention.Retention", getLocale()).getString(
						"retention_list_max"));
			} else {
				rows = rNum;
			}

			prevMax = Integer
					.parseInt(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.misc.retention.Retention",
							getLocale()).getString("retention_list_prev_max"));
			nextMax = Integer
					.parseInt(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.misc.retention.Retention",
							getLocale()).getString("retention_list_next_max"));
		} catch (Exception e) {
			CAT.debug("ListRetentionPolicyState: No retention_list_max found. Using default 10.", e);
		}

		// Sorts by topology name in the requested order. The TableList keeps this comparator, and
		// setDataArray later changes its direction in place.
		retentionDataArray = new TableList<TopologyTypeWrapper>(
				topologyData, rows,
				new TopologyTypeComparator(TopologyTypeComparator.FieldName.TopologyName, sortingOrder));

		// Treats a null filter the same as no filter, so the page opens on Core.
		if (filterName == null) {
			// default is the Core
			filterName = "Core";
		}
		setFilteredCartridge(filterName);
	}

	public void clearSelected() {
		this.selectedPropertyItems.clear();
		this.selectedTopologyItems.clear();
		this.selectedTopologySubItems.clear();
		this.selectedPropertySubItems.clear();
	}

	/**
	 * Replaces the rows and the filter but keeps the same TableList and comparator.
	 */
	public void setDataArray(ArrayList<TopologyTypeWrapper> topologyData, String filterName, StringBaseComparator.Order so) {
		retentionDataArray.setData(topologyData);

		// sort order needs to be consistent when filter by cartridge names
		if ((so == StringBaseComparator.Order.Normal) != ((StringBaseComparator)retentionDataArray.getComparator()).isNormalOrder()) {
			((StringBaseComparator)retentionDataArray.getComparator()).reverseOrder();
		}

		setFilteredCartridge(filterName);
	}

	public TableList getDataArray() {
		return retentionDataArray;
	}

	/**
	 * Asks the table for at most prevMax page numbers before the current page; getNextList works
	 * the same way with nextMax.
	 */
	public List<Integer> getPrevList() {
		return retentionDataArray.getPreviousList(prevMax);
	}

	public List<Integer> getNextList() {
		return retentionDataArray.getNextList(nextMax);
	}

	public int getCurrent() {
		return retentionDataArray.getCurrentLocation();
	}

	public int getLocation() {
		return this.location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getRows() {
		return this.rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public boolean getCanDeleteAll() {
		return canDeleteAll;
	}

	public void setCanDeleteAll(boolean canDeleteAll) {
		this.canDeleteAll = canDeleteAll;
	}

	public Set<String> getCartridgeNames() {
		return cartridgeNames;
	}

	public void setCartridgeNames(Set<String> cartridgeNames) {
		this.cartridgeNames = cartridgeNames;
	}

	/**
	 * A null filter is returned as "" so the view never gets null.
	 */
	public String getFilteredCartridge() {
		if (filteredCartridge == null) {
			return "";
		}
		return filteredCartridge;
	}

	/*
	 * Use setDataArray to get the data list updated properly
	 */
	private void setFilteredCartridge(String filteredCartridge) {
		this.filteredCartridge = filteredCartridge;
	}

	public String getTmpFilteredCartridge() {
		return tmpFilteredCartridge;
	}

	public void setTmpFilteredCartridge(String tmpFilteredCartridge) {
		this.tmpFilteredCartridge = tmpFilteredCartridge;
	}

	public AddRetentionPolicySubState getAddRetentionState() {
		return addRetentionState;
	}

	public List<String> getSelectedTopologyItems() {
		return selectedTopologyItems;
	}

	public void setSelectedTopologyItems(List<String> selectedTopologyItems) {
		this.selectedTopologyItems = selectedTopologyItems;
	}

	public void setSelectedTopologySubItems(List<String> selectedTopologySubItems) {
		this.selectedTopologySubItems = selectedTopologySubItems;
	}

	public List<String> getSelectedTopologySubItems() {
		return selectedTopologySubItems;
	}

	public void setSelectedPropertySubItems(List<String> selectedPropertySubItems) {
		this.selectedPropertySubItems = selectedPropertySubItems;
	}

	public List<String> getSelectedPropertySubItems() {
		return selectedPropertySubItems;
	}

	/*
	 * Groups selected items of the form "topology_<name>_property_<name>"
	 * by topology name
	 */
	public HashMap<String,List> getTopologyPropertyMap() {
		// The map starts with a capacity of 4 and grows as needed. An empty or null selection
		// gives an empty map.
		HashMap<String, List> topologyPropertyMap = new HashMap<String, List>(4);
		List pList;
		if (this.selectedPropertyItems != null) {
			for (String mv: this.selectedPropertyItems) {
				int topBegin = "topology_".length();
				int topEnd = mv.indexOf("_property_");
				int proBegin = topEnd + "_property_".length();
				String tName = mv.substring(topBegin, topEnd);
				String pName = mv.substring(proBegin);
				pList = topologyPropertyMap.get(tName);
				if (pList == null) {
					pList = new ArrayList();
					// new topology name
				}
				pList.add(pName);
				topologyPropertyMap.put(tName, pList);
			}
		}
		return topologyPropertyMap;
	}

	public List<String> getSelectedPropertyItems() {
		return selectedPropertyItems;
	}

	public void setSelectedPropertyItems(List<String> selectedPropertyItems) {
		this.selectedPropertyItems = selectedPropertyItems;
	}

	public boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public EditRetentionPolicySubState getEditRetentionState() {
		return editRetentionState;
	}

	public CartridgeBasedTopology getTopologyNames() {
		return topologyNames;
	}

	public void setTopologyNames(CartridgeBasedTopology topologyNames) {
		this.topologyNames = topologyNames;
	}

	/**
	 * Clears the open topology by setting the name to null and the index to -1, the same values a
	 * new object has.
	 */
	public void resetOpen() {
		this.setOpenTopologyName(null);
		this.setOpenTopologyIndex(-1);
	}
	
	/**
	 * Clears the add form's selection, its extra-period flags and its periods.
	 */
	public void resetAdd() {
		this.addRetentionState.reset();
	}

	public void resetEdit() {
		this.editRetentionState.reset();
	}

	public String getOpenTopologyName() {
		return openTopologyName;
	}

	public void setOpenTopologyName(String openTopologyName) {
		this.openTopologyName = openTopologyName;
	}

	public int getOpenTopologyIndex() {
		return openTopologyIndex;
	}

	public void setOpenTopologyIndex(int openTopologyIndex) {
		this.openTopologyIndex = openTopologyIndex;
	}

}
