package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Secondary adapter ASP instances are stored as part of an adapter ASP list. An incident management config
 * part are an example.
 *
 */
public interface ISecondaryAsp extends IPersistableConfigModel, IAspStructMetadata {

	/**
	 * Retrieves list of secondary ASP rows
	 * 
	 * @return	rows as iterable
	 */
    Iterable<IAspStruct> getRows();

    /**
     * Returns list row for the specified index. List rows are 0-based.
     *
     * @param rowNumber
     * @return requested row data
     * @throws IndexOutOfBoundsException if rowNumber is negative or >= size().
     */
    IAspStruct getRow(int rowNumber) throws IndexOutOfBoundsException;

    /**
     * The number of ASP's rows.
     * @return	length of row list
     */
    int size();

    /**
     * Removes list row for the specified index, all row's above the specified index are moved down.
     *
     * @param rowNumber to be removed
     * @throws IndexOutOfBoundsException if rowNumber is negative or >= size().
     */
    IAspStruct removeRow(int rowNumber) throws IndexOutOfBoundsException;

    /**
     * Removes list row for the row, all row's above the corresponding index are moved down.
     *
     * @param row to be removed
     * @throws InvalidSecondaryAspRowException if this object does not have a row with matching row id.
     */
    IAspStruct removeRow(IAspStruct row) throws InvalidSecondaryAspRowException;

    /**
     * Prepares empty row that can be added to specific ASP. The latter can be then used as let's say a row marker used
     * in {@link #removeRow(com.raldaro.nitro.service.sl.interfaces.config.IAspStruct)}. Note this method does not add row,
     * it just populates empty one.
     * 
     * @return empty not yet added row.
     */
    IAspStruct prepareEmptyRow();

    /**
     * Adds row at the end.
     * @param rowData to be added
     * @return index of added row.
     * @throws InvalidSecondaryAspRowException if not created with <code>prepareEmptyRow</code> or already added row is provided
     */
    int appendRow(IAspStruct rowData) throws InvalidSecondaryAspRowException;

    /**
     * Inserts row at given index and moves down all row's above.
     * @param rowNumber to be inserted row
     * @param rowData row's data to insert
     *
     * @return dummy value (for consistency with other overloads)
     *
     * @throws IndexOutOfBoundsException if rowNumber is negative or >= size().
     * @throws InvalidSecondaryAspRowException if not created with <code>prepareEmptyRow</code> or already added row is provided
     */
    int insertRow(int rowNumber, IAspStruct rowData) throws InvalidSecondaryAspRowException, IndexOutOfBoundsException;
}
