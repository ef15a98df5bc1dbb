package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.agent.fgl4.factory.SecondaryAspCvf;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A named ASP shown as a list-style table: one column for each structure field, and one row for
 * each ValueList row.
 */
public class SecondaryAsp extends Asp {


    public SecondaryAsp(String name, String knownName, Structure structure, ValueList valueList) {
        super(name, knownName, "list", structure, valueList);
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService) {
        ConfigTable table = (ConfigTable) SecondaryAspCvf.getInstance(configService).make(null);
        Map<String, ConfigTableColumn> columns = new HashMap<String, ConfigTableColumn>(4);

        //
        // First construct the table schema. This SHOULD reflect everything
        // that was in the data model that the client sent back.
        //
        for (Field field : getStructure().getFields()) {
            FieldData fieldData = field.getData();

            // Grab field attributes
            List<String> attributes = new LinkedList<String>();
            for (FieldAttribute fieldAttr : field.getAttributes()) {
                attributes.add(fieldAttr.getName());
            }

            // Add the column to the table.
            ConfigTableColumn column = table.addNewColumn(field.getPrompt(), field.getName(), ((AbstractFgl4ConfigObject)fieldData).emitConfigVariable(configService), attributes);
            columns.put(column.getName(), column);
        }

        //
        // Second populate the table with any associated data.
        //
        for (Row aspRow : getValueList().getRows()) {
            // Add a row to the table.
            ConfigTableRow tableRow = table.addNewRow();

            for (Value value : aspRow.getRowSet()) {
                // The value name must match a field name. A value with no matching column gives a
                // null column, and what happens then depends on getCellForColumn.
                ConfigTableColumn column = columns.get(value.getName());
                ConfigTableCell cell = tableRow.getCellForColumn(column);
                // The cell uses the column's config type, so each value follows its field's type
                // rather than its own.
                cell.setConfigVariable(value.emitConfigVariable(configService).setConfigType(column.getDefaultVariable().getConfigType()));
            }
        }

        //
        // Finally send off the built table back!
        //
        return table;
    }
}
