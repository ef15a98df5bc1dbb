package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A list of cartridges kept by identity; dependency queries here work on copies and never reorder
 * or change this list.
 */
public class CartridgeList extends IdentityList<Cartridge> {
    private static final long serialVersionUID = -7675992565968802644L;
    
    private static final LogCategory CAT = LogCategory.getInstance(CartridgeList.class);

    public CartridgeList() {
        super();
    }

    public CartridgeList(Collection<Cartridge> cartridges) {
        super();
        addAll(cartridges);
    }

    /**
     * Only the first cartridge is consulted, so an empty list fails here rather than returning a
     * name.
     */
    public String getProperFilename() throws CartridgeException {
        return get(0).getProperFilename();
    }

    public String getLocalizationFilename(Locale locale) throws CartridgeException {
        return get(0).getLocalizationFilename(locale);
    }

    /**
     * Returns a list of the cartridge ID's of all the cartridges in the
     * collection.
     * 
     * @return A list of the cartridge ID's
     */
    public List<String> listCartridgeIDs() {
        List<String> list = new ArrayList<String>();
        for (Cartridge cartridge : this) {
            list.add(cartridge.getIdentity().getIdentfingName());
        }
        return list;
    }

    /**
     * Returns a list of the cartridge that will exist once deployment
     * (activation) is complete. The list is sorted so that all of the
     * dependencies of a particular cartridge will have a earlier sorted
     * position.
     *
     * @param includingPending
     *            If true then include pending deployed cartridges.
     * @return A list of the cartridges that will be deployed.
     */
    public CartridgeList listDeployedCartridge(boolean includingPending) {
        // Sorting ignores missing dependencies, so a cartridge whose requirements are absent is
        // still returned instead of failing.
        CartridgeList deployedList = listDeployed(includingPending);
        CartridgeDependencySorter ds = new CartridgeDependencySorter(deployedList);
        return ds.sortIgnoreMissing();
    }

    /**
     * With includingPending true, pending cartridges count as deployed; otherwise only fully
     * deployed ones are taken.
     */
    private CartridgeList listDeployed(boolean includingPending) {
        CartridgeList deployedList = new CartridgeList();
        for (Cartridge cartridge : this) {
            if (includingPending) {
                if (cartridge.isDeployedOrPending()) {
                    deployedList.add(cartridge);
                }
            } else {
                if (cartridge.isDeployed()) {
                    deployedList.add(cartridge);
                }
            }
        }

        return deployedList;
    }

    /**
     * A dependency failure becomes false; any other runtime failure from the check still
     * propagates.
     */
    public boolean hasAllDependencies(Cartridge cartridge) {
        try {
            testDeployable(cartridge);
            return true;
        } catch (CartridgeDependencyException e) {
            CAT.ignoreException("Ignoring expected exception if dependencies are not satisfied", e);
            return false;
        }
    }

    /**
     * Given a cartridge this tests to see if that cartridge could be added to
     * the deployed set of cartridges without creating a dependency problem.
     *
     * @param cartridge
     *            The cartridge that is being considered for adding to active
     *            set.
     *
     * @exception CartridgeDependencyException
     *                Thrown if the library would create a dependency problem.
     */
    public void testDeployable(Cartridge cartridge) throws CartridgeDependencyException {
        // Only fully deployed cartridges form the base set, so pending ones cannot satisfy a
        // dependency here.
        CartridgeList deployedList = listDeployed(false);
        IdentityList<Cartridge> cartridgeVersions = deployedList.getAllNamed(cartridge.getIdentity().getName());
        // Every deployed version with the same name is removed first, so the candidate is tested
        // as replacing them rather than sitting beside them.
        deployedList.removeAll(cartridgeVersions);
        deployedList.add(cartridge);
        CartridgeDependencySorter ds = new CartridgeDependencySorter(deployedList);
        // The full sort fails on a missing dependency, which is what turns a problem into an
        // exception.
        ds.sort();
    }

    public void testUndeployable(Cartridge cartridge) throws CartridgeException {
        CartridgeList deployedList = listDeployed(false);
        // Removing the cartridge and sorting the rest fails if any remaining deployed cartridge
        // still needs it.
        deployedList.removeByIdentity(cartridge);
        CartridgeDependencySorter ds = new CartridgeDependencySorter(deployedList);
        ds.sort();
    }

    /**
     * This will return a complete list of necessary dependencies used by this
     * cartridge including dependencies of dependencies. The result returned
     * should be an append only list of active requirements.
     *
     *
     * @return A list of all the dependencies for this cartridge.
     *
     * @throws CartridgeDependencyException
     *             Thrown if there is a missing dependency.
     */
    public CartridgeList listDependencies(Cartridge cartridge) throws CartridgeDependencyException {
        // Dependencies are appended depth first, each after its own dependencies; a shared
        // dependency can appear more than once, and a cycle recurses without end.
        CartridgeList cartridgeList = new CartridgeList();
        for (Dependency dependency : cartridge.getDependencies()) {
            // Find the cartridge is for this dependency relationship.
            Cartridge dependCartridge = this.getByRelationship(dependency);
            if (dependCartridge == null) {
                throw new CartridgeDependencyException("Dependency missing from cartridge list.");
            }
            cartridgeList.addAll(listDependencies(dependCartridge));
            cartridgeList.add(dependCartridge);
        }
        return cartridgeList;
    }

    /**
     * Searches through the cartridges in this list and returns a list of the
     * cartridge in the this list that are directly dependent on the given
     * cartridge argument.
     *
     * @param cartridge
     *            look for cartridge That depend on this
     * @return A list of cartridge in the list that are directly dependant on
     *         the given cartridge.
     */
    public Collection<Cartridge> getDirectlyDependentCartridges(Cartridge cartridge) {
        CartridgeList cartridgeList = new CartridgeList();
        for (Cartridge dependent : this) {
            // Dependents marked incompatible with the cartridge are left out even though they
            // depend on it.
            if ((dependent.depends(cartridge)) && (!dependent.isIncompatible(cartridge))) {
                cartridgeList.add(dependent);
            }
        }
        return cartridgeList;
    }

    // This method is sometimes required in order to add all of the cartridges
    // in a fully dependent set.
    // However, it is dangerous because it will create a list that contains
    // duplicate versions of the same cartridge.
    @SuppressWarnings("unchecked")
    public CartridgeList addAllWithDuplicates(Collection<Cartridge> cartridges) {
        for (Cartridge cart : cartridges) {
            this.addWithDuplicate(cart);
        }
        return this;
    }

    // ==============================================================================
    // JIBX GENERATED NEW INSTANCE
    // ==============================================================================
    @SuppressWarnings("unused")
    public static CartridgeList JiBX_cartridge_jibx_newinstance_5_0(CartridgeList list,
            org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // An existing list is reused as the target; a new one is made only when none is supplied.
        return (list == null ? new CartridgeList() : list);
    }

    // ==============================================================================
    // JIBX GENERATED UNMARSHALL
    // ==============================================================================
    public static CartridgeList JiBX_cartridge_jibx_unmarshal_5_0(CartridgeList list,
            org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // The list is tracked while its cartridges are read so the unmarshalling context can refer
        // back to it.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").isPresent(ctx)) {
            list.add((Cartridge) ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").unmarshal(null,
                    ctx));
        }
        ctx.popObject();
        return list;
    }

    // ==============================================================================
    // JIBX GENERATED MARSHALL
    // ==============================================================================
    public static void JiBX_cartridge_jibx_marshal_5_0(CartridgeList list,
            org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(list);
        // Walks indices 0 to size-1 in order, so cartridges are written in list order.
        for (int i = - 1, size = list.size(); ++i - size < 0;) {
            Cartridge cartridge = list.get(i);
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Cartridge").marshal(cartridge, ctx);
        }
        ctx.popObject();
    }
}
