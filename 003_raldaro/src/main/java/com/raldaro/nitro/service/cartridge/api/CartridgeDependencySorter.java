package com.raldaro.nitro.service.cartridge.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sorts cartridges in dependency order.
 */
public class CartridgeDependencySorter {

  /**
   * The list of cartridges to be ordered based on dependencies.
   */
  private CartridgeList mInputList;
  /**
   * The order of dependencies, according to mInputList.
   */
  private CartridgeList mSortedList;

  /**
   * Constructor.
   *
   * @param cartridges The list of cartridges to be ordered based on their
   * dependencies.
   */
  public CartridgeDependencySorter(final Collection<Cartridge> cartridges) {
    mInputList = new CartridgeList(cartridges);
    mSortedList = new CartridgeList();
  }

  /**
   * Sorts cartridges in dependency order.
   *
   * @return A new CartridgeList holding the cartridges given at the
   * constructor, in dependency order.
   * @throws CartridgeDependencyException if there are missing dependencies or
   * circular
   * dependencies amongst the cartridges in the list.
   */
  public CartridgeList sort() throws CartridgeDependencyException {
    return sort(false);
  }

  /**
   * Sort Cartridges into dependency order, optionally ignoring any missing
   * dependencies.
   *
   * @param ignoreMissing Flag indicating whether to skip the error if a
   * cartridge has missing dependencies.
   * @return List of cartridges in dependency order.
   * @throws CartridgeDependencyException if circular dependencies, or missing
   * dependencies when they are not ignored.
   */
  public CartridgeList sort(final boolean ignoreMissing)
      throws CartridgeDependencyException {
    // Every node is built before sorting, so an unresolved dependency throws before anything is
    // added to mSortedList.
    final Map<Cartridge, Node> nodes = new HashMap<Cartridge, Node>(mInputList
        .size());

    // Build tree with dependencies
    for (final Cartridge cart : mInputList) {
      nodes.put(cart, new Node(cart, ignoreMissing));
    }

    // Build sorted cartridge list with dependencies resolved
    for (final Node node : nodes.values()) {
      addNodeToSortedList(node, nodes);
    }

    // mSortedList is a field and is never cleared, so calling sort twice on one sorter reuses the
    // results of the first call.
    return shiftCoreCartridges(mSortedList);
  }

  /**
   * Adds <tt>node</tt> into mSortedList.
   * <p/>
   * If the node is already in the list, then return immediately.
   * <p/>
   * Otherwise all depended cartridges of the node are added first, then the
   * node is appended to the end of the list.
   *
   * @param node The node contains an individual {@link Cartridge} and its
   * dependencies.
   * @param nodes Map all the cartridge and its corresponding node
   * @throws CartridgeDependencyException if a circular dependency is found.
   */
  private void addNodeToSortedList(final Node node,
      final Map<Cartridge, Node> nodes) throws CartridgeDependencyException {

    // If current node is already sorted, return
    if (mSortedList.contains(node.getCartridge())) {
      return;
    }
    // A node that is in processing but not yet sorted is on the current recursion path, so
    // reaching it again means there is a cycle.
    if (node.isInProcessing()) {
      throw new CartridgeDependencyException(
          "Circular dependency not allowed on " + node.getCartridge());
    }

    node.setInProcessing();

    for (final Cartridge dependedCart : node.getDependedCartridges()) {
      // dependedCart is always taken from mInputList, so the lookup in nodes finds a node.
      addNodeToSortedList(nodes.get(dependedCart), nodes);
    }

    mSortedList.add(node.getCartridge());
  }

  /**
   * Shifts any core cartridges to the front of the list, preserving ordering.
   *
   * @param resultList The list from which core cartridges should be moved to
   * the front/beginning of the list, while preserving list ordering.
   * @return In place sorted CartridgeList. Core {@link Cartridge}s lie in front
   * of the non-core {@link Cartridge}s while preserving the original list order
   * as much as possible.
   */
  private CartridgeList shiftCoreCartridges(final CartridgeList resultList) {
    // Shift any core cartridges to front of list
    int firstNonCoreIndex = -1;

    // The core cartridge at i moves to firstNonCoreIndex and the rest shift right, so i goes on at
    // the shifted element. For example, [A, x, B] with core A and B becomes [A, B, x].
    for (int i = 0; i < resultList.size(); i++) {
      final Cartridge cartridge = resultList.get(i);

      if (!cartridge.isCore()) {
        if (firstNonCoreIndex < 0) {
          firstNonCoreIndex = i;
        }
      } else if (firstNonCoreIndex >= 0) {
        final Cartridge coreCart = resultList.remove(i);
        resultList.add(firstNonCoreIndex, coreCart);
        firstNonCoreIndex++;
      }
    }
    return resultList;
  }

  /**
   * Sort Cartridges into dependency order ignoring any missing dependencies.
   * A RuntimeException is thrown if circular dependencies exist.
   *
   * @return List of cartridges in dependency order.
   */
  public CartridgeList sortIgnoreMissing() {
    try {
      return sort(true);
    } catch (final CartridgeDependencyException e) {
      throw new RuntimeException(
          "Unexpected CartridgeDependencyException when we ignore missing dependency",
          e);
    }
  }

  /**
   * This class contains an individual {@link Cartridge} and its dependencies.
   */
  private class Node {

    private final Cartridge mNodeCartridge;
    private final Set<Cartridge> mDependedCartridge;
    boolean inProcessing = false;

    Node(final Cartridge nodeCartridge, final boolean ignoreMissing)
        throws CartridgeDependencyException {
      mDependedCartridge = new HashSet<Cartridge>(4);
      mNodeCartridge = nodeCartridge;

      final List<Dependency> dependencies;
      // When missing dependencies are ignored the list stays empty, so this constructor can never
      // throw.
      if (!ignoreMissing) {
        dependencies = new ArrayList<Dependency>(nodeCartridge.getDependencies());
      } else {
        dependencies = Collections.emptyList();
      }

      // A dependency is dropped as soon as any listed cartridge satisfies it; what is left over is
      // missing.
      for (final Cartridge cart : mInputList) {
        // Drop the dependencies this cartridge satisfies
        for (final Iterator<Dependency> it = dependencies.iterator(); it
            .hasNext();) {
          final Dependency dependency = it.next();
          if (cart.relatesBy(dependency)) {
            it.remove();
          }
        }

        if (nodeCartridge.depends(cart)) {
          mDependedCartridge.add(cart);
        }
      }

      if (!dependencies.isEmpty()) {
        throw CartridgeDependencyException.createInstance(nodeCartridge,
            dependencies);
      }
    }

    public Cartridge getCartridge() {
      return mNodeCartridge;
    }

    Collection<Cartridge> getDependedCartridges() {
      return mDependedCartridge;
    }

    boolean isInProcessing() {
      return inProcessing;
    }

    void setInProcessing() {
      inProcessing = true;
    }
  }
}
