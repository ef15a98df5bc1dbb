package com.raldaro.nitro.service.sl.interfaces.config.model.common.variables;

import java.util.List;

/**
 * A table-shaped configuration variable made of columns and rows.<br/>
 * Columns can be added and removed, and each row holds a value per column.
 */
public interface IConfigTable extends IConfigVariable {
  /**
   * Columns of this table, in index order as used by the row index accessors.
   */
  List<IConfigTableColumn> getColumns();

  /**
   * Adds a column with the given name and variable and returns its handle.
   */
  IConfigTableColumn addNewColumn(String columnName, IConfigVariable variable);
  
  boolean removeColumn(IConfigTableColumn column);
  
  List<IConfigTableRow> getRows();

  /**
   * Appends a new row and returns it for filling.
   */
  IConfigTableRow addNewRow();
  
  boolean removeRow(IConfigTableRow row);
}
