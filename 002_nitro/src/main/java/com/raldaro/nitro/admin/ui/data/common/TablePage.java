package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.nitro.service.sl.interfaces.Finder;

import java.util.ArrayList;
import java.util.List;

/**
 * This preloaded object is used to hold the data of a single page together
 * with the parameters needed to page through the whole collection.
 *
 */
public class TablePage<T> implements TableInterface {
	/**
	 * Used when no order is passed to a constructor or to setData.
	 */
	private static final Finder.SortOrder defaultOrder = Finder.SortOrder.ASC;
	/**
	 * total number of elements in the collection
	 */
	private int elementSize = 0;
	private int rows = 10; // default rows in a page
	private int currentLocation = 1; // default current location in pages
	private String sortingKey = null;
	private Finder.SortOrder sortingOrder = defaultOrder;
	/**
	 * Holds only the current page; the rest of the collection is described by elementSize and
	 * currentLocation.
	 */
	private ArrayList<T> dataArray;

	/**
	 * Constructor.
	 *
	 * @param mDataArray:
	 *            the data array that needs to be in pages
	 * @param rows:
	 *            the number of elements to be shown on a page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 * @param mOrder:
	 *            the sorting order
	 */
	public TablePage(List<T> mDataArray, int rows, int mCurrentLocation,
			int mElementSize, String mSortingKey, Finder.SortOrder mOrder) {
		dataArray = new ArrayList<T>();
		// Stored as given, with no minimum and no SHOW_ALL handling; a value of 0 makes
		// getNumPages divide by zero.
		this.rows = rows;
		setData(mDataArray, mCurrentLocation, mElementSize, mSortingKey, mOrder);
	}

	/**
	 * Constructor. This constructor sets the default SortingOrder to ASC
	 *
	 * @param mDataArray:
	 *            the data array that needs to be in pages
	 * @param rows:
	 *            the number of elements to be shown on a page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 */
	public TablePage(List<T> mDataArray, int rows, int mCurrentLocation,
			int mElementSize, String mSortingKey) {
		this(mDataArray, rows, mCurrentLocation, mElementSize, mSortingKey,
				defaultOrder);
	}



	/**
	 * Method that sets the number of elements shown on a page.
	 *
	 * @param rowNum
	 *            Specify the new number of elements show on a page.
	 * @throws Exception
	 *             when rowNum is not larger than the data on this page.
	 */
	public void setData(int rowNum) throws Exception {
		// The new size must be strictly larger than the current page's item count; an equal value
		// is rejected.
		if (rowNum > dataArray.size()) {
			rows = rowNum;
		} else {
			throw new Exception("Can not set to to this value");
		}

	}

	/**
	 * Method that sets the new data. The order will be the default ASC
	 * ascending.
	 *
	 * @param mDataArray:
	 *            the data on this page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 * @param rowNum:
	 *            the number of elements to be shown on a page
	 */
	public void setData(List<T> mDataArray, int mCurrentLocation,
			int mElementSize, String mSortingKey, int rowNum) {
		// The page size is set before delegating, and the sort order falls back to ASC.
		rows = rowNum;
		setData(mDataArray, mCurrentLocation, mElementSize, mSortingKey,
				defaultOrder);
	}

	/**
	 * Method that sets the new data.
	 *
	 * @param mDataArray:
	 *            the data on this page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 * @param mOrder:
	 *            the sorting order
	 * @param rowNum:
	 *            the number of elements to be shown on a page
	 */
	public void setData(List<T> mDataArray, int mCurrentLocation,
			int mElementSize, String mSortingKey, Finder.SortOrder mOrder,
			int rowNum) {
		rows = rowNum;
		setData(mDataArray, mCurrentLocation, mElementSize, mSortingKey, mOrder);
	}

	/**
	 * Method that sets the new data. The default sorting order will be as ASC
	 * ascending
	 *
	 * @param mDataArray:
	 *            the data on this page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 */
	public void setData(List<T> mDataArray, int mCurrentLocation,
			int mElementSize, String mSortingKey) {
		setData(mDataArray, mCurrentLocation, mElementSize, mSortingKey,
				defaultOrder);
	}

	/**
	 * Method that sets the new data.
	 *
	 * @param mDataArray:
	 *            the data on this page
	 * @param mCurrentLocation:
	 *            the current location in the collection/page
	 * @param mElementSize:
	 *            the number of element in the collection
	 * @param mSortingKey:
	 *            by default what key is this page sort by
	 * @param mOrder:
	 *            the sorting order
	 */
	public void setData(List<T> mDataArray, int mCurrentLocation,
			int mElementSize, String mSortingKey, Finder.SortOrder mOrder) {
		// The list is copied, so later changes to the caller's list do not show up here.
		dataArray.clear();
		if (mDataArray != null) {
			dataArray.addAll(mDataArray);
		}

		// Stored without a range check; the values are trusted to match the collection on the
		// server side.
		this.currentLocation = mCurrentLocation;
		this.elementSize = mElementSize;
		sortingKey = mSortingKey;
		sortingOrder = mOrder;
	}

	/**
	 * Method that returns the current data
	 *
	 * @return data array
	 */
	public ArrayList<T> getData() {
		return dataArray;
	}

	/**
	 * Get the data size on the current page
	 *
	 * @return the data size on the current page
	 */
	public int getDataSize() {
		return dataArray.size();
	}

	public int getElementNumOfCurrListBegin() {
		if (elementSize == 0) {
			return 0;
		} else {
			// Example: page 2 with 10 rows starts at element 11.
			return (currentLocation - 1) * rows + 1;
		}
	}

	public int getElementNumOfCurrListEnd() {
		if (elementSize == 0) {
			return 0;
		} else {
			// The end is taken from the page's actual item count, not from rows.
			return (currentLocation - 1) * rows + getData().size();
		}
	}

	/**
	 * Gets a page range in string format.
	 *
	 * @return page range in string format.
	 */
	public String getElementNumsOfCurrList() {
		int firstEl = getElementNumOfCurrListBegin();
		int lastEl = getElementNumOfCurrListEnd();
		if (firstEl == lastEl) {
			return String.valueOf(firstEl);
		} else {
			return String.valueOf(firstEl) + " - "
					+ String.valueOf(lastEl);
		}
	}

	public boolean getHasPrev() {
		if (currentLocation == 1) {
			return false;
		} else {
			return true;
		}
	}

	public boolean getHasNext() {
		// The count comes from elementSize and rows, not from the data held on this page.
		if (currentLocation < getNumPages()) {
			return true;
		} else {
			return false;
		}
	}

	public int getCurrentLocation() {
		return currentLocation;
	}

	public int getRowNum() {
		return rows;
	}

	/**
	 * Get number of pages of this TablePage.
	 *
	 * @return Number of pages that needs to be displayed.
	 */
	public int getNumPages() {
		// Example: 23 elements with 10 rows gives ceil(2.3) = 3 pages, and 0 elements give 0.
		int rtValue = (int) (Math.ceil((double) this.getElementSize()
				/ (double) rows));
		return rtValue;
	}

	/**
	 * Method that returns the element size.
	 *
	 * @return the size of the element
	 */
	public int getElementSize() {
		return elementSize;

	}

	/**
	 * The key that is used to order this set of data.
	 *
	 * @return sorting key
	 */
	public String getSortingKey() {
		return sortingKey;
	}

	/**
	 * The sorting order of this page
	 *
	 * @return The sorting order
	 */
	public Finder.SortOrder getSortingOrder() {
		return sortingOrder;
	}

	/**
	 * Method that returns the previous pages of a certain size.
	 *
	 * @param num:
	 *            maximum number of pages to show
	 * @return a list that contains the numbers of all pages
	 */
	public List<Integer> getPreviousList(int num) {
		List<Integer> returnList = new ArrayList<Integer>();
		if (num > 0) {
			if (currentLocation - num <= 0) {
				for (int i = 1; i < currentLocation; i++) {
					returnList.add(i);
				}
			} else {
				for (int i = currentLocation - num; i < currentLocation; i++) {
					returnList.add(i);
				}
			}
		}

		return returnList;
	}

	/**
	 * a method that returns the next 'num' pages.
	 *
	 * @param num:
	 *            maximum number of pages to show
	 * @return a list that contains the next number of pages.
	 */
	public List<Integer> getNextList(int num) {
		List<Integer> returnList = new ArrayList<Integer>();

		if (num > 0 && currentLocation < getNumPages()) {
			// Cut at the last page. Example: 3 pages, location 2, num 5 gives [3].
			if (currentLocation + num >= getNumPages()) {
				for (int i = currentLocation + 1; i <= getNumPages(); i++) {
					returnList.add(i);
				}
			} else {
				for (int i = currentLocation + 1; i <= currentLocation + num; i++) {
					returnList.add(i);
				}
			}
		}

		return returnList;
	}
}
