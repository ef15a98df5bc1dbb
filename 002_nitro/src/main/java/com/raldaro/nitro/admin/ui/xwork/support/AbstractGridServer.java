package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.util.CollectionFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Every public method that reads or changes mSelection, mVisibleRows or the filters is
 * synchronized on this instance, except getSelectionReport, defaultClearFilters, deleteRows'
 * callers and the helpers.
 */
@FindbugsSuppressWarnings(value = {"IS2_INCONSISTENT_SYNC"})
public abstract class AbstractGridServer {
    public abstract String invalidate( Integer pruneDB );

    public abstract String invalidateAll();

    /**
     * @return the date shown as the grid's timestamp.
     */
    public abstract Date getDateTimeStampString();

    /**
     * Clears the selection.
     *
     * @return the selection report
     */
    public final synchronized String clearSelection() {
        mSelection = CollectionFactory.getSet();
        return getSelectionReport();
    }

    /**
     * Selects all visible rows.
     *
     * @return the selection report
     */
    public final synchronized String selectAll() {
        mSelection = CollectionFactory.getSet();
        for ( GridServerRow aMVisibleRows : mVisibleRows ) {
            if ( aMVisibleRows.getIsSelectable() ) {
                mSelection.add(aMVisibleRows.getDataRow().getId());
            }
        }
        return getSelectionReport();
    }

    /**
     * Clears the selection, then selects or deselects the given range of rows.
     */
    public final synchronized String selectOnlyRows( Integer coordinate, Integer rows, Boolean includes ) {
        mSelection = CollectionFactory.getSet();
        return selectRows(coordinate, rows, includes);
    }

    /**
     * Selects or deselects the given range of rows.
     *
     * @return the selection report
     */
    public final synchronized String selectRows( Integer coordinate, Integer rows, Boolean includes ) {
        // A negative start or a count past the end is tolerated, because indexes outside the
        // visible rows are skipped. For example, coordinate -2 with rows 5 touches only 0..2.
        int last = coordinate.intValue() + rows.intValue();
        for ( int index = coordinate.intValue(); index < last; index++ ) {
            if ( 0 <= index && index < mVisibleRows.size() ) {
                GridServerRow rowRef = mVisibleRows.get(index);
                // A non-selectable row, or includes false, removes the row's ID, so a deselect
                // range also clears unselectable rows.
                if ( rowRef.getIsSelectable() && includes.booleanValue() ) {
                    mSelection.add(rowRef.getDataRow().getId());
                } else {
                    mSelection.remove(rowRef.getDataRow().getId());
                }
            }
        }

        return getSelectionReport();
    }

    /**
     * Toggles the selection of a selectable row.
     *
     * @return the selection report
     */
    public final synchronized String toggleRowSelection( Integer row ) {
        if ( 0 <= row.intValue() && row.intValue() < mVisibleRows.size() ) {
            GridServerRow rowRef = mVisibleRows.get(row.intValue());
            if ( rowRef.getIsSelectable() ) {
                String rowId = rowRef.getDataRow().getId();
                if ( mSelection.contains(rowId) ) {
                    mSelection.remove(rowId);
                } else {
                    mSelection.add(rowId);
                }
            }
        }

        return getSelectionReport();
    }

    /**
     * @return the number of visible rows, "0" on error
     */
    public final synchronized String getRowCount() {
        try {
            // Regenerating first makes the count reflect any pending filter or sort change marked
            // by mDirty.
            regenerate();
            return "" + mVisibleRows.size();
        } catch ( Throwable t ) {
            CAT.errorUnexpected(t.toString(), t);
            return "0";
        }
    }

    public final synchronized String getSelection() {
        JSONObject sel = new JSONObject();
        try {
            regenerate();
            for ( int i = 0; i < mVisibleRows.size(); ++i ) {
                if ( mSelection.contains(mVisibleRows.get(i).getDataRow().getId()) ) {
                    // Keys are "Row <index>" for selected visible rows only; an error leaves the
                    // object partly filled rather than failing.
                    sel.put("Row " + i, true);
                }
            }
        } catch ( Throwable t ) {
            CAT.errorUnexpected(t.toString(), t);
        }
        return sel.toString();
    }

    /**
     * @param start rows start index
     * @param len   how many rows to return
     */
    public final synchronized String getRowsJSON( Integer start, Integer len, Integer requestId, HttpServletRequest request ) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requestId", requestId);

        JSONArray rows = new JSONArray();

        try {
            regenerate();
            jsonObject.put("rowCount", mVisibleRows.size());
            jsonObject.put("dateTimeStamp", getDateTimeStamp(request));

            // The end is computed in long so that start + len cannot overflow int. For example,
            // start 10 and len Integer.MAX_VALUE is clamped to the row count.
            int first = Math.max(start.intValue(), 0);
            long requestedEnd = (long) start.intValue() + len.intValue();
            int end = (int) Math.min(requestedEnd, (long) mVisibleRows.size());
            for ( int index = first; index < end; ++index ) {
                JSONArray row = new JSONArray();
                row.add(index);
                row.add(getRowJSON(index));
                rows.add(row);
            }

            // If regeneration throws, "rows" is never added, and the client receives only
            // requestId and whatever was set before the failure.
            jsonObject.accumulate("rows", rows);
        } catch ( Throwable t ) {
            CAT.errorUnexpected(t.toString(), t);
        }

        return jsonObject.toString();
    }

    /**
     * @return a JSON array of column filter strings. "" for no filter.
     */
    public final synchronized String getFilterStringsJSON() {
        JSONArray names = new JSONArray();

        // The array is dense from column 0 to the highest filtered column, with "" in the gaps.
        // For example, filters {2:"a"} give ["","",""a""].
        int maxKey = -1;
        for ( Integer key : mColumnFilters.keySet() ) {
            if ( key.intValue() > maxKey ) {
                maxKey = key.intValue();
            }
        }
        for ( int i = 0; i <= maxKey; i++ ) {
            String value = mColumnFilters.get(Integer.valueOf(i));
            names.add((value != null) ? value : "");
        }

        return names.toString();
    }

    /**
     * Applies the suggested filters for columns that have no filter yet.
     *
     * @return the column filter strings as JSON
     */
    public synchronized String suggestFilterStrings( List<List<String>> suggestionArray ) {
        CAT.debug("Received " + suggestionArray.size() + " filter values!");
        for ( List<String> suggestionList : suggestionArray ) {
            // Each entry must hold at least a column index string and a value. A non-numeric index
            // throws NumberFormatException, which leaves the earlier suggestions already applied.
            Integer key = Integer.parseInt(suggestionList.get(0));
            String value = suggestionList.get(1);

            // Suggestions never overwrite a filter the user already set.
            if ( !mColumnFilters.containsKey(key) ) {
                mColumnFilters.put(key, value);
                CAT.debug("Entered value " + value + " for key " + key);
                mDirty = true;
                mFilterExisting = false;
            }
        }

        return getFilterStringsJSON();
    }

    /**
     * Applies the suggested sort if no sort column is set yet.
     *
     * @return the current sort column and direction as JSON
     */
    public synchronized String suggestColumnSort( Integer column, Boolean ascending ) {
        // A negative sort column means none is chosen yet, so a suggestion is only applied once.
        if ( mSortColumn.intValue() < 0 ) {
            sortBy(column, ascending);
        }

        JSONObject jObject = new JSONObject();
        jObject.put("column", mSortColumn);
        jObject.put("ascending", mAscending);

        return jObject.toString();
    }

    /**
     * Sort server row list by this criteria
     */
    public synchronized void sortBy( Integer column, boolean ascending ) {
        // mDirty is only raised on a real change, so repeating the same sort does not force a
        // rebuild.
        if ( column.intValue() != mSortColumn.intValue() ) {
            mSortColumn = column;
            mDirty = true;
        }

        if ( ascending != mAscending ) {
            mAscending = ascending;
            mDirty = true;
        }
    }

    /**
     * Clear column filters; subclasses may override.
     */
    public void defaultClearFilters() {
        clearFilters();
    }

    /**
     * Clear column filters.
     */
    public final synchronized void clearFilters() {
        if ( mColumnFilters.size() > 0 ) {
            mColumnFilters.clear();
            mDirty = true;
        }
    }

    /**
     * Filter column by this criteria
     */
    public final synchronized void filterBy( Integer column, String value ) {
        boolean allowed = false;

        mFilterExisting = false;

        // Setting the same value again is a no-op and keeps the selection.
        if ( mColumnFilters.containsKey(column) ) {
            if ( !mColumnFilters.get(column).equals(value) ) {
                // The new string refines the previous filter
                if ( !mDirty && value.startsWith(mColumnFilters.get(column)) ) {
                    mFilterExisting = true;
                }

                allowed = true;
            }
        } else {
            allowed = true;
        }

        if ( allowed ) {
            mColumnFilters.put(column, value);
            // Any filter change clears the selection, so hidden rows cannot stay selected.
            mSelection = CollectionFactory.getSet();
            mDirty = true;
        }
    }

    /**
     * @return "&lt;success&gt;"
     */
    public synchronized String controlSelectedRows( String command ) {
        return "<success>";
    }

    public static final Object getContextBean( String name ) {
        WebContext context = WebContextFactory.get();
        ServletContext servletContext = context.getServletContext();
        WebApplicationContext appContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        return appContext.getBean(name);
    }

    /**
     * Return the timestamp that is displayed in the "as of dateTimeString" on grids '
     */
    public final synchronized String getDateTimeStamp( HttpServletRequest request ) {

        String retval = null;

        try {
            Locale locale = request.getLocale();
            // The format comes from the request's locale. Any lookup or format failure, including
            // a null timestamp, yields "".
            ResourceBundle rb = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.CommonLabels", locale);
            String timeStampFormat = rb.getString("home.timestampFormat");
            SimpleDateFormat sdf = new SimpleDateFormat(timeStampFormat);
            retval = sdf.format(getDateTimeStampString());
        } catch ( Exception ex ) {
            CAT.errorUnexpected("exception in getDateTimeStamp ()", ex);
        }

        if ( retval == null ) {
            retval = "";
        }

        return retval;
    }

    /**
     * @return the JSON of the visible row at the given index
     */
    public final synchronized String getRow( Integer index ) {
        // Unlike getRowJSON, this does not bounds-check: an index outside the visible rows throws.
        GridServerRow mRow = mVisibleRows.get(index);
        return mRow.getJSON().toString();
    }

    // Rows are deleted in visible order, and the list is replaced only after the loop finishes. If
    // a deletion throws, mVisibleRows is left unchanged even though earlier rows may already be
    // deleted.
    public synchronized String deleteRows() {
        try {
            List<GridServerRow> newVisibleRows = new ArrayList<GridServerRow>(3);

            for ( GridServerRow row : mVisibleRows ) {
                if ( mSelection.contains(row.getDataRow().getId()) ) {
                    deleteRow(row.getDataRow());
                } else {
                    newVisibleRows.add(row);
                }
            }

            mVisibleRows = newVisibleRows;

            return "success";
        } catch ( Throwable t ) {
            CAT.errorUnexpected("Error: " + t, t);
            return "fail";
        }
    }

    /**
     * @return selection report as JSON.
     */
    public String getSelectionReport() {
        JSONObject jsonObject = new JSONObject();
        int totalRowsSelected = 0;
        GridDataRow singleRow = null;

        try {
            // This method is not synchronized, but it calls getSelectedRows, which is.
            regenerate();

            String[] buttonFlagNames = getButtonFlagNames();
            Map<String, Boolean> buttonFlags = new HashMap<String, Boolean>(4);
            Map<String, Boolean> allSelectedFlags = new HashMap<String, Boolean>(4);

            for ( String flagName : buttonFlagNames ) {
                // Each "show" flag starts false and is ORed across the selection; each
                // "allSelectedOf" flag starts true and is ANDed. With no selection, the result is
                // show=false and allSelected=true.
                buttonFlags.put(flagName, Boolean.valueOf(false));
                allSelectedFlags.put(flagName, Boolean.valueOf(true));
            }

            JSONArray perRowData = new JSONArray();
            String[] perRowDataNames = getPerRowDataNames();

            for ( GridServerRow row : getSelectedRows() ) {
                ++totalRowsSelected;
                GridDataRow gridRow = row.getDataRow();
                singleRow = gridRow;

                for ( String flagName : buttonFlagNames ) {
                    boolean flag = flagForRow(flagName, row);
                    buttonFlags.put(flagName, Boolean.valueOf(buttonFlags.get(flagName).booleanValue() || flag));
                    allSelectedFlags.put(flagName, Boolean.valueOf(allSelectedFlags.get(flagName).booleanValue() && flag));
                }

                if ( perRowDataNames.length > 0 ) {
                    JSONObject rowData = new JSONObject();
                    for ( String name : perRowDataNames ) {
                        Object datum = datumForRow(name, row);
                        rowData.put(name, datum);
                    }
                    for ( String flagName : buttonFlagNames ) {
                        // The flag is evaluated again per row here, so the reflective call runs
                        // twice for every row that has per-row data.
                        boolean flag = flagForRow(flagName, row);
                        rowData.put(flagName, Boolean.valueOf(flag));
                    }
                    perRowData.add(rowData);
                }
            }

            for ( String flagName : buttonFlagNames ) {
                addButtonFlag(jsonObject, flagName, buttonFlags.get(flagName).booleanValue(), allSelectedFlags.get(flagName)
                                .booleanValue());
            }
            if ( perRowDataNames.length > 0 ) {
                jsonObject.put("perRowData", perRowData);
            }
        } catch ( NoSuchMethodException ex ) {
            // Thrown by the reflective flag and datum lookups
            CAT.errorUnexpected("Error: " + ex, ex);
        } catch ( IllegalAccessException ex ) {
            // Thrown by the reflective flag and datum lookups
            CAT.errorUnexpected("Error: " + ex, ex);
        } catch ( InvocationTargetException ex ) {
            // Thrown by the reflective flag and datum lookups
            CAT.errorUnexpected("Error: " + ex, ex);
        }

        jsonObject.put("totalRowsSelected", totalRowsSelected);
        // The count and last row are filled in even when a reflective lookup failed part way.
        fillSelectionReportFields(jsonObject, totalRowsSelected, singleRow);
        return jsonObject.toString();
    }

    protected final void addButtonFlag( JSONObject jsonObject, String flagName, boolean value1, boolean value2 ) {
        // accumulate turns a repeated key into an array, so a repeated flag name would not
        // overwrite the earlier value.
        jsonObject.accumulate("show" + flagName, value1);
        jsonObject.accumulate("allSelectedOf" + flagName, value2);
    }

    /**
     * You should really override this method.
     *
     * @see AbstractGridServer#compareRows (GridServerRow, GridServerRow)
     */
    protected int compareRows( GridServerRow row0, GridServerRow row1 ) {
        return 0;
    }

    /**
     * You MUST override this method.
     */
    protected abstract int compareRows( GridDataRow row0, GridDataRow row1 );

    /**
     * @return true if the row passes the filter else false
     */
    protected abstract boolean filterPasses( GridDataRow row );

    /**
     * You must override this method. Rebuilds the visible rows as needed.
     */
    protected abstract void regenerate();

    protected final ServletContext getServletContext() {
        WebContext webContext = WebContextFactory.get();
        return webContext.getServletContext();
    }

    protected Class<? extends GridDataRow> getRowClass() {
        return GridDataRow.class;
    }

    protected Class<? extends GridServerRow> getServerRowClass() {
        return GridServerRow.class;
    }

    /**
     * Override this for when you have custom button flags. Matching methods for these must be
     * present in the server row class or the row class. Maps to methods "can"+returnvalue-- e.g.,
     * "canDelete" would return the "showDelete" button
     */
    protected String[] getButtonFlagNames() {
        return new String[0];
    }

    /**
     * Override this for when you have special data in each row List of strings-- e.g, if
     * getDisplayName () returns customerlabel, include "DisplayName" in the list and customerlabel
     * will be sent to you in JSON.
     */
    protected String[] getPerRowDataNames() {
        return new String[0];
    }

    /**
     * Fill any other fields, like singlefooFlag and multiSelectFooFlag. The following is already
     * in place.
     * <ul>
     * <li>totalRowsSelected
     * </ul>
     *
     * @param jSelectReport  -the JSON object to add them to
     * @param rowsSelected   -number of rows selected
     * @param selectedRow    -the last selected row, or null if none
     */
    protected void fillSelectionReportFields( JSONObject jSelectReport, int rowsSelected, GridDataRow selectedRow ) {

    }

    /**
     * Wrapper for list record items.
     */
    @FindbugsSuppressWarnings(value = {"SIC_INNER_SHOULD_BE_STATIC"})
    public class TristateItem {
        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        private final String mName;
        private final String mId;

        public TristateItem(String idParam, String nameParam) {
            mId = idParam;
            mName = nameParam;
        }
    }

    /**
     * Create a per-list flags structure for reports.
     *
     * @param defs      Definitions for items
     * @param selMethod Method for row and ID to see if the row is a member of the item. It should
     *                  take the ID as a string and return a boolean
     */
    protected JSONArray getPerListFlags( List<TristateItem> defs, String selMethod ) {
        JSONArray result = new JSONArray();

        try {
            // The membership method must be a public method on the row class that takes one String
            // and returns Boolean.
            Method method = getRowClass().getMethod(selMethod, new Class[] { String.class });

            Map<TristateItem, Boolean> allNot = new HashMap<TristateItem, Boolean>(5);
            Map<TristateItem, Boolean> allIn = new HashMap<TristateItem, Boolean>(5);

            for ( TristateItem naAny : defs ) {
                allNot.put(naAny, Boolean.valueOf(true));
                allIn.put(naAny, Boolean.valueOf(true));
            }

            for ( GridServerRow row : getSelectedRows() ) {
                for ( TristateItem trisTate : defs ) {
                    String id = trisTate.getId();
                    Object retval = method.invoke(row.getDataRow(), new Object[] { id });

                    Boolean selectedInList = (Boolean) retval;
                    allIn.put(trisTate, Boolean.valueOf(allIn.get(trisTate).booleanValue() && selectedInList.booleanValue()));
                    allNot.put(trisTate, Boolean.valueOf(allNot.get(trisTate).booleanValue() && !selectedInList.booleanValue()));
                }
            }

            for ( TristateItem desc : defs ) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("name", desc.getName());
                jsonObject.accumulate("id", desc.getId());
                // The value is "t" when every selected row is in the list and "f" when none is;
                // otherwise it is "m". With no selection, both maps stay true, so "t" wins.
                jsonObject.accumulate("value", allIn.get(desc).booleanValue() ? "t" : allNot.get(desc).booleanValue() ? "f" : "m");
                result.add(jsonObject);
            }
        } catch ( NoSuchMethodException ex ) {
            // Thrown by the reflective membership lookup
            CAT.errorUnexpected("Error: " + ex, ex);
        } catch ( IllegalAccessException ex ) {
            // Thrown by the reflective membership lookup
            CAT.errorUnexpected("Error: " + ex, ex);
        } catch ( InvocationTargetException ex ) {
            // Thrown by the reflective membership lookup
            CAT.errorUnexpected("Error: " + ex, ex);
        }

        return result;
    }

    private static final LogCategory CAT = LogCategory.getInstance(AbstractGridServer.class);

    protected boolean mDirty = true;

    private boolean mAscending = true;

    @FindbugsSuppressWarnings(value = {"IS2_INCONSISTENT_SYNC"})
    private Integer mSortColumn = Integer.valueOf(-1);

    // Was our last filter added to an existing one?
    protected boolean mFilterExisting = false;

    protected Map<Integer, String> mColumnFilters = new HashMap<Integer, String>(4);

    protected List<GridServerRow> mVisibleRows = new ArrayList<GridServerRow>();

    // The set of IDs of selected items.
    private Set<String> mSelection = CollectionFactory.getSet();

    protected final synchronized JSONObject getRowJSON( Integer index ) {

        // An index outside the visible rows yields an empty object rather than an exception.
        if ( 0 <= index.intValue() && index.intValue() < mVisibleRows.size() ) {
            GridServerRow row = mVisibleRows.get(index);
            JSONObject jObject = row.getJSON();

            jObject.accumulate("isSelected", mSelection.contains(row.getDataRow().getId()));
            return jObject;
        } else {
            return new JSONObject();
        }
    }

    protected Integer getSortColumn() {
        return (mSortColumn.intValue() >= 0) ? mSortColumn : Integer.valueOf(0);
    }

    protected final synchronized Set<GridServerRow> getSelectedRows() {
        Set<GridServerRow> selected = CollectionFactory.getSet();

        for ( GridServerRow row : mVisibleRows ) {
            if ( mSelection.contains(row.getDataRow().getId()) ) {
                selected.add(row);
            }
        }
        return selected;
    }

    protected final synchronized void sortRows() {
        Comparator<GridServerRow> comparator = new Comparator<GridServerRow>() {
            public int compare( GridServerRow row0, GridServerRow row1 ) {
                // The server-row comparison takes precedence, and the data-row comparison only
                // breaks ties.
                int result = compareRows(row0, row1);
                if ( result != 0 ) {
                    return result;
                }

                return compareRows(row0.getDataRow(), row1.getDataRow());
            }
        };

        if ( !mAscending ) {
            // reverseOrder reverses both comparison levels, including ties on the data rows.
            comparator = Collections.reverseOrder(comparator);
        }

        Collections.sort(mVisibleRows, comparator);
    }

    /**
     * Call the row's delete method.
     */
    protected void deleteRow( GridDataRow row ) {
    }

    // -----------------------------------------------------------------
    /**
     * Compares two strings ignoring case; null sorts before any non-null string.
     */
    public static final int compareStrings( String first, String second ) {
        if ( first != null ) {
            if ( second != null ) {
                return first.compareToIgnoreCase(second);
            } else {
                // A null sorts before any non-null value, and two nulls compare equal.
                return 1;
            }
        } else {
            return (second != null) ? -1 : 0;
        }
    }

    /**
     * returns true if first arg contains second arg, ignoring case; an empty second arg is always contained
     */
    public static final boolean stringContains( String containing, String maybeContained ) {
        if ( maybeContained == null || maybeContained.length() < 1 ) {
            return true;
        } else if ( containing != null ) {
            // Both strings are lowercased with a fixed locale, so matching does not depend on the
            // server's default locale.
            String lowerContaining = containing.toLowerCase(Locale.ENGLISH);
            String lowerMaybeContained = maybeContained.toLowerCase(Locale.ENGLISH);
            return (lowerContaining.indexOf(lowerMaybeContained) >= 0);
        } else {
            return false;
        }
    }

    /**
     * Capitalize first letter.
     */
    public static final String raiseFirstChar( String first ) {
        // A null argument throws NullPointerException.
        if ( first.length() < 1 ) {
            return first;
        } else {
            return Character.toUpperCase(first.charAt(0)) + first.substring(1);
        }
    }

    // -----------------------------------------------------------------
    /**
     * @param flagName   Flag name-- will be prepended with can, look in the row class, then
     *                   the server row class
     * @param serverRow  The object from which flags are inspected
     * @return The flag value, as a boolean
     */
    private boolean flagForRow( String flagName, GridServerRow serverRow ) throws IllegalAccessException, InvocationTargetException,
                    NoSuchMethodException {
        Boolean retval = false;

        try {
            // The data row class is checked first; only if it lacks the method is the server row
            // class tried. A missing method on both classes propagates NoSuchMethodException.
            Method method = getRowClass().getMethod("can" + flagName, (Class[]) null);
            Object val = method.invoke(serverRow.getDataRow());
            retval = (Boolean) val;
        } catch ( NoSuchMethodException nme ) {
            // Ignore this, we'll try the server row class.
            CAT.ignoreException("Not an error: " + nme.getMessage(), nme);
            Method method = getServerRowClass().getMethod("can" + flagName, (Class[]) null);

            Object val = method.invoke(serverRow);
            retval = (Boolean) val;
        }
        // A method returning null would throw NullPointerException here.
        return retval.booleanValue();
    }

    private Object datumForRow( String datumName, GridServerRow serverRow ) throws IllegalAccessException, InvocationTargetException,
                    NoSuchMethodException {
        Object retval = null;

        try {
            Method method = getRowClass().getMethod("get" + datumName, (Class[]) null);
            retval = method.invoke(serverRow.getDataRow());
        } catch ( NoSuchMethodException nme ) {
            // Ignore this, we'll try the server row class.
            CAT.ignoreException("Not an error: " + nme.getMessage(), nme);
            Method method = getServerRowClass().getMethod("get" + datumName, (Class[]) null);

            retval = method.invoke(serverRow);
        }
        return retval;
    }

    protected GridServerRow makeServerRow( GridDataRow row ) {
        // Every server row created here is marked with true.
        return new GridServerRow(row, true);
    }

}
