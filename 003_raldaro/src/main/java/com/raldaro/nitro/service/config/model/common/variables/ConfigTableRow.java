package com.raldaro.nitro.service.config.model.common.variables;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The row of <code>ConfigTable</code>
 */

public class ConfigTableRow implements Iterable<ConfigTableCell>
{

    /**
     * The implementation of <code>Iterator&lt;ConfigTableCell&gt;</code>
     * interface which allows iterate through all <code>ConfigTableCell</code>
     */
    private class RowIterator implements Iterator<ConfigTableCell>
    {

        /**
         * Walks the table's current columns, so cells come out in column order and only for
         * columns that exist.
         */
        private Iterator<ConfigTableColumn> mColumnIterator;

        protected RowIterator()
        {
            mColumnIterator = getConfigTable().getColumns().iterator();
        }

        public boolean hasNext()
        {
            return mColumnIterator.hasNext();
        }

        public ConfigTableCell next()
        {
            // Creates a cell on demand for columns this row has not yet touched.
            return ConfigTableRow.this.getCellForColumn(mColumnIterator.next());
        }

        public void remove() throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Cells are created lazily, so the map may hold fewer entries than the table has columns.
     */
    private HashMap<ConfigTableColumn, ConfigTableCell>	mRowSet	= new HashMap<ConfigTableColumn, ConfigTableCell>(4);

    private ConfigTable									mConfigTable;

    /**
     * Creates a row for table
     * 
     * @param configTable
     *            <code>ConfigTable</code> into which row is included
     */
    protected ConfigTableRow(ConfigTable configTable)
    {
        mConfigTable = configTable;
    }

    /**
     * Creates <code>Iterator</code> for row
     */
    public Iterator<ConfigTableCell> iterator()
    {
        return new RowIterator();
    }

    public ConfigTableCell getCellAtIndex(int index)
    {
        // index follows the table's column list; an out-of-range index throws
        // IndexOutOfBoundsException.
        return getCellForColumn(getConfigTable().getColumns().get(index));
    }

    /**
     * Returns cell for certain column. If no such cell created it will be
     * created
     * 
     * @param column
     *            - <code>ConfigTableColumn</code>
     * @return <code>ConfigTableCell</code>
     */
    public ConfigTableCell getCellForColumn(ConfigTableColumn column)
    {
        if (column == null)
        {
            return null;
        }
        // Rebuilds the map if it is null, so lookups never fail on a missing map.
        if (mRowSet == null)
        {
            mRowSet = new HashMap<ConfigTableColumn, ConfigTableCell>(4);
        }
        ConfigTableCell cell = mRowSet.get(column);
        // Every lookup of a valid column yields the same cell afterwards, so repeated calls share
        // state.
        if (cell == null)
        {// if no cells created for the column set new cell
            cell = new ConfigTableCell(column);
            mRowSet.put(column, cell);
        }
        return cell;
    }

    /**
     * Returns the <code>ConfigTable</code> this row belongs to
     * @return <code>ConfigTable</code>
     */
    protected ConfigTable getConfigTable()
    {
        return mConfigTable;
    }

    /**
     * Returns the cells of this row
     * @return hash map of cells keyed by column
     */
    protected HashMap<ConfigTableColumn, ConfigTableCell> getRowSet()
    {
        return mRowSet;
    }

}
