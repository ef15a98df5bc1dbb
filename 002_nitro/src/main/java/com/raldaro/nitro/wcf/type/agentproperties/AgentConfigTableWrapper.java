/*
 * Wraps a named ConfigVariable together with its display flags and, when the variable is a
 * ConfigTable, one row wrapper per table row. The unique id comes from the wrapped variable, and
 * rows get ids of the form "<id>_row<i>", which the row wrapper extends to cell ids such as
 * "<id>_row2_column0".
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.List;

public class AgentConfigTableWrapper {
    private String name;
    private String knownName;
    private String sharingName;
    private ConfigVariable original;
    private boolean isDefault;
    private boolean isNamed;
    private boolean isSharable;

    private ConfigTable table;
    private List<AgentConfigTableRowWrapper> rows;

    public AgentConfigTableWrapper(String name, String knownName, String sharingName,
            ConfigVariable table, boolean isDefault, boolean isNamed, boolean isSharable) {
        this.original = table;
        // A null variable is rejected with NullPointerException.
        if (table == null) {
            throw new NullPointerException("You can not have null ConfigVariable to create AgentConfigTableWrapper");
        }
        this.name = name;
        this.knownName = knownName;
        this.sharingName = sharingName;
        this.isDefault = isDefault;
        this.isNamed = isNamed;
        this.isSharable = isSharable;
        // For a variable that is not a table, table and rows stay null.
        if (original instanceof ConfigTable) {
            this.table = (ConfigTable) original;
            initTable();
        }
    }

    private void initTable() {
        List<ConfigTableColumn> columns = table.getColumns();
        List<ConfigTableRow> tableRows = table.getRows();
        // getRows returns null, not an empty list, when the table has no rows.
        if (tableRows == null || tableRows.size() <= 0) {
            return;
        }
        rows = new ArrayList<AgentConfigTableRowWrapper>();
        int i = 0;
        for (ConfigTableRow row : tableRows) {
            // getUniqueId reads original, which is assigned before initTable runs, so the ids are
            // already available here.
            rows.add(new AgentConfigTableRowWrapper(columns, row, getUniqueId() + "_row" + i));
            i++;
        }
    }

    public List<AgentConfigTableRowWrapper> getRows() {
        return rows;
    }

    public String getName() {
        return this.name;
    }

    public String getUniqueId() {
        return original.getUniqueId();
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isNamed() {
        return isNamed;
    }

    public boolean isSharable() {
        return isSharable;
    }

    public String getKnownName() {
        return knownName;
    }

    public String getSharingName() {
        return sharingName;
    }
}
