package com.raldaro.nitro.admin.ui.xwork.support;

import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base for one row of grid data; subclasses supply the row's fields through fillJSONFields.
 */
public abstract class GridDataRow {

    private final String mId;

    public GridDataRow( String id ) {
        mId = id;
    }

    /**
     * Every row of data must supply a unique identifier.  Returns "0" if no ID is known.
     */
    public final String getId() {
        // A null id is reported as "0", so every row without an id shares that same value.
        return (null != mId) ? mId : "0";
    }

    /**
     * Use this to minimize boilerplate when implementing fillJSONFields()
     * @param value nullable to be converted
     * @return the safe non-null equivalant
     */
    protected static String getNonNull( String value ) {
        // Non-null values are trimmed and then HTML-escaped, so "  a<b " becomes "a&lt;b"; null
        // becomes the empty string.
        return (null != value) ? StringEscapeUtils.escapeHtml( value.trim() ) : "";
    }

    /**
     * Use this to minimize boilerplate when implementing fillJSONFields()
     * @param value nullable to be converted
     * @param safeValue value to map null to
     * @return the safe non-null equivalant of value or if null safeValue
     */
    protected static String getNonNull( String value, String safeValue ) {
        // Only non-null values are trimmed and escaped; safeValue is returned exactly as given.
        return (null != value) ? StringEscapeUtils.escapeHtml( value.trim() ) : safeValue;
    }

    /**
     * Use this to minimize boilerplate when implementing fillJSONFields()
     * @param value nullable Date input
     * @return the safe, non-null Date that was passed in, or else "now" if nothing came in.
     */
    protected static Date getNonNull( Date value ) {
        // A null date is replaced by the current time at the moment of the call, so two calls give
        // different values.
        return (null != value) ? value : new Date();
    }

    /**
     * If you store your data in some richer object, then your code for
     * this method might be roughly...
     *      jsonObject.put( "owner", getNonNull( getOwner() ) );
     * For every field to fill out.
     *
     * If you have existing data already in JSON instead, than your code for
     * this method might be roughly...
     *      jsonObject.put( "owner", getJSON().get( "owner" ) );
     * @param jsonObject a JSONObject to fill with data, perhaps using getNonNull
     */
    public abstract void fillJSONFields( JSONObject jsonObject );

}
