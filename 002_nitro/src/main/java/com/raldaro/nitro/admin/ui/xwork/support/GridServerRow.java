package com.raldaro.nitro.admin.ui.xwork.support;

import net.sf.json.JSONObject;

/**
 * Wraps a data row with its selectable flag and builds the JSON sent for that row.
 */
public class GridServerRow {

    private final GridDataRow mLetter;
    private final Boolean mIsSelectable;
    
    public GridDataRow getDataRow() {
        return mLetter;
    }
    
    public Boolean getIsSelectable(){
    	return mIsSelectable;
    }
    public GridServerRow(GridDataRow letter, boolean isSelectable) {
        mLetter = letter;
        mIsSelectable = isSelectable;
    }

    public final JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();

        // Order matters: id first, then the data row's fields, then isSelectable, then subclass
        // fields, so later puts overwrite earlier keys of the same name.
        jsonObject.put( "id", mLetter.getId() );
        mLetter.fillJSONFields( jsonObject );
        jsonObject.put("isSelectable", getIsSelectable());
        fillJSONFields( jsonObject );

        return jsonObject;
    }

    /**
     * This method is intended to be overridden to fill in any extra JSON fields this
     * GridServerRow subclass requires.
     */
    protected void fillJSONFields( JSONObject jsonObject ) {
        // INTENTIONALLY EMPTY
    }

}
