/*
 * Pairs a section title with the visible row wrappers under it. The title is title.toString(), or
 * null when there is none, and the row list is stored as the given reference, not copied.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.List;

public class AgentPrimaryConfigTitleSet {
    private String title;
    private List<AgentPrimaryConfigRowWrapper> rows;

    public AgentPrimaryConfigTitleSet(ConfigVariable title, List<AgentPrimaryConfigRowWrapper> rows) {
        if (title != null) {
            this.title = title.toString();
        }
        this.rows = rows;
    }

    public String getTitle() {
        return title;
    }

    public List<AgentPrimaryConfigRowWrapper> getRows() {
        return rows;
    }
}
