/*
 * Turns a list-style secondary ASP into a config table. Each structure field becomes one column,
 * built from the field's prompt, name, emitted data variable and attribute names. Each value-list
 * row then becomes one table row. Each value goes into the column whose name matches the value's
 * name and takes that column's default type.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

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

public class SecondaryAsp
    extends Asp
{

    public SecondaryAsp(String name, String knownName, Structure structure, ValueList valueList) {
        super(name, knownName, "list", structure, valueList);
    }

    @Override
    public ConfigVariable emitConfigVariable() {
        ConfigTable table = (ConfigTable)SecondaryAspCvf.getInstance().make(null);
        
        // Keyed by column name so values can find their column; if fields share a name, only the
        // last column stays in the map.
        Map<String, ConfigTableColumn> columns = new HashMap<String, ConfigTableColumn>(4);
        ConfigTableColumn column;
        for (Field field : getStructure().getFields()) {
            FieldData fieldData = field.getData();
            List<String> attributes = new LinkedList<String>();
            for (FieldAttribute fieldAttr : field.getAttributes())
                attributes.add(fieldAttr.getName());
            column = table.addNewColumn(field.getPrompt(), field.getName(),
                    ((AbstractFgl4ConfigObject)fieldData).emitConfigVariable(),
                    attributes);
            columns.put(column.getName(), column);
        }
        
        ConfigTableRow tableRow;
        for (Row aspRow : getValueList().getRows()) {
            tableRow = table.addNewRow();
            for (Value value : aspRow.getRowSet()) { // only the cells of columns present in the row are set
                column = columns.get(value.getName());
                ConfigTableCell cell = tableRow.getCellForColumn(column);
                // The emitted variable is given the type of the column's default variable, so a
                // StringValue's untyped ConfigString ends up with its column's type.
                cell.setConfigVariable(value.emitConfigVariable().setConfigType(column.getDefaultVariable().getConfigType()));
            }
        }
        
        return table;
    }
}
