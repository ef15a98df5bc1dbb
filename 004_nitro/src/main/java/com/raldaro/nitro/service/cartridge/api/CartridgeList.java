/*
 * Holds cartridges as an identity list and answers deployment questions about them: which are
 * deployed, in what dependency order, and whether adding or removing a cartridge keeps the
 * dependencies satisfied. The checks copy the deployed subset, change the copy and run a
 * CartridgeDependencySorter over it, so the list itself is not altered. It also carries the JiBX
 * hooks that create, read and write the list as a sequence of cartridge elements.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CartridgeList extends IdentityList<Cartridge> {

	private static final LogCategory CAT = LogCategory
			.getInstance(CartridgeList.class);

	public CartridgeList() {
	}

	public CartridgeList(Collection<Cartridge> cartridges) {
		addAll(cartridges);
	}

	/**
	 * The name is taken from the first cartridge only.
	 */
	public String getProperFilename() throws CartridgeException {
		return get(0).getProperFilename();
	}

	public String getLocalizationFilename(Locale locale) throws CartridgeException {
		// Like getProperFilename, only the first cartridge's name is used.
		return get(0).getLocalizationFilename(locale);
	}

	public List<String> listCartridgeIDs() {
		ArrayList<String> list = new ArrayList<String>();
		for (Cartridge cartridge : this) {
			list.add(cartridge.getIdentity().getIdentfingName());
		}
		return list;
	}

	/**
	 * Uses the sort variant that declares no CartridgeDependencyException, so this listing does
	 * not fail the way testDeployable can.
	 */
	public CartridgeList listDeployedCartridge(boolean includingPending) {
		CartridgeList deployedList = listDeployed(includingPending);
		CartridgeDependencySorter ds = new CartridgeDependencySorter(
				deployedList);
		return ds.sortIgnoreMissing();
	}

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
	 * Turns a CartridgeDependencyException from testDeployable into false; any other outcome gives
	 * true.
	 */
	public boolean hasAllDependencies(Cartridge cartridge) {
		try {
			testDeployable(cartridge);
		} catch (CartridgeDependencyException e) {
			CAT.ignoreException(
					"Ignoring expected exception if dependencies are not satisfied",
					e);
			return false;
		}
		return true;
	}

	public void testDeployable(Cartridge cartridge)
			throws CartridgeDependencyException {
		// Every deployed version sharing the candidate's name is removed and the candidate added
		// in their place, so the check models a replacement rather than two versions side by side.
		CartridgeList deployedList = listDeployed(false);
		IdentityList<Cartridge> cartridgeVersions = deployedList
				.getAllNamed(cartridge.getIdentity().getName());
		deployedList.removeAll(cartridgeVersions);
		deployedList.add(cartridge);
		CartridgeDependencySorter ds = new CartridgeDependencySorter(
				deployedList);
		ds.sort();
	}

	public void testUndeployable(Cartridge cartridge)
			throws CartridgeException {
		// Sorts the deployed set as it would be without this cartridge, letting a dependency
		// failure among the remaining cartridges propagate to the caller.
		CartridgeList deployedList = listDeployed(false);
		deployedList.removeByIdentity(cartridge);
		CartridgeDependencySorter ds = new CartridgeDependencySorter(
				deployedList);
		ds.sort();
	}

	/**
	 * Lists the transitive dependencies of the given cartridge from this list,
	 * each dependency's own dependencies placed before it.
	 */
	public CartridgeList listDependencies(Cartridge cartridge)
			throws CartridgeDependencyException {

		// Recursion puts each dependency's own dependencies first: if X depends on Y and Y on Z,
		// listing X gives [Z, Y].
		CartridgeList cartridgeList = new CartridgeList();

		for (Dependency dependency : cartridge.getDependencies()) {
			Cartridge dependCartridge = this.getByRelationship(dependency);
			// A dependency that cannot be resolved within this list aborts the whole listing.
			if (dependCartridge == null) {
				throw new CartridgeDependencyException(
						"Dependency missing from cartridge list.");
			}

			cartridgeList.addAll(listDependencies(dependCartridge));
			cartridgeList.add(dependCartridge);
		}
		return cartridgeList;
	}

	public Collection<Cartridge> getDirectlyDependentCartridges(
			Cartridge cartridge) {
		CartridgeList cartridgeList = new CartridgeList();

		// Dependents marked incompatible with the cartridge are left out even when they declare
		// the dependency.
		for (Cartridge dependent : this) {
			if (dependent.depends(cartridge)
					&& !dependent.isIncompatible(cartridge)) {
				cartridgeList.add(dependent);
			}
		}

		return cartridgeList;
	}

	/**
	 * Adds each element through addWithDuplicate and returns this list for chaining.
	 */
	public CartridgeList addAllWithDuplicates(Collection<Cartridge> cartridges) {
		for (Cartridge cart : cartridges) {
			addWithDuplicate(cart);
		}
		return this;
	}

	public static CartridgeList JiBX_cartridge_jibx_newinstance_5_0(
			UnmarshallingContext context) throws JiBXException {
		return new CartridgeList();
	}

	public final CartridgeList JiBX_cartridge_jibx_unmarshal_5_0(UnmarshallingContext context)
			throws JiBXException {
		// The list is pushed as the tracked object while reading, and cartridge elements are
		// unmarshalled and appended one after another while another is present.
		context.pushTrackedObject(this);
		while (context.getUnmarshaller(7).isPresent(context)) {
			add((Cartridge) context.getUnmarshaller(7)
					.unmarshal(null, context));
		}
		context.popObject();
		return this;
	}

	public final void JiBX_cartridge_jibx_marshal_5_0(MarshallingContext context)
			throws JiBXException {
		context.pushObject(this);
		int index = -1;
		int count = size();
		// The test ++index - count < 0 is index < count, so elements 0 to size-1 are written in
		// order.
		while (++index - count < 0) {
			Cartridge cartridge = get(index);
			context
					.getMarshaller(7,
							"com.raldaro.nitro.service.cartridge.api.Cartridge")
					.marshal(cartridge, context);
		}
		context.popObject();
	}

}
