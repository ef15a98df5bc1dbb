package com.raldaro.nitro.service.sl.interfaces.config.model.common.variables;

/**
 * This interface is a modifiable row in a {@link IConfigTable}.<br/>
 * Values are addressed by column index or by {@link IConfigTableColumn} handle.
 */
public interface IConfigTableRow {
  /**
   * Sets a value by column position; the handle overload addresses the same cell by identity.
   */
  void setValueAt(int column, IConfigVariable variable);
  
  void setValueAt(IConfigTableColumn column, IConfigVariable variable);
  
  IConfigVariable getValueAt(int column);
  
  IConfigVariable getValueAt(IConfigTableColumn column);
}
