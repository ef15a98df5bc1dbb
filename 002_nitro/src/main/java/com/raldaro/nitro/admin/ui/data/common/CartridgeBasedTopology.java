/*
 * Holds a list of per-cartridge topology groups, built from a map of cartridge name to a set of
 * topology types and ordered by cartridge name. Each group keeps its own remove flags:
 * removeFlagged drops the flagged entries and then any group left empty, and resetRemoveFlags
 * clears the flags in every group. clone builds a new list from each group's own clone().
 */
package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.nitro.util.CollectionFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Topology types grouped by cartridge, with support for flagging
 * and removing entries.
 *     
 */
public final class CartridgeBasedTopology implements Cloneable, Serializable {
    private static final long serialVersionUID = -4334612767668668180L;
    /** 
     * The "CartridgeName" for core cartridge.
     */
    public static final String CORE_CARTRIDGE = "Core";

    public CartridgeBasedTopology() {
    }

    /**
     * The constructor takes a map of
     * "Cartridge name" -> [tType1], [tType2], .....
     * and orders the entries by cartridge name.
     */
    @SuppressWarnings("unchecked")
    public CartridgeBasedTopology(HashMap<String, Set> topologiesGroupByCartridge, Locale mLocale) {
        // The TreeSet orders cartridge names by natural String order; a null key in the map would
        // make this construction throw.
        TreeSet<String> sortedName = new TreeSet<String>(topologiesGroupByCartridge.keySet());
        for (String cartridgeName : sortedName) {
            this.cbasedTopology.add(new TopologiesForSingleCartridge(cartridgeName,
                    topologiesGroupByCartridge.get(cartridgeName), mLocale));
        }
    }

    private CartridgeBasedTopology(ArrayList<TopologiesForSingleCartridge> base)
    {
        // Takes the given list as is, without copying it; only clone calls this constructor.
        cbasedTopology = base;
    }

    public ArrayList<TopologiesForSingleCartridge> getTopologies() {
        // Returns the live list, so any change the caller makes to it shows up here.
        return cbasedTopology;
    }

    @Override
    public CartridgeBasedTopology clone()
    {
        ArrayList<TopologiesForSingleCartridge> newTopology = new ArrayList<TopologiesForSingleCartridge>();
        for (TopologiesForSingleCartridge ct : cbasedTopology) {
            newTopology.add(ct.clone());
        }
        return new CartridgeBasedTopology(newTopology);
    }

    public void resetRemoveFlags() {
        for (TopologiesForSingleCartridge c : cbasedTopology) {
            c.resetRemoveFlags();
        }
    }

    public void removeFlagged() {
        // Emptied groups are collected first and removed after the loop, because removing from the
        // list while iterating it would throw ConcurrentModificationException.
        Set<TopologiesForSingleCartridge> removeCandidates = CollectionFactory.getSet();
        for (TopologiesForSingleCartridge c : cbasedTopology) {
            c.removeFlagged();
            if (c.getTopologies() == null || c.getTopologies().size() == 0) {
                removeCandidates.add(c);
            }
        }
        cbasedTopology.removeAll(removeCandidates);
    }

    private ArrayList<TopologiesForSingleCartridge> cbasedTopology = new ArrayList<TopologiesForSingleCartridge>();
}
