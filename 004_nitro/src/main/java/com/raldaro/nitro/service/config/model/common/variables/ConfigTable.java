/*
 * Table config variable made of columns and rows, with an optional attribute column. Columns are
 * added through addNewColumn, which links each one back to this table; rows are created bound to
 * the table and then appended or inserted. After setImmutable, getColumns returns a read-only
 * view.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigTable
	extends ConfigVariable
{
	private ArrayList<ConfigTableColumn> mColumns = new ArrayList<ConfigTableColumn>();
	private ArrayList<ConfigTableRow> mRows = new ArrayList<ConfigTableRow>();
	private ConfigTableColumn mAttributeColumn;
	private boolean mIsMutable;

	public ConfigTable()
	{
		setAttributeColumn(null);
		// Each table gets its own ConfigType with the table code and no factories.
		setConfigType(new ConfigType(ConfigType.sTableCode));
		mIsMutable = true;
		setInitialized();
		setConfigTypeCode(ConfigType.sTableCode);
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
		// Only the columns are wrapped; rows stay modifiable. Because addNewColumn adds through
		// getColumns, adding a column after setImmutable throws UnsupportedOperationException.
		return (isMutable() ? mColumns : Collections.unmodifiableList(mColumns));
	}

	public List<ConfigTableRow> getRows()
	{
		return mRows;
	}

	public ConfigTableRow addNewRow()
	{
		ConfigTableRow row = new ConfigTableRow(this);
		getRows().add(row);
		return row;
	}

	public ConfigTableRow addNewRow(int index)
	{
		ConfigTableRow row = new ConfigTableRow(this);
		// Inserts at the given position, shifting later rows. The index must be between 0 and the
		// row count, or ArrayList throws IndexOutOfBoundsException.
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

	public ConfigTableColumn addNewColumn(String name, ConfigVariable defaultConfigVariable)
	{
		return addNewColumn(new ConfigTableColumn(name, defaultConfigVariable, this));
	}

	public ConfigTableColumn addNewColumn(String description, String name, ConfigVariable defaultConfigVariable)
	{
		return addNewColumn(new ConfigTableColumn(description, name, defaultConfigVariable, this));
	}

	public ConfigTableColumn addNewColumn(
		String description,
		String name,
		ConfigVariable defaultConfigVariable,
		List<String> attributes)
	{
		return addNewColumn(new ConfigTableColumn(description, name, defaultConfigVariable, attributes, this));
	}

	private ConfigTableColumn addNewColumn(ConfigTableColumn column)
	{
		// The list receives whatever setConfigTable returns, while this method returns the column
		// it was given.
		getColumns().add(column.setConfigTable(this));
		return column;
	}
}
