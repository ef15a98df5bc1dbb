/*
 * Models a table-shaped config variable as an ordered list of columns plus an ordered list of
 * rows, and each row is built with a reference back to this table. The constructor marks the
 * variable initialized and typed as TABLE. Every public addNewColumn overload builds a
 * ConfigTableColumn and passes it to the private overload, which appends it through getColumns().
 * Once setImmutable has been called, getColumns returns a read-only view, so any later
 * addNewColumn call throws UnsupportedOperationException.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigTable extends ConfigVariable
{

    private ArrayList<ConfigTableColumn>	mColumns;
    private ArrayList<ConfigTableRow>		mRows;
    private ConfigTableColumn				mAttributeColumn;
    private boolean							mIsMutable;

    public ConfigTable()
    {
        mColumns = new ArrayList<ConfigTableColumn>();
        mRows = new ArrayList<ConfigTableRow>();
        setAttributeColumn(null);
        setConfigType(new ConfigType(ConfigFieldType.TABLE));
        mIsMutable = true;
        setInitialized();
        // The specific field type is only consulted when the config type's field type is UNION;
        // setting it as well keeps it from staying UNKNOWN.
        setConfigFieldType(ConfigFieldType.TABLE);
    }

    public boolean isMutable()
    {
        return mIsMutable;
    }

    public void setImmutable()
    {
        mIsMutable = false;
    }

    public List<ConfigTableColumn> getColumns()
    {
        // While mutable this returns the live list, so callers may add or remove columns directly;
        // after setImmutable the same list is wrapped read-only.
        return this.isMutable() ? mColumns : Collections
                .unmodifiableList(mColumns);
    }

    public int getColumnsCount()
    {
        return mColumns.size();
    }

    public List<ConfigTableRow> getRows()
    {
        return mRows;
    }

    public int getRowsCount()
    {
        return mRows.size();
    }

    /**
     * Builds a row tied to this table without adding it to the row list, which addNewRow does.
     */
    public ConfigTableRow prepareEmptyRow()
    {
        return new ConfigTableRow(this);
    }

    public ConfigTableRow addNewRow()
    {
        ConfigTableRow row = new ConfigTableRow(this);
        getRows().add(row);
        return row;
    }

    /**
     * index follows List.add rules: 0 up to getRowsCount() is accepted, anything else throws
     * IndexOutOfBoundsException.
     */
    public ConfigTableRow addNewRow(int index)
    {
        ConfigTableRow row = new ConfigTableRow(this);
        getRows().add(index, row);
        return row;
    }

    public ConfigTableColumn getAttributeColumn()
    {
        return mAttributeColumn;
    }

    public void setAttributeColumn(ConfigTableColumn attributeColumn)
    {
        mAttributeColumn = attributeColumn;
    }

    public ConfigTableColumn addNewColumn(String name,
                                          ConfigVariable defaultConfigVariable)
    {
        return addNewColumn(new ConfigTableColumn(name, defaultConfigVariable,
                this));
    }

    public ConfigTableColumn addNewColumn(String description, String name,
                                          ConfigVariable defaultConfigVariable)
    {
        return addNewColumn(new ConfigTableColumn(description, name,
                defaultConfigVariable, this));
    }

    public ConfigTableColumn addNewColumn(String description, String name,
                                          ConfigVariable defaultConfigVariable, List<String> attributes)
    {
        return addNewColumn(new ConfigTableColumn(description, name,
                defaultConfigVariable, attributes, this));
    }

    private ConfigTableColumn addNewColumn(
                                           ConfigTableColumn col)
    {
        // Adding through getColumns() rather than mColumns is what makes the immutability check
        // apply to new columns.
        getColumns().add(col.setConfigTable(this));
        return col;
    }
}
