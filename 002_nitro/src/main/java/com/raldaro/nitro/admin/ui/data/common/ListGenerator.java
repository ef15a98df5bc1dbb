package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * The following are the methods to fetch topology types from the topology service and group them
 * by cartridge before returning them to the caller.
 *
 */
public class ListGenerator {
    private static final LogCategory CAT = LogCategory.getInstance(ListGenerator.class);
    /**
     * Method to fetch a list of <code>Set</code>s of <code>TopologyType</code>s instances that
     * are descendants of <code>TopologyObject</code>. The map specifies the <code>Cartridge</code>
     * to which each <code>TopologyType</code> belongs. They are grouped using the following format:
     * 
     * [A Cartridge] -> { TopologyType1, TopologyType2, ... }
     * 
     * @param cartridgeFinder - interface to find, add, or remove cartridge in CB.
     * @param topologyService - interface to find, add or remove topology object in CB.
     * @param locale - locale for the result
     * @return - the return list of <code>Set</code>s of <code>TopologyType</code>s 
     */
    public static CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge(
            Finder cartridgeFinder, TopologyServiceInterface topologyService, Locale locale) {
        CartridgeBasedTopology returnTopologyMap = null;
        try {
            // Types are grouped by cartridge name; a type with no cartridge falls into the ""
            // group.
            HashMap<String, Set> hMap = new HashMap<String, Set>(4);
            TopologyType objType = topologyService.getType("TopologyObject");
            Set<TopologyType> descendentOfObject = topologyService.getDescendentTypes(objType);
            for (TopologyType tType : descendentOfObject) {
                String cartridgeName = tType.getCartridgeName();
                if (cartridgeName == null) {
                    cartridgeName = "";
                }
                Set<TopologyType> tSet = hMap.get(cartridgeName);
                if (tSet == null) {
                    tSet = CollectionFactory.getSet();
                }
                tSet.add(tType);
                // Putting the set back is needed only when a new set was just created; for an
                // existing set it has no effect.
                hMap.put(cartridgeName, tSet);
            }
            returnTopologyMap = new CartridgeBasedTopology(hMap, locale);
        } catch (Exception e) {
            CAT.debug("error in getTypeNamesDescendentOfTopologyObjectGroupByCartridge: " + e, e);
            returnTopologyMap = new CartridgeBasedTopology(new HashMap<String, Set>(4), locale);
        }
        return returnTopologyMap;
    }
    
    /**
     * Method to fetch a list of <code>Set</code>s of <code>TopologyType</code>s instances that
     * are descendants of <code>TopologyObject</code> and have <code>Metric</code> properties.
     * The map specifies the <code>Cartridge</code>
     * to which each <code>TopologyType</code> belongs. They are grouped using the following format:
     * 
     * [A Cartridge] -> { TopologyType1, TopologyType2, ... }
     * 
     * @param cartridgeFinder - interface to find, add, or remove cartridge in CB.
     * @param topologyService - interface to find, add or remove topology object in CB.
     * @param locale - locale for the result
     * @return - the return list of <code>Set</code>s of <code>TopologyType</code>s 
     */
    public static CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectWithMetricGroupByCartridge(
            Finder cartridgeFinder, TopologyServiceInterface topologyService, Locale locale) {
        CartridgeBasedTopology returnTopologyMap = null;
        try {
            // Only types that have at least one property of the Metric type are kept; a null or
            // empty property set skips the type.
            TopologyType mt = topologyService.getType("Metric");
            HashMap<String, Set> hMap = new HashMap<String, Set>(4);
            TopologyType objType = topologyService.getType("TopologyObject");
            Set<TopologyType> descendentOfObject = topologyService.getDescendentTypes(objType);
            for (TopologyType tType : descendentOfObject) {
                Set<TopologyProperty> sMetrics = tType.getPropertiesOfType(mt);
                if (sMetrics != null && sMetrics.size() > 0) {
                    String cartridgeName = tType.getCartridgeName();
                    if (cartridgeName == null) {
                        cartridgeName = "";
                    }
                    Set<TopologyType> tSet = hMap.get(cartridgeName);
                    if (tSet == null) {
                        tSet = CollectionFactory.getSet();
                    }
                    tSet.add(tType);
                    hMap.put(cartridgeName, tSet);
                }
            }
            returnTopologyMap = new CartridgeBasedTopology(hMap, locale);
        } catch (Exception e) {
            CAT.debug(
                    "error in getTypeNamesDescendentOfTopologyObjectGroupByCartridge: " + e, e);
            returnTopologyMap = new CartridgeBasedTopology(new HashMap<String, Set>(0), locale);
        }
        return returnTopologyMap;
    }
    
}
