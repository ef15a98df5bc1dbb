/*
 * Turns one ConfigTableRow into a list of cell wrappers, following the order of the given columns.
 * Columns with no cell, or whose cell has no variable, are left out. The row's name comes from
 * row.toString().
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.List;

public class AgentConfigTableRowWrapper {
    private String name;
    private List<AgentConfigTableCellWrapper> cells;
    private String uniqueId;

    public AgentConfigTableRowWrapper(List<ConfigTableColumn> columns,
            ConfigTableRow row, String uniqueId) {
        // columns must also be non-null, since the loop iterates it directly.
        if (row == null) {
            throw new NullPointerException("Row can not be null for the row wrapper");
        }
        this.name = row.toString();
        this.uniqueId = uniqueId;
        // i numbers the columns that have a cell, and it advances even when that cell's variable
        // is null, so ids can skip numbers. For example, with columns A, B and C where B's cell
        // has no variable, the ids are "<id>_column0" and "<id>_column2"; if B has no cell at all,
        // C gets "<id>_column1".
        int i = 0;
        cells = new ArrayList<AgentConfigTableCellWrapper>();
        for (ConfigTableColumn column : columns) {
            ConfigTableCell cell = row.getCellForColumn(column);
            if (cell == null) {
                continue;
            }
            ConfigVariable cVariable = cell.getConfigVariable();
            if (cVariable != null) {
                cells.add(new AgentConfigTableCellWrapper(column.getName(),
                                                          cVariable,
                                                          getUniqueId() + "_column" + i));
            }
            i++;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public List<AgentConfigTableCellWrapper> getCells() {
        return this.cells;
    }
}
