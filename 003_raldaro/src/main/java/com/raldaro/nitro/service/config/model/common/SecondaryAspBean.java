/*
 * Presents a table-rooted configuration model as an ordered list of rows, with each row wrapped in
 * the inner Row class, which reads and writes cells by column name. A new row is made with
 * prepareEmptyRow, filled through setValueByString, and then passed to appendRow or insertRow.
 * Both of those call validateRow to make sure the wrapper belongs to this same table and is not
 * already in it. Methods that add or remove rows bump the mVersion counter, and RowsIterator
 * compares its own snapshot of that counter so it can fail fast with
 * ConcurrentModificationException. Field metadata comes from the table's columns, read through
 * ColumnBasedFieldMetadata, mostly via each column's default variable.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSettableVariable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;
import com.raldaro.nitro.service.sl.interfaces.config.IAspFieldMetadata;
import com.raldaro.nitro.service.sl.interfaces.config.IAspStruct;
import com.raldaro.nitro.service.sl.interfaces.config.ISecondaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.InvalidFieldTypeException;
import com.raldaro.nitro.service.sl.interfaces.config.InvalidSecondaryAspRowException;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SecondaryAspBean extends PersistableConfigModelBean implements ISecondaryAsp {
	/**
	 * The counter is bumped by the add and remove methods in this class and by
	 * RowsIterator.remove. Changes made straight to the ConfigTable's row list do not bump it, so
	 * iterators cannot detect them.
	 */
	private final AtomicInteger mVersion = new AtomicInteger(0);
	
	public SecondaryAspBean(PersistableConfigModel configObject) {
		super(configObject);
	}

	@Override
	public int appendRow(IAspStruct row) throws InvalidSecondaryAspRowException {
		// The row is validated before the version is bumped, so a rejected row leaves open
		// iterators usable.
		validateRow(row, false);
		mVersion.incrementAndGet();
		getRootVar().getRows().add(((Row)row).getConfigTableRow());
		// The new row's index is the size after the add minus one; for example, a table holding 3
		// rows returns 3.
		return size() - 1;
	}

	@Override
	public IAspStruct getRow(int index) throws IndexOutOfBoundsException {
		// Each call wraps the stored row in a new Row; an index out of range surfaces as the row
		// list's IndexOutOfBoundsException.
		return new Row(getRootVar().getRows().get(index));
	}

	@Override
	public Iterable<IAspStruct> getRows() {
		return new Iterable<IAspStruct>() {
			@Override
			public Iterator<IAspStruct> iterator() {
				// Each call to iterator() creates a new RowsIterator, which snapshots the current
				// version.
				return new RowsIterator();
			}
		};
	}

	@Override
	public int insertRow(int index, IAspStruct row) throws IndexOutOfBoundsException, InvalidSecondaryAspRowException {
		validateRow(row, false);
		mVersion.incrementAndGet();
		// The index may range from 0 to size(); rows at or after it move down by one, and the
		// given index is returned as the new row's position.
		getRootVar().getRows().add(index, ((Row)row).getConfigTableRow());
		return index;
	}

	/**
	 * Adding passes expectRowInTable false, so the row must be absent from the table; removing
	 * passes true, so the row must be present. In both cases the argument must be a Row whose
	 * captured table is the same ConfigTable instance as the current root.
	 */
	private void validateRow(IAspStruct row, boolean expectRowInTable) throws InvalidSecondaryAspRowException {
		String msg = expectRowInTable ? "The row to remove is not from the secondary ASP" : "The row to add is not prepared for the same secondary ASP";
		if (!(row instanceof Row)) {
			throw new InvalidSecondaryAspRowException(msg);
		}
		if (((Row)row).getConfigTable() != getRootVar()) {
			throw new InvalidSecondaryAspRowException(msg);
		}
		// Membership is decided by the row list's contains, which uses ConfigTableRow equality.
		if (getRootVar().getRows().contains(((Row)row).getConfigTableRow())) {
			if (!expectRowInTable) {
				throw new InvalidSecondaryAspRowException("The row has already been added to the same secondary ASP");
			}
		}
		else {
			if (expectRowInTable) {
				throw new InvalidSecondaryAspRowException("The row to remove is not found in the secondary ASP");
			}
		}
	}

	@Override
	public IAspStruct prepareEmptyRow() {
		// The prepared row is not part of the table yet; it only joins the table when passed to
		// appendRow or insertRow.
		return new Row(getRootVar().prepareEmptyRow());
	}

	@Override
	public IAspStruct removeRow(int index) throws IndexOutOfBoundsException {
		// The version is bumped before the removal, so even a call with an out-of-range index
		// invalidates open iterators.
		mVersion.incrementAndGet();
		return new Row(getRootVar().getRows().remove(index));
	}

	@Override
	public IAspStruct removeRow(IAspStruct row) throws InvalidSecondaryAspRowException {
		validateRow(row, true);
		mVersion.incrementAndGet();
		// List.remove(Object) removes the first row that is equal to this one.
		getRootVar().getRows().remove(((Row)row).getConfigTableRow());
		return row;
	}

	@Override
	public int size() {
		return getRootVar().getRowsCount();
	}

	private ConfigTable getRootVar() {
		return (ConfigTable)getPersistableConfigModel().getRootConfigVariable();
	}
	
	/**
	 * A linear, case-sensitive scan of the columns; the first column with a matching name wins.
	 */
	private ConfigTableColumn getColumn(String fieldName) throws ConfigFieldNotFoundException {
		List<ConfigTableColumn> columns = getRootVar().getColumns();
		
		for (ConfigTableColumn column : columns) {
			if (column.getName().equals(fieldName)) {
				return column;
			}
		}
		
		throw new ConfigFieldNotFoundException("Field " + fieldName + "not found");
	}

	@Override
	public IAspFieldMetadata getFieldMetadata(String fieldName) throws ConfigFieldNotFoundException {
		return new ColumnBasedFieldMetadata(getColumn(fieldName));
	}

	@Override
	public IAspFieldMetadata[] getFieldsMetadata() {
		// Metadata objects are built fresh from the current columns; a column with a null name is
		// skipped.
		List<ConfigTableColumn> columns = getRootVar().getColumns();
		List<IAspFieldMetadata> results = new ArrayList<IAspFieldMetadata>(columns.size());
		
		for (ConfigTableColumn column : columns) {
			ColumnBasedFieldMetadata columnMetadata = new ColumnBasedFieldMetadata(column);
			if (columnMetadata.getName()!=null) {
				results.add(columnMetadata);				
			}
		}
		return results.toArray(new IAspFieldMetadata[results.size()]);
	}
	
	/**
	 * Same scan as getColumn, but returns false instead of throwing.
	 */
	public boolean hasField(String fieldName) {
		List<ConfigTableColumn> columns = getRootVar().getColumns();
		for (ConfigTableColumn column : columns) {
			if (column.getName().equals(fieldName)) {
				return true;
			}
		}			
		return false;
	}
	
	/**
	 * Row is a non-static inner class, so it can reach the outer bean's table and columns. It
	 * captures the root table when it is constructed, and validateRow compares against that
	 * captured table to reject rows from another bean.
	 */
	class Row implements IAspStruct {
		private final ConfigTableRow mRow;
		private final ConfigTable	mTable;
		
		public Row(ConfigTableRow row) {
			mRow = row;
			mTable = getRootVar();
		}
		
		public ConfigTable getConfigTable() {
			return mTable;
		}
		
		public ConfigTableRow getConfigTableRow() {
			return mRow;
		}
		
		@Override
		public boolean getBoolean(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			// The column is looked up by name on each call, and then this row's cell for that
			// column is read.
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigBoolean)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a boolean value");
			}
			
			return ((ConfigBoolean)var).getBooleanValue();
		}

		@Override
		public int getInt(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigNumber)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a number");
			}
			
			if (!((ConfigNumber)var).isIntegral()) {
				throw new InvalidFieldTypeException("Field " + fieldName + " holds a non-integral number");
			}

			return ((ConfigNumber)var).getValue().intValue();
		}

		@Override
		public Number getNumber(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigNumber)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a number");
			}			
			
			return ((ConfigNumber)var).getValue();
		}

		@Override
		public int getOrdinal(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigEnum)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a enum");
			}			
			
			return ((ConfigEnum)var).getOrdinal();
		}

		@Override
		public ISecondaryAsp getRef(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigRef)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a reference to secondary ASP");
			}
			ConfigRef ref = (ConfigRef)var;
                        // The qualified super call is needed because this code sits inside the
                        // inner class; it reaches the outer bean's inherited
                        // getPersistableConfigModel.
                        PersistableConfigModel cfg = SecondaryAspBean.super.getPersistableConfigModel();
			return (ISecondaryAsp) PcmBeanFactory.createPcmBean(cfg.getConfigService().getSecondaryAsp(cfg.getNamespace(), cfg.getAgentType(), ref.getSharingName(), ref.getSymbol()));
		}

		@Override
		public String getString(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).getConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigSettableVariable)) {
				throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a string value");
			}

			return ((ConfigSettableVariable)var).toString();
		}

		@Override
		public IAspStruct setValueByString(String fieldName, String valueStr) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
			// Unlike the getters, this method obtains the cell's variable through
			// editConfigVariable before changing it.
			ConfigVariable var = mRow.getCellForColumn(getColumn(fieldName)).editConfigVariable();
			if (var == null) {
				throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
			}
			
			if (!(var instanceof ConfigSettableVariable)) {
				throw new InvalidFieldTypeException("Cannot set value of field " + fieldName + " with a String");
			}

			((ConfigSettableVariable)var).setValueByString(valueStr);
			return this;
		}		
	}
	
	/**
	 * The iterator holds the row list it saw when created, a cursor giving the index of the next
	 * row, and a snapshot of the version counter.
	 */
	private class RowsIterator implements Iterator<IAspStruct> {
		private final List<ConfigTableRow> mRows = getRootVar().getRows();
		private int mCurrentVersion = mVersion.get();
		private int mCursor = 0;
		
		@Override
		public boolean hasNext() {
			// hasNext also checks the version, so a loop fails here as soon as the table changes
			// through another path.
			if (mCurrentVersion != mVersion.get()) {
				throw new ConcurrentModificationException("The underlying secondary ASP has been modified");
			}
			return mCursor < mRows.size();
		}

		@Override
		public IAspStruct next() {
			if (mCurrentVersion != mVersion.get()) {
				throw new ConcurrentModificationException("The underlying secondary ASP has been modified");
			}
			// The cursor is advanced after the read, so it always points just past the last row
			// returned.
			return new Row(mRows.get(mCursor++));
		}

		@Override
		public void remove() {
			// getAndIncrement checks the version and bumps it in one step, and mCurrentVersion++
			// keeps this iterator in step. For example, with both values at 4, the shared version
			// becomes 5 and this iterator's snapshot becomes 5, while other iterators still hold 4
			// and fail.
			if (mCurrentVersion != mVersion.getAndIncrement()) {
				throw new ConcurrentModificationException("The underlying secondary ASP has been modified");
			}
			// This removes the row last returned by next, then steps the cursor back so the
			// following row is not skipped.
			mRows.remove(--mCursor);
			mCurrentVersion++;
		}
	}
	
	
	/**
	 * Unlike the row-based metadata, this reads the column on every call, so changes to the column
	 * are seen immediately.
	 */
	private static class ColumnBasedFieldMetadata implements IAspFieldMetadata {
		private final ConfigTableColumn mColumn;
		
		
		public ColumnBasedFieldMetadata(ConfigTableColumn column) {
			mColumn = column;
		}

		@Override
		public String getAttribute(String name) {
			// An attribute is a presence flag: "1" when the column lists it, null when it does
			// not.
			if (mColumn.getAttributes().contains(name)) return "1";
			else return null;
		}

		@Override
		public String[] getAttributeNames() {
			return mColumn.getAttributes().toArray(new String[mColumn.getAttributes().size()]);
		}

		@Override
		public String getName() {
			return mColumn.getName();
		}

		@Override
		public String[] getOptions() throws InvalidFieldTypeException {
			// Options come from the column's default variable, which acts as the template for the
			// column's type; a column without one throws.
			ConfigVariable defaultVariable = mColumn.getDefaultVariable();
			if (defaultVariable != null && defaultVariable instanceof ConfigOption) {
				return ((ConfigOption)defaultVariable).getSymbols();
			}
			
			else if (defaultVariable != null && defaultVariable instanceof ConfigSelfDefiningOption) {
				List<String> symbols = ((ConfigSelfDefiningOption) defaultVariable).getSymbols();
				return symbols.toArray(new String[symbols.size()]);
			}
			
			throw new InvalidFieldTypeException("Field " + getName() + " is not an option field");
		}

		@Override
		public String getPrompt() {
			// The column description serves as the prompt.
			return mColumn.getDescription();
		}

		@Override
		public String getSharingName() throws InvalidFieldTypeException {
			ConfigVariable defaultVariable = mColumn.getDefaultVariable();
			if (defaultVariable != null && defaultVariable instanceof ConfigRef) {
				return ((ConfigRef)defaultVariable).getSharingName();
			}
			throw new InvalidFieldTypeException("Field " + getName() + " is not a reference to a secondary ASP");
		}

		@Override
		public ConfigFieldType getType() {
			// A column with no default variable reports UNKNOWN rather than failing, unlike the
			// row-based metadata, which reads the row's Data variable directly.
			ConfigVariable defaultVariable = mColumn.getDefaultVariable();
			if (defaultVariable != null) {
				return defaultVariable.getConfigFieldType();
			}
			return ConfigFieldType.UNKNOWN;
		}

	};
	
}
