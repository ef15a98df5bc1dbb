package com.raldaro.nitro.admin.ui.data.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class makes alterations to a table of data possible. It can be sorted,
 * put in pages, and viewed.
 *
 */
public class TableList<T> implements TableInterface {
	/**
	 * Page size meaning every element goes on one single page.
	 */
	public static final int SHOW_ALL = -1;
	/**
	 * total number of elements in the list
	 */
	private int elementSize = 0;
	/**
	 * Any value below 10 other than SHOW_ALL is raised to 10 by setRowNum.
	 */
	private int rows = 10; // default rows in a page
	/**
	 * Page numbers are 1-based; index 0 in dataArray is page 1.
	 */
	private int currentLocation = 1; // default current location in pages
	private List<T> originalData; // original Data

	/**
	 * One inner list per page, each holding at most rows elements, except under SHOW_ALL.
	 */
	private ArrayList<ArrayList<T>> dataArray;
	
	/**
	 * A list to store the first element of each page so we can do quick getFirstData(int) calls.
	 */
	private ArrayList<T> firstElementOfDataArray = new ArrayList<T>(); 

	/**
	 * Raw comparator; when set, sort() keeps elements it reports as equal in their incoming order.
	 */
	private Comparator lastComparator; //record last comparator 
	/**
	 * Returned by getData when the current page does not exist, so callers never get null.
	 */
	private ArrayList<T> emptyList = new ArrayList<T>();

	/**
	 * Constructor.
	 *
	 * @param rows:
	 *            the number of entries to be shown on a page
	 */
	public TableList(List<T> mDataArray, int rows) {
		// A null comparator keeps the incoming order of the data.
		this(mDataArray, rows, null);
	}

	/**
	 * Constructor.
	 *
	 * @param mDataArray:
	 *            the data array that needs to be in pages
	 * @param rowNum:
	 *            the number of elements to be shown on a page
	 * @param c:
	 *            the comparator to be used on the data array
	 */
	public TableList(List<T> mDataArray, int rowNum, Comparator c) {
		lastComparator = c;
		dataArray = new ArrayList<ArrayList<T>>();
		// Runs before setData, so the first split already uses the new page size; originalData is
		// still null here, so the split inside setRowNum is empty.
		setRowNum(rowNum);
		setData(mDataArray);
	}

	/**
	 * Method that sets the row number.
	 *
	 * @param rowNum:
	 *            the number of entries to be shown on a page
	 *
	 */
	public void setRowNum(int rowNum) {
		// Skipped when the value is unchanged, which avoids a resort and a reset to page 1.
		if (rowNum != rows) {

			// Examples: 25 stays 25, -1 stays SHOW_ALL, 3 or 0 or -5 becomes 10.
			rows = rowNum >= 10 ? rowNum : rowNum == SHOW_ALL ? SHOW_ALL : 10;

			// Repaginates the stored data with the new size; this also sends the view back to page
			// 1.
			setData(originalData);
		}
	}

	/**
	 * Method that returns the row number.
	 *
	 * @return rows: the number of rows to show on a page
	 *
	 */
	public int getRowNum() {
		return rows;
	}

	/**
	 * Method that sets the new data.
	 *
	 * @param mDataArray:
	 *            the data array that needs to be split into pages
	 */
	public void setData(List<T> mDataArray) {
		dataArray.clear();
		firstElementOfDataArray.clear();
		// Every rebuild returns to the first page, including a comparator change or a page size
		// change.
		currentLocation = 1;
		// With null input the pages stay empty, and elementSize and originalData keep their old
		// values.
		if (mDataArray != null) {
			// sort with the current comparator, if any
			mDataArray = sort(mDataArray);
			elementSize = mDataArray.size();
			ArrayList<T> tmp = null;

			// Under SHOW_ALL, an empty list still yields one page that holds nothing.
			if (rows == SHOW_ALL) {
				dataArray.add(new ArrayList<T>(mDataArray));
				if (mDataArray.size() > 0)
					firstElementOfDataArray.add( mDataArray.get(0));
			} else {
				for (int i = 0; i < elementSize; i++) {
					// The first element of a page starts a new list and is recorded for
					// getFirstData.
					if (i % rows == 0) {
						tmp = new ArrayList<T>();
						firstElementOfDataArray.add( mDataArray.get(i));
					}

					tmp.add(mDataArray.get(i));

					// A page is closed when it is full or when the last element is reached.
					// Example: 23 elements with rows 10 give pages of 10, 10 and 3.
					if (i % rows == rows - 1 || i == elementSize - 1) {
						dataArray.add(tmp);
					}
				}
			}

			// The sorted copy is stored, so a later rebuild sorts data that is already in order.
			originalData = mDataArray;
		}
	}
	
	/**
	 * Size of the current page, or 0 when that page does not exist.
	 */
	public int getDataSize() {
		int mSize = 0;
		if (dataArray.size() > currentLocation - 1) {
			ArrayList<T> mArray = dataArray.get(currentLocation - 1);

			if (mArray != null) {
				mSize = mArray.size();
			}
		}
		
		return mSize;
	}

	/**
	 * Sorts the list with the last comparator, if one is set. Elements that are
	 * equal according to the comparator are all kept.
	 *
	 * @param org
	 *            the list to sort
	 * @return the sorted list, or org itself if there is no comparator
	 */
    private List<T> sort(List<T> org) 
    {
        if (lastComparator != null)
        {
            // A stable sort of a copy keeps every element, comparator-equal ones in their incoming
            // order, and leaves org unchanged.
            List<T> sorted = new ArrayList<T>(org);
            Collections.sort(sorted, lastComparator);
            return sorted;
        }
        else
        {
            return org;
        }
    }
    
    /**
     * Set the comparator within this <code>TableList</code> object
     * @param cp
     */
    public void setComparator(Comparator cp)
    {
        this.lastComparator = cp;
        this.setData(originalData);
    }

    /**
     * Resort data using the last comparator
     */
    public void sort()
    {
        // Rebuilds from the stored data; this also resets to page 1.
        this.setData(this.originalData);
    }

	/**
	 * Return last comparator used to sort data
	 * @return the last comparator
	 */
	public Comparator getComparator(){
	    return this.lastComparator;
	}
	/**
	 * Gets the first element of the given page index.
	 *
	 * @return the first element, or null if there is no such page
	 */
	public T getFirstData(int targetLocation) {
		// targetLocation is 0-based here, unlike currentLocation.
		if (firstElementOfDataArray.size() <= targetLocation) return null;
		else
			return firstElementOfDataArray.get(targetLocation);
	}

	/**
	 * Method that returns the current data
	 *
	 * @return data array
	 */
	public ArrayList<T> getData() {
		
		// currentLocation 0, which goLocation accepts, makes this throw on get(-1).
		if (dataArray.size() < this.currentLocation) return emptyList;
		else return dataArray.get(currentLocation - 1);
	}

	/**
	 * Method that goes to the next page if possible.
	 *
	 */
	public void goNext() {
		if (getHasNext()) {
			currentLocation++;
		}
	}

	/**
	 * Method that goes to the previous page if possible.
	 *
	 */
	public void goPrev() {
		if (getHasPrev()) {
			currentLocation--;
		}
	}

	/**
	 * Method that goes to the last page.
	 *
	 */
	public void goEnd() {
		// With no pages this sets the location to 1.
		currentLocation = Math.max(1, dataArray.size());
	}

	/**
	 * Method that checks if there is a previous page.
	 *
	 * @return true if there is a previous page, otherwise false
	 */
	public boolean getHasPrev() {
		if (currentLocation == 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Method that checks to see if there is a next page.
	 * @return true if there is, otherwise, false
	 */
	public boolean getHasNext() {
		if (currentLocation < dataArray.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method that returns the current location
	 *
	 * @return the current page
	 */
	public int getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Method that goes to a certain page.
	 *
	 * @param index
	 */
	public void goLocation(int index) {
		// Accepts 0 and any value up to the page count; values out of range are ignored without
		// any notice.
		if (index <= dataArray.size() && index >= 0) {
			currentLocation = index;
		}
	}

	/**
	 * Method that gets the beginning of the displayed list.
	 *
	 * @return element number of the current list, beginning at 1.
	 */
	public int getElementNumOfCurrListBegin() {
		if (elementSize == 0) {
			return 0;
		} else if (rows == SHOW_ALL) {
			return 1;
		} else {
			// Example: page 3 with 10 rows starts at element 21.
			return (currentLocation - 1) * rows + 1;
		}
	}

	/**
	 * Method that gets the end of the displayed list.
	 *
	 * @return element number of the current list, beginning at 1.
	 */
	public int getElementNumOfCurrListEnd() {
		if (elementSize == 0) {
			return 0;
		} else if (rows == SHOW_ALL) {
			return getData().size();
		} else {
			// Example: a last page 3 holding 3 elements with 10 rows ends at 23.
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
		// A single element, or an empty list shown as 0, prints one number and not a range.
		if (firstEl == lastEl) {
			return String.valueOf(firstEl);
		} else {
			return String.valueOf(firstEl) + " - "
					+ String.valueOf(lastEl);
		}
	}

	/**
	 * Method that returns the previous pages of a certain size.
	 *
	 * @param num:
	 *            the maximum num of pages that need to be shown before the
	 *            currentLocation
	 * @return previous page's locations.
	 */
	public List<Integer> getPreviousList(int num) {
		List<Integer> returnList = new ArrayList<Integer>();
		if (num > 0) {
			// Near the start, the list is cut at page 1. Example: location 2 with num 5 gives [1].
			if (currentLocation - num <= 0) {
				for (int i = 1; i < currentLocation; i++) {
					returnList.add(i);
				}
			} else {
				// Example: location 8 with num 3 gives [5, 6, 7].
				for (int i = currentLocation - num; i < currentLocation; i++) {
					returnList.add(i);
				}
			}
		}

		return returnList;
	}

	/**
	 * Method that returns the next pages of a certain size.
	 *
	 * @param num:
	 *            the maximum num of pages that need to be shown after the
	 *            currentLocation
	 * @return next page number.
	 */
	public List<Integer> getNextList(int num) {
		List<Integer> returnList = new ArrayList<Integer>();

		if (num > 0 && currentLocation < dataArray.size()) {
			// Near the end, the list is cut at the last page. Example: 5 pages, location 4, num 3
			// gives [5].
			if (currentLocation + num >= dataArray.size()) {
				for (int i = currentLocation + 1; i <= dataArray.size(); i++) {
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

	/**
	 * Gets the total number of elements in the list.
	 *
	 * @return the size of the element
	 */
	public int getElementSize() {
		return elementSize;

	}

	/**
	 * @return Number of pages that needs to be displayed.
	 */
	public int getTotalNumPages() {
		return dataArray.size();
	}

	/**
	 * Original Data in this page
	 *
	 * @return original data
	 */
	public List<T> getOriginalData() {
		return originalData;
	}
	
	
	/**
	 * Use the passed in search algorithm to locate <code>key</code> among the pages.
	 * @param searcher
	 * @param key
	 * @return the result of the search algorithm
	 */
	public int[] findItemInPage(TableListSearch searcher, String key)
	{
		// The searcher gets the live page lists; the meaning of the returned array belongs to the
		// searcher.
		return searcher.findPage(dataArray, key);
	}
}
