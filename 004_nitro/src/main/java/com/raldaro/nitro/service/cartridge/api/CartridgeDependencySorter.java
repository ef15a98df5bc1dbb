/*
 * Orders cartridges by dependency through the inherited sorter, then moves every core cartridge
 * ahead of the first non-core one, so both sort variants return core cartridges first.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.util.Collection;

public class CartridgeDependencySorter extends
		DependencySorter<Cartridge, CartridgeList> {

	public CartridgeDependencySorter(Collection<Cartridge> cartridges) {
		super(new CartridgeList(cartridges), new CartridgeList());
	}

	@Override
	public CartridgeList sort() throws CartridgeDependencyException {
		return shiftCoreCartridges(super.sort());
	}

	/**
	 * Example: [A core, B, C core, D] keeps A, marks B's index 1, moves C to index 1 giving [A, C,
	 * B, D] with the mark now 2; relative order within each group is kept.
	 */
	private CartridgeList shiftCoreCartridges(CartridgeList resultList) {
		int firstNonCoreIndex = -1;
		for (int i = 0; i < resultList.size(); i++) {
			Cartridge cartridge = resultList.get(i);
			if (!cartridge.isCore()) {
				if (firstNonCoreIndex < 0) {
					firstNonCoreIndex = i;
				}
			} else if (firstNonCoreIndex >= 0) {
				Cartridge coreCart = resultList.remove(i);
				resultList.add(firstNonCoreIndex, coreCart);
				firstNonCoreIndex++;
			}
		}
		return resultList;
	}

	@Override
	public CartridgeList sortIgnoreMissing() {
		return shiftCoreCartridges(super.sortIgnoreMissing());
	}
}
