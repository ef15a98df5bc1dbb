/*
 * Splits a map of schedule ids to names into an added side and an available side for a two-list
 * picker. setListAdded and setListAvailable store one side, clear the other and call createLists,
 * which rebuilds mapAdded and mapAvailable from idMap; nothing fills those maps before one of them
 * runs. Selections are staged with setAddCandidate or setRemoveCandidate and applied by addAction
 * or removeAction. reset returns to the set last passed to setAdded.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ScheduleSelectionHelper {
	/**
	 * An available entry whose exact id and name pair also appears here is shown as not available
	 * by getMapAvailable.
	 */
	private HashMap<String, String> mapDisabled = new HashMap<String, String>(4);
	private HashMap<String, String> mapAdded = new HashMap<String, String>(4);
	private HashMap<String, String> mapAvailable = new HashMap<String, String>(4);
	private HashMap<String, String> idMap = new HashMap<String, String>(4);
	private Set<String> listAdded = CollectionFactory.getSet();
	private Set<String> listAvailable = CollectionFactory.getSet();
	private Set<String> original;
	
	private List<String> addCandidate;
	private List<String> removeCandidate;

	public ScheduleSelectionHelper(HashMap<String, String> mapAll) {
		this.setAllSchedules(mapAll);
	}
	
	public void reset() {
		this.setListAdded(this.original);
		this.addCandidate = null;
		this.removeCandidate = null;
	}

	public List<String> addAction() {
		ArrayList<String> returnList = (addCandidate != null) ? new ArrayList<String>(addCandidate)
				: new ArrayList<String>();
		// Merges the candidates with the ids already added, so added {a} with candidates [b, c]
		// becomes {a, b, c}. A null or empty candidate list changes nothing and yields an empty
		// list.
		if ((addCandidate != null) && (addCandidate.size() > 0)) {
			Set<String> addedList = new HashSet<String>(mapAdded.keySet());
			for(String id : addCandidate) {
				addedList.add(id);
			} 		
			this.setListAdded(addedList);
			addCandidate = null;
			removeCandidate = null;
		}
		return returnList;
	}
	
	
	public List<String> removeAction()
	{  
	   ArrayList<String> returnList = (removeCandidate != null) ? new ArrayList<String>(removeCandidate)
			   : new ArrayList<String>();
		
		// Mirrors addAction: the candidates join the ids already available, and handing that union
		// to setListAvailable moves them out of mapAdded.
		if ((removeCandidate != null) && (removeCandidate.size() > 0)){
		   Set<String> removeList = new HashSet<String>(mapAvailable.keySet());
	  
		   for(String id : removeCandidate) 
		   {
			   removeList.add(id);
		   } 
		   
			this.setListAvailable(removeList);
			addCandidate = null;
			removeCandidate = null;
		}
		return returnList;
	}

	/**
	 * Clears both id sets but does not rebuild mapAdded or mapAvailable, so those keep their old
	 * contents until setListAdded or setListAvailable runs.
	 */
	public void setAllSchedules(HashMap<String, String> mapAll) {
		idMap = mapAll;
		listAdded.clear();
		listAvailable.clear();
	}

	public void setAdded(Set<String> ids) {
		original = ids;
		this.setListAdded(ids);

	}

	/**
	 * A non-empty listAdded takes priority; otherwise listAvailable decides, and with both empty
	 * every named id is available. Example: idMap {1:A, 2:B, 3:C} and listAdded {1, 9} give
	 * mapAdded {1:A} and mapAvailable {2:B, 3:C}, while 9 is dropped because it has no name.
	 */
	private void createLists() {
		mapAdded.clear();
		mapAvailable.clear();
		if (listAdded != null && listAdded.size() != 0) {
			for (String id : listAdded) {
				String name = idMap.get(id);
				if (name != null) {
					mapAdded.put(id, name);
				}
			}
			for (String id : idMap.keySet()) {
				if (!mapAdded.containsKey(id)) {
					String name = idMap.get(id);
					if (name != null) {
						mapAvailable.put(id, name);
					}
				}
			}
		} else {
			if (listAvailable != null && listAvailable.size() != 0) {
				for (String id : listAvailable) {
					String name = idMap.get(id);
					if (name != null) {
						mapAvailable.put(id, name);
					}
				}
				for (String id : idMap.keySet()) {
					if (!mapAvailable.containsKey(id)) {
						String name = idMap.get(id);
						if (name != null) {
							mapAdded.put(id, name);
						}
					}
				}
			} else {
				for (String id : idMap.keySet()) {
					String name = idMap.get(id);
					if (name != null) {
						mapAvailable.put(id, name);
					}
				}
			}
		}
	}

	public HashMap<String, String> getMapAdded() {
		return mapAdded;
	}

	public HashMap<String, String> getMapAddedWithNBSP() {
		return getNBSP(mapAdded);
	}

	/**
	 * Copies entries with spaces replaced by &nbsp; so names do not wrap when rendered as HTML;
	 * entries with a null key or value are skipped.
	 */
	private HashMap<String, String> getNBSP(HashMap<String, String> oMap) {
		HashMap<String, String> returnMap = new HashMap<String, String>(4);
		for (Map.Entry<String, String> mk : oMap.entrySet()) {
			String myKey = mk.getKey();
			String myValue = mk.getValue();
			if ((myKey != null) && (myValue != null)) {
				returnMap.put(myKey, myValue.replace(" ", "&nbsp;"));
			}
		}
		return returnMap;
	}

	/**
	 * Sorts through a TreeSet with ScheduleMapInfoComparator, so entries that comparator finds
	 * equal collapse into one.
	 */
	public ArrayList<ScheduleMapInfo> getMapAvailable() {
		ArrayList<ScheduleMapInfo> returnInfoArray = new ArrayList<ScheduleMapInfo>();
		TreeSet<ScheduleMapInfo> returnInfo = new TreeSet<ScheduleMapInfo>(
				new ScheduleMapInfoComparator());
		
		Set<Map.Entry<String, String>> disableEntries = mapDisabled.entrySet(); 
		for(Map.Entry<String, String> entry : mapAvailable.entrySet()) {
			ScheduleMapInfo mInfo = new ScheduleMapInfo(entry);
			// Map.Entry equality needs both key and value to match, so a disabled id listed under
			// a different name stays available.
			if (disableEntries.contains(entry)) {
				mInfo.setIsAvailable(false);
			}
			returnInfo.add(mInfo);
		}
		returnInfoArray.addAll(returnInfo);
		return returnInfoArray;
	}

	public Set<String> getListAdded() {
		return new HashSet<String>(this.getMapAdded().keySet());
	}

	public void setListAdded(Set<String> listAdded) {
		// Copies the caller's set, while setListAvailable keeps the given set itself.
		this.listAdded = new HashSet<String>(listAdded);
		listAvailable.clear();
		createLists();
	}

	public void setListAvailable(Set<String> listAvailable) {
		this.listAvailable = listAvailable;
		listAdded.clear();
		createLists();
	}

	/**
	 * Disabled entries count too, since getMapAvailable flags them rather than dropping them.
	 */
	public boolean getCanAdd() {
		boolean canCreate = false;
		if (this.getMapAvailable().size() == 0) {
			canCreate = false;
		} else {
			canCreate = true;
		}
		return canCreate;
	}

	public boolean getCanRemove() {
		boolean canCreate = false;
		if (this.getMapAdded().size() == 0) {
			canCreate = false;
		} else {
			canCreate = true;
		}
		return canCreate;
	}

	public void setRemoveCandidate(List<String> candidate) {
		removeCandidate = candidate;
	}

	public void setAddCandidate(List<String> candidate) {
		addCandidate = candidate;
	}

	public HashMap<String, String> getMapDisabled() {
		return mapDisabled;
	}

	public void setMapDisabled(HashMap<String, String> mapDisabled) {
		this.mapDisabled = mapDisabled;
	}

	public HashMap<String, String> getIdMap() {
		return idMap;
	}

}
