package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Helper class to sort a list of Dependent Objects so that object with
 * dependencies come after its dependency.
 */
public class DependencySorter<R extends DependencyItem, T extends IdentityList<R>> {
	
    private static final LogCategory CAT = LogCategory.getInstance(DependencySorter.class);

    /** List of items to be sorted */
	protected T identityList;
	
	/** Updated list */
	protected T sortedList;
	
	/**
	 * Used to see if we land back at original item. Used for error detection.
	 */
	protected ArrayList<DependencyItem> branchList = new ArrayList<DependencyItem>();
	
	/**
	 * Each item that gets a place in the resolved list will be here too for
	 * easy checking
	 */
	protected HashMap touchedMap = new HashMap<Object , Object>(4);

    /**
     * Create a dependency sorter for the given Dependency List
     * 
     * @param identityList List of input Dependencies
     * @param resultList the output list
     */
	public DependencySorter(final T identityList, final T resultList) {
		this.identityList = identityList;
		this.sortedList = resultList;
	}

    /**
     * Sort the list according to the dependency declared in the
     * DependencyItems. Throws exception on missing or circular dependencies.
     *
     * @return the sorted list, this is the same as the resultList in the
     *         constructor.
     * @throws CartridgeDependencyException generated when dependency error found
     */
	@SuppressWarnings("unchecked")
	public T sort() throws CartridgeDependencyException {
		sortIdentityDependency(false);
		return sortedList;
	}

    /**
     * Sort the list according to the dependency declared in the
     * DependencyItems. Missing dependencies are skipped.
     * 
     * @return the sorted list, this is the resultList from the constructor.
     */
	@SuppressWarnings("unchecked")
	public T sortIgnoreMissing() {
		// this should't happen when we are ignoring missing
		try {
			sortIdentityDependency(true);
		} catch (CartridgeDependencyException e) {
			// In ignore mode only a circular dependency can still throw; with assertions off, the
			// error is logged and a partly filled list is returned.
			assert false : "There should not be exception when we sort ignoring missing";
            CAT.errorUnexpected("There should not be exception when we sort ignoring missing", e);
		}
		return sortedList;
	}

    /**
     * Sort the Identity Dependency
     * 
     * @param allowMissingDependency flag to drive the mode of operation for missing dependency.
     * @throws CartridgeDependencyException
     *             throw on circular and missing dependent
     */
	@SuppressWarnings("unchecked")
	private void sortIdentityDependency(boolean allowMissingDependency)
			throws CartridgeDependencyException {
		// touchedMap and branchList are not reset, so a second call on the same sorter places
		// nothing that was placed before; use a new sorter per sort.
		sortedList.clear();
		// hazzle through all the objects
		for (R item : identityList) {
			// An item already placed as some earlier item's dependency is skipped, so every item
			// appears once.
			if (touchedMap.containsKey(item)) {
				// it is alrady in the final version, continue to next item
				continue;
			}
			// we have not seen this before, check its dependency
			recurseDependencyTree(item, allowMissingDependency);
			// Dependencies are placed during the recursion, before the item itself is added,
			// giving order. For example, with A depending on B and B on C, the result is C, B, A.
			if (!touchedMap.containsKey(item)) {
				// everyone of its dependency is satistied, we add itself to the
				// newList
				sortedList.add(item);
				touchedMap.put(item, item);
			}
		}
	}

	/**
	 * Recurse the dependency tree to add each dependent into place
	 * 
     * @param parentItem the cartridge to work with
     * @param allowMissingDependency flag to drive the mode of operation for missing dependency.
     * @throws CartridgeDependencyException
     *             throw on circular and missing dependent
	 */
	@SuppressWarnings("unchecked")
	private void recurseDependencyTree(DependencyItem parentItem,
			boolean allowMissingDependency)
			throws CartridgeDependencyException {
		// mark it as touched
		branchList.add(0, parentItem);

		// now for each dependency of this cartridge, we try to resolve them now
		for (Iterator itemDependency = parentItem.getDependencies().iterator(); itemDependency
				.hasNext();) {
			Dependency dependency = (Dependency)itemDependency.next();

			// look up the item satisfying this dependency
			R childItem = identityList.getByRelationship(dependency);
			// Only dependencies that resolve to members of identityList are ordered; in ignore
			// mode a missing one simply adds no ordering constraint.
			if (childItem == null){
				// the dependency is missing
				if (allowMissingDependency){
					// Continue to next dependency 
					continue;
				} else{
					// i.e. !allowMissingDependency 
					// throw new exception and stop
					throw new CartridgeDependencyException("Missing Dependency: "
							+ parentItem.getIdentity().getIdentfingName() + " Depends on: "
							+ dependency.getDescription());
					
				}
			}
			// we've got a true dependent

			// test for circular loop
			if (branchList.contains(childItem)) {
				// circular dependency
				// collect all the dependencies
				StringBuffer depString = new StringBuffer();
				// The path is printed newest first and ends with the repeated item, so with A
				// depending on B and B on A the message reads "B->A->B".
				for (DependencyItem dItem : branchList) {
					depString.append(dItem.getIdentity().getIdentfingName());
					depString.append("->");
				}
				// complete the loop for displaying
				depString.append(childItem.getIdentity().getIdentfingName());
				throw new CartridgeDependencyException(
						"Circular Dependency Not Allowed: " + depString.toString());
			}

			// place the dependents of the dependent first, then the dependent
			// itself if it has not been placed yet
			recurseDependencyTree(childItem, allowMissingDependency);
			if (!touchedMap.containsKey(childItem)) {
				sortedList.add(childItem);
				touchedMap.put(childItem, childItem);
			}

		}
		// now we are done with this level
		branchList.remove(0);
	}
}
