/*
 * Holds one table row as a map from column to cell, creating each cell the first time its column
 * is asked for. Columns come from the owning ConfigTable, so the iterator and index lookup follow
 * that table's column list, while the map holds only the cells reached so far.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import java.util.HashMap;
import java.util.Iterator;

public class ConfigTableRow {

    /**
     * Keyed by the column object; ConfigTableColumn keeps Object's equals and hashCode, so two
     * distinct columns with the same name get separate cells.
     */
    private HashMap<ConfigTableColumn, ConfigTableCell> mRowSet;
    private ConfigTable                                 mConfigTable;

    /**
     * Walks the table's columns in order and yields a cell for each, creating missing cells along
     * the way; remove is refused.
     */
    private class RowIterator implements Iterator<ConfigTableCell> {

        private Iterator<ConfigTableColumn>         mColumnIterator;

        protected RowIterator()
        {
            mColumnIterator =
                ConfigTableRow.this.getConfigTable().getColumns().iterator();
        }

        public boolean hasNext()
        {
            return mColumnIterator.hasNext();
        }

        public ConfigTableCell next()
        {
            return ConfigTableRow.this.getCellForColumn(mColumnIterator.next());
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

    protected ConfigTableRow(ConfigTable configTable)
    {
        mRowSet = new HashMap<ConfigTableColumn, ConfigTableCell>(4);
        mConfigTable = configTable;
    }

    public Iterator<ConfigTableCell> iterator()
    {
        return new RowIterator();
    }

    public ConfigTableCell getCellAtIndex(int index)
    {
        return getCellForColumn(getConfigTable().getColumns().get(index));
    }

    /**
     * A null column yields null; otherwise an absent cell is made, stored and returned, so
     * repeated calls give back the same cell.
     */
    public ConfigTableCell getCellForColumn(ConfigTableColumn column)
    {
        if (column == null)
            return null;
        if (mRowSet == null)
            mRowSet = new HashMap<ConfigTableColumn, ConfigTableCell>(4);
        ConfigTableCell cell          = mRowSet.get(column);
        if (cell == null)
        {
            cell  = new ConfigTableCell(column);
            mRowSet.put(column, cell);
        }
        return cell;
    }

    protected ConfigTable getConfigTable()
    {
        return mConfigTable;
    }

    /**
     * Contains only the cells created so far, not one for every column.
     */
    protected HashMap<ConfigTableColumn, ConfigTableCell> getRowSet()
    {
        return mRowSet;
    }

}
