/*
 * Holds the filter state of a topology selection view: a type query that narrows a cartridge-based
 * list of topology types, the chosen type and object, and a sorted list of topology objects.
 * filterTopologyType always starts again from the list given to the constructor. A blank or "*"
 * query restores that list, a query without '*' keeps display names that start with the trimmed
 * query, and a query with '*' becomes a regular expression that must match the whole name. Names
 * that fail are flagged first and removed afterwards in one pass. The object list is kept sorted
 * by display name and always begins with a default entry whose id is "0".
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.TopologiesForSingleCartridge;
import com.raldaro.nitro.admin.ui.data.common.TopologyName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class TopologyFilterHelper {

    private static final LogCategory CAT = LogCategory.getInstance(TopologyFilterHelper.class);

    private Locale locale;

    private String typeQuery;

    private String topologyType;

    private String topologyObject;

    /**
     * Set only in the constructor; every filter run starts from this list, so an earlier query
     * never narrows a later one.
     */
    private CartridgeBasedTopology originalTopologyTypeList;

    /**
     * Either the same object as originalTopologyTypeList (no query, or a pattern that failed to
     * compile) or the filtered list built from its clone.
     */
    private CartridgeBasedTopology topologyTypeList;

    private List<TopologyObjectInfoWrapper> topologyObjectList;

    /**
     * constructor to use so that it sets object list correctly
     *
     * @param mTopologyTypeList
     * @param mLocale
     */
    public TopologyFilterHelper(CartridgeBasedTopology mTopologyTypeList, Locale mLocale) {
        this.originalTopologyTypeList = mTopologyTypeList;
        setLocale(mLocale);
        setTopologyTypeList(mTopologyTypeList);
        // set the ojects
        setTopologyObjectList(new ArrayList<TopologyObjectInfoWrapper>());
    }

    public boolean isObject() {
        // "0" is the id of the default entry that setTopologyObjectList puts at the top, so
        // choosing it counts as no object selected.
        if (topologyObject == null || topologyObject.equals(String.valueOf(0)) == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * filters the topology type list by the type query
     */
    public void filterTopologyType() {

        // return with the same list, don't apply any filter.
        if (originalTopologyTypeList == null) {
            // With no source list, the current type list is left as it is.
            return;
        }
        // use the original list, don't apply any filter.
        if (typeQuery == null || typeQuery.trim().equals("") == true || typeQuery.trim().equals("*") == true) {
            setTopologyTypeList(originalTopologyTypeList);
            return;
        }

        if (topologyTypeList == null) {
            setTopologyTypeList(new CartridgeBasedTopology());
        }
        // Flags and removals are applied to the list returned by clone(), not to
        // originalTopologyTypeList itself.
        topologyTypeList = originalTopologyTypeList.clone();

        // try string find if no regex using *
        if (typeQuery.indexOf("*") == -1) {
            for (TopologiesForSingleCartridge cartridge : topologyTypeList.getTopologies()) {
                for (TopologyName tName : cartridge.getTopologies()) {
                    // The prefix match is case-sensitive and uses the trimmed query; " Web" keeps
                    // "WebServer" but drops "webserver".
                    if (tName.getDisplayName().startsWith(typeQuery.trim()) == false) {
                        tName.setRemoveFlag();
                    }
                }
            }
            // Removal happens after both loops, so the collections are not changed while they are
            // being iterated.
            topologyTypeList.removeFlagged();

        } else {
            // using regex
            try {
                // Only '*' is translated, and other regex characters in the query act as regex
                // syntax; the untrimmed query is used here. "Web*Srv" becomes "Web.*Srv", and
                // matches() requires it to cover the whole display name.
                Pattern p = Pattern.compile(replaceStar(typeQuery));
                for (TopologiesForSingleCartridge cartridge : topologyTypeList.getTopologies()) {
                    for (TopologyName tName : cartridge.getTopologies()) {
                        if (p.matcher(tName.getDisplayName()).matches() == false) {
                            tName.setRemoveFlag();
                        }
                    }
                }

                topologyTypeList.removeFlagged();
            } catch (Exception e) {
                // If the pattern cannot be compiled, the unfiltered list is shown instead of an
                // empty one.
                CAT.debug("TopologyFilterHelper had problem compiling using query: " + e, e);
                // couldn't compile the query
                setTopologyTypeList(originalTopologyTypeList);
            }
        }
    }

    /**
     * replace * with .*
     *
     * @param original
     * @return
     */
    private String replaceStar(String original) {
        // Recurses past each '*', turning every one into ".*"; "*a*b" gives ".*" +
        // replaceStar("a*b"), which is ".*a.*b".
        int mIndex = original.indexOf("*");
        if (mIndex == -1) {
            return original;
        }

        if (mIndex == (original.length() - 1)) {
            return original.substring(0, mIndex) + ".*";
        }
        if (mIndex == 0) {
            return ".*" + replaceStar(original.substring(mIndex + 1));
        }

        return original.substring(0, mIndex) + ".*" + replaceStar(original.substring(mIndex + 1));
    }

    /**
     * getter
     *
     * @return
     */
    public String getTopologyObject() {
        // Null is returned as "", so the view always gets a string.
        if (topologyObject == null) {
            return "";
        }

        return topologyObject;
    }

    /**
     * setter
     *
     * @param topologyObject
     */
    public void setTopologyObject(String topologyObject) {
        this.topologyObject = topologyObject;
    }

    /**
     * getter
     *
     * @return
     */
    public String getTopologyType() {
        if (topologyType == null) {
            return "";
        }

        return topologyType;
    }

    /**
     * setter
     *
     * @param topologyType
     */
    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    /**
     * getter
     *
     * @return
     */
    public String getTypeQuery() {
        if (typeQuery == null) {
            return "";
        }

        return typeQuery;
    }

    /**
     * setter
     *
     * @param typeQuery
     */
    public void setTypeQuery(String typeQuery) {
        this.typeQuery = typeQuery;
    }

    /**
     * getter
     *
     * @return
     */
    public CartridgeBasedTopology getTopologyTypeList() {
        return topologyTypeList;
    }

    /**
     * getter
     *
     * @return
     */
    public List<TopologyObjectInfoWrapper> getTopologyObjectList() {
        return topologyObjectList;
    }

    /**
     * setter
     *
     * @param types
     */
    private void setTopologyTypeList(CartridgeBasedTopology types) {
        this.topologyTypeList = types;
    }

    /**
     * setter
     *
     * @param mTopologyObjectList
     */
    public void setTopologyObjectList(List<TopologyObjectInfoWrapper> mTopologyObjectList) {
        // The TreeSet sorts the entries with the display-name comparator; entries it ranks equal
        // are kept only once.
        TreeSet<TopologyObjectInfoWrapper> sortedSet = new TreeSet<TopologyObjectInfoWrapper>(
                new TopologyObjectInfoWrapperComparator());

        if (mTopologyObjectList != null) {
            sortedSet.addAll(mTopologyObjectList);
        }

        // A new list is built on each call, so the list passed in is not kept.
        this.topologyObjectList = new ArrayList<TopologyObjectInfoWrapper>();
        this.topologyObjectList.addAll(sortedSet);

        // add the default entry at the top
        this.topologyObjectList.add(0, new TopologyObjectInfoWrapper(String.valueOf(0), ResourceBundle.getBundle(
                "com.raldaro.nitro.admin.ui.labels.registry.RegistryLabels", getLocale()).getString(
                "filter_content_default_objectid")));
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

}
