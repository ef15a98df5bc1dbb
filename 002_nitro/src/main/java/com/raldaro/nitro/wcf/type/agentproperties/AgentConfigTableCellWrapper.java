/*
 * Holds one table cell for display: its column name, a unique id and a ConfigVariable. The
 * constructor rejects a null variable with NullPointerException, while the name and id may be
 * null.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class AgentConfigTableCellWrapper {
    private String columnName;
    private ConfigVariable content;
    private String uniqueId;

    public AgentConfigTableCellWrapper(String columnName, ConfigVariable value, String uniqueId) {
        if (value == null) {
            throw new NullPointerException("ConfigVariable in the cell wrapper can not be null");
        }
        this.columnName = columnName;
        this.content = value;
        // When built by AgentConfigTableRowWrapper, the id has the form "<rowId>_column<i>".
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return columnName;
    }

    public ConfigVariable getConfigVariable() {
        return content;
    }
}
