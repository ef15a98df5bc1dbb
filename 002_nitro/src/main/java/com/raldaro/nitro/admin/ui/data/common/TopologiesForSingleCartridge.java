package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.util.CollectionFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * A simple object that holds the topology names, ordered by <code>TopologyNameComparator</code>,
 * for declared topologies that have a single cartridge name.
 * 
 */
public final class TopologiesForSingleCartridge implements Cloneable, Serializable {

	private static final long serialVersionUID = 8889151430963872781L;

	/** The cartridge name */
	private String mCartridgeName;
	
	/** THe display name for the cartridge name */
	private String mDisplayName;
	
	/** A sorted set of topology names (of type <code>TopologyName</code>) */
	private TreeSet<TopologyName> mTopologyNames;
	
	/** The locale used for ordering the topology names */
	private Locale mLocale;
	
	/**
	 * Initializes topology names using the set.  Note that these could be <code>Strings</code> or
	 * <code>TopologyType</code> objects. 
	 * 
	 * @param cartridgeName The cartridge name.
	 * @param tNames The set of topology names 
	 * @param locale The locale used.
	 */
	public TopologiesForSingleCartridge(String cartridgeName, Set tNames, Locale locale) {
		
		mLocale = locale;
		
		mCartridgeName = cartridgeName;
		
		// Ordering and duplicate removal follow the display name in lower case, so names that
		// differ only in case collapse into one.
		mTopologyNames = new TreeSet<TopologyName>(new TopologyNameComparator(locale));

		if (tNames != null) {
		    Iterator it = tNames.iterator();
		    
		    while (it.hasNext()) {
		        
		        Object nextObject = it.next();
		        String typeName = null;
		        
		        // Elements that are neither String nor TopologyType are still added, with a null
		        // name.
		        if (nextObject instanceof String) {
		            typeName = (String) nextObject;
		            
		        } else if (nextObject instanceof TopologyType) {
		            typeName = ((TopologyType)nextObject).getName();
		        }
		        
		       mTopologyNames.add(new TopologyName(typeName, locale)); 
		    }
		}
	}
	
	/**
	 * Constructor for clone
	 * 
	 * @param cName The cartridge name
	 * @param dName The display name for the cartridge.
	 * @param tNames The set of topology names (all should be of the type <code>TopologyName</code>)
	 * @param locale The locale used.
	 */
	private TopologiesForSingleCartridge(String cName, String dName, TreeSet<TopologyName> tNames, Locale locale) {
		
		mCartridgeName = cName;
		mDisplayName = dName;
		mTopologyNames = tNames;
		mLocale = locale;
	}
	
	@Override
	public TopologiesForSingleCartridge clone() {
		
		// Clone rebuilds the set with a new comparator and copies each name, so changing flags on
		// the clone does not touch this object.
		TreeSet<TopologyName> tNames = new TreeSet<TopologyName>(new TopologyNameComparator(mLocale));
		
		for (TopologyName tName : mTopologyNames) {
			tNames.add(tName.clone());
		}
		
		return new TopologiesForSingleCartridge(mCartridgeName, mDisplayName, tNames, mLocale);
	}
	
	
	
	/**
	 * @return True if the cartridge name is non empty.
	 */
	public boolean getHasCartridgeName() {
		
		// A name made only of whitespace counts as having no cartridge name.
		if ((mCartridgeName != null) && (!mCartridgeName.trim().equals(""))) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * @return The cartridge name belonging to this object.
	 */
	public String getCartridgeName() {
		
		if (mCartridgeName == null) {
			
			return "";
			
		} else {
			
			return mCartridgeName;
		}
		
	}
	
	/**
	 * @return A set of unique and sorted topology name objects.
	 */
	public TreeSet<TopologyName> getTopologies() {
		
		// Returns the live set; changes made by callers affect this object.
		return mTopologyNames;
	}
	
	/**
	 * @return The display name of this object.
	 */
	public String getDisplayName() {
		if (mDisplayName == null) {
			
			return "";
			
		} else {
			
			return mDisplayName;
		}
	}
	
	/**
	 * Call <code>resetRemoveFlag()</code> on each topology name.
	 */
	public void resetRemoveFlags() {
		
		if (mTopologyNames != null) {
			
			for (TopologyName tName : mTopologyNames) {
				
				tName.resetRemoveFlag();
			}
		}
	}
	
	/**
	 * Remove topology names that have a flag set.
	 * 
	 * @see TopologyName#getRemoveFlag()
	 */
	public void removeFlagged() {
		
		// Candidates are gathered first, because removing from a TreeSet while iterating it
		// throws.
		Set<TopologyName> removeCandidate = CollectionFactory.getSet();
		
		for (TopologyName tName : mTopologyNames) {
			
			if (tName.getRemoveFlag()) {
				removeCandidate.add(tName);
			}
		}
		
		mTopologyNames.removeAll(removeCandidate);
	}
}
