/*
 * Groups the rows of a ConfigTable that has Name, Prompt, Attributes and Data columns into titled
 * sections. A row whose Data is a title starts a new section; any other row becomes an
 * AgentPrimaryConfigRowWrapper unless its attributes include the HIDDEN symbol. The sections are
 * stored as AgentPrimaryConfigTitleSet objects in rows, which stays null when the variable is not
 * a table or the table has no rows.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTitle;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.List;

public class AgentPrimaryConfigTableWrapper {
    /**
     * Column names are matched exactly and case-sensitively against column.getName(); columns with
     * other names are ignored.
     */
    private final static String columnNameName = "Name";
    private final static String columnNamePrompt = "Prompt";
    private final static String columnNameAttribute = "Attributes";
    private final static String columnNameData = "Data";
    /**
     * A row whose Attributes contain this exact symbol is left out of the result.
     */
    private final static String hiddenAttribute = "HIDDEN";

    private String name;
    private ConfigVariable original;
    private boolean isTemplate;
    private boolean isPrivate;
    private ConfigTable table;
    private List<AgentPrimaryConfigTitleSet> rows;

    /**
     * A null variable is rejected with NullPointerException.
     */
    public AgentPrimaryConfigTableWrapper(String name, ConfigVariable table, boolean isTemplate, boolean isPrivate) {
        if (table == null) {
            throw new NullPointerException("You can not have null ConfigVariable to create AgentPrimaryConfigTableWrapper");
        }
        this.name = name;
        this.isTemplate = isTemplate;
        this.isPrivate = isPrivate;
        this.original = table;
        if (original instanceof ConfigTable) {
            this.table = (ConfigTable) original;
            initTable();
        }
    }

    private void initTable() {
        List<ConfigTableColumn> columns = table.getColumns();
        List<ConfigTableRow> tableRows = table.getRows();
        if (tableRows == null || tableRows.size() <= 0) {
            return;
        }

        int i = 0;


        rows = new ArrayList<AgentPrimaryConfigTitleSet>();

        List<AgentPrimaryConfigRowWrapper> titleSet = new ArrayList<AgentPrimaryConfigRowWrapper>();
        ConfigVariable title = null;
        for (ConfigTableRow row : tableRows) {
            ConfigVariable nameVar = null;
            ConfigVariable promptVar = null;
            ConfigVariable attributeVar = null;
            ConfigVariable dataVar = null;
            // Every listed column must have a cell in every row, because the cell is used without
            // a null check.
            for (ConfigTableColumn column : columns) {
                ConfigTableCell cell = row.getCellForColumn(column);
                if (column.getName().equals(columnNameName)) {
                    nameVar = cell.getConfigVariable();
                } else if (column.getName().equals(columnNamePrompt)) {
                    promptVar = cell.getConfigVariable();
                } else if (column.getName().equals(columnNameData)) {
                    dataVar = cell.getConfigVariable();
                } else if (column.getName().equals(columnNameAttribute)) {
                    attributeVar = cell.getConfigVariable();
                }
            }
            // A row counts as a title when its data is a ConfigTitle or reports field type TITLE;
            // each row needs a non-null Data variable here.
            if (!(dataVar instanceof ConfigTitle)
                && dataVar.getConfigFieldType() != ConfigFieldType.TITLE) {
                boolean isHidden = false;
                List<String> attribSymbols;
                // Only a ConfigMultiOption attribute can mark a row hidden.
                if (attributeVar != null && attributeVar instanceof ConfigMultiOption) {
                    attribSymbols= ((ConfigMultiOption) attributeVar).getSymbols();
                    if (attribSymbols != null && attribSymbols.size() > 0) {
                        for (String symbol : attribSymbols) {
                            if (symbol != null && symbol.equals(hiddenAttribute)) {
                                isHidden = true;
                                break;
                            }
                        }
                    }
                }
                // Hidden rows are dropped entirely and take no place in any section.
                if (!isHidden) {
                    titleSet.add(new AgentPrimaryConfigRowWrapper(nameVar, promptVar,
                                                                  attributeVar, dataVar));
                }
            } else {
                // A title closes the current section, if it has rows or a title, and heads the
                // next one; rows before the first title fall under a null title.
                if (titleSet.size() > 0 || title != null) {
                    rows.add(new AgentPrimaryConfigTitleSet(title, titleSet));
                    // A new list is started because the finished one now belongs to the stored
                    // section.
                    titleSet = new ArrayList<AgentPrimaryConfigRowWrapper>();
                }
                title = dataVar;
            }

            i++;
        }
        // The last section is added only if it has rows. For example, rows [A, T1, B, C, T2, T3]
        // give (null, [A]), (T1, [B, C]) and (T2, []): T2 is kept because T3 follows it, while the
        // trailing T3, having no rows, is dropped.
        if (titleSet.size() > 0) {
            rows.add(new AgentPrimaryConfigTitleSet(title, titleSet));
        }
    }

    /**
     * The id comes from the wrapped variable.
     */
    public String getUniqueId() {
        return original.getUniqueId();
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public List<AgentPrimaryConfigTitleSet> getRows() {
        return rows;
    }

    public String getName() {
        return name;
    }

}
