/*
 * Holds one visible row of a primary config table. Name and prompt are kept as strings (null stays
 * null), while attributes and data stay as ConfigVariables.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class AgentPrimaryConfigRowWrapper {
    private String name;
    private String prompt;
    private ConfigVariable variable;
    private ConfigVariable attributes;

    public AgentPrimaryConfigRowWrapper(ConfigVariable name, ConfigVariable prompt, ConfigVariable attributes,
            ConfigVariable variable) {
        this.name = name == null ? null : name.toString();
        this.prompt = prompt == null ? null : prompt.toString();
        this.attributes = attributes;
        this.variable = variable;
    }

    public String getPrompt() {
        return prompt;
    }

    public ConfigVariable getData() {
        return variable;
    }

    public ConfigVariable getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    /**
     * True only when prompt, data and attributes are all present; the name is not checked.
     */
    protected boolean hasValue() {
        if (prompt == null || variable == null || attributes == null) {
            return false;
        }
        return true;
    }

}
