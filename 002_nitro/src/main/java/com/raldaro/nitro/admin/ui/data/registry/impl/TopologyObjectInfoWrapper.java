package com.raldaro.nitro.admin.ui.data.registry.impl;

/**
 * A topology object as the filter panel lists it: its unique id and its displayable name.
 */
public class TopologyObjectInfoWrapper {

    private final String uniqueId;

    private final String displayableName;

    public TopologyObjectInfoWrapper(String uniqueId, String displayableName) {
        this.uniqueId = uniqueId;
        this.displayableName = displayableName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDisplayableName() {
        return displayableName;
    }
}
