/*
 * Single cell of a table row tied to one column. It falls back to the column's default variable
 * until its own variable is set.
 */
package com.raldaro.nitro.service.config.model.common.variables;

public class ConfigTableCell
{
	private ConfigTableColumn mColumn;
	private ConfigVariable mConfigVariable;

	private ConfigTableCell()
	{
		this(null);
	}

	protected ConfigTableCell(ConfigTableColumn column)
	{
		mColumn = column;
		setConfigVariable(null);
	}

	public ConfigTableColumn getColumn()
	{
		return mColumn;
	}

	public void setConfigVariable(ConfigVariable configVariable)
	{
		mConfigVariable = configVariable;
	}

	public ConfigVariable getConfigVariable()
	{
		// Setting the variable back to null restores the fallback to the column default.
		return (mConfigVariable == null ? getColumn().getDefaultVariable() : mConfigVariable);
	}
}
