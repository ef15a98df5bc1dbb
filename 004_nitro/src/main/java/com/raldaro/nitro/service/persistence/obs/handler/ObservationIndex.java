package com.raldaro.nitro.service.persistence.obs.handler;

/**
 * Identifies an observation by its row and column in a table; ordering and
 * equality depend on the row and column only.
 */
public class ObservationIndex implements Comparable<ObservationIndex>
{

	/**
	 * The primary key for the table.
	 */
	private int mId;

	/**
	 * The modeled type ID which the property is associated with.
	 */
	private long mTypeId;

	/**
	 * The property ID of the model field or event which this
	 * index is associated with.
	 */
	private long mPropertyId;

	/**
	 * The row of the table which the data is related to.
	 */
	private int mRow;

	/**
	 * The column of the table which the data is related to.
	 */
	private int mColumn;

	/**
	 * No-argument constructor.
	 */
	private ObservationIndex()
	{
	}
	
	/**
	 * Creates an observation index for the given row and col index.
	 * 
	 * @param row The row number in the table.
	 * @param col The col number in the table.
	 */
	ObservationIndex(int row, int col)
	{		
		mRow = row;
		mColumn = col;
	}
	
	/**
	 * @return The primary key for the table.
	 */
	protected int getId()
	{
	    return mId;
	}
	
	/**
	 * @return The type of the object that the index handles.
	 */
	public long getTypeId()
	{
		return mTypeId;
	}

	public void setTypeId(long typeId)
	{
		mTypeId = typeId;
	}
	
	/**
	 * @return The model property to which this index applies.
	 */
	public long getPropertyId()
	{
		return mPropertyId;
	}
	
	public void setPropertyId(long propertyId)
	{
		mPropertyId = propertyId;
	}
	
	/**
	 * @return The row of the table.
	 */
	public int getRow()
	{
		return mRow;
	}
	
	/**
	 * @return The column of the table.
	 */
	public int getColumn()
	{
		return mColumn;
	}

	public int compareTo(ObservationIndex o)
	{
		// Subtraction can overflow only for extreme row or column values, which would reverse the
		// order.
		int delta = getRow() - o.getRow();
		if (delta == 0)
			delta = getColumn() - o.getColumn();

		return delta;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Like equals, the hash uses only the row and column, so indexes differing only in id,
		// type or property are treated as equal.
		result = prime * result + mColumn;
		result = prime * result + mRow;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ObservationIndex other = (ObservationIndex) obj;
		if (mColumn != other.mColumn)
			return false;
		if (mRow != other.mRow)
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "ObservationIndex: id=" + mId +
			"; type=" + mTypeId +
			"; property=" + mPropertyId +
			"; row=" + mRow +
			"; column=" + mColumn;
	}
}
