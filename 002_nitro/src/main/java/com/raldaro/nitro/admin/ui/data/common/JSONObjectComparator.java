/*
 * Orders JSON objects by the string value of one named field, case-insensitively, using the base
 * class's rules for nulls and reverse order.
 */
package com.raldaro.nitro.admin.ui.data.common;

import java.util.Comparator;

import net.sf.json.JSONObject;

/**
 * Comparator for <code>JSONObject</code> list ordered by string field value
 * in case-insensitive manner.
 *
 */
public class JSONObjectComparator extends StringBaseComparator implements Comparator<JSONObject> {
    private static final long serialVersionUID = 2954903408285560630L;
    private String mKeyField;

    public JSONObjectComparator(String keyFieldName) {
        mKeyField = keyFieldName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(JSONObject info1, JSONObject info2) {
        String info1String = null;
        String info2String = null;
        if (info1 != null) {
            info1String = info1.getString(mKeyField);
        }
        if (info2 != null) {
            info2String = info2.getString(mKeyField);
        }
        int returnVal = compareImpl(info1, info1String, info2, info2String);
        if (returnVal == 0) {
            // Equal keys are split by hash code, so distinct objects with equal keys are not
            // treated as equal; this tie-break ignores the reverse order.
            returnVal = info1.hashCode() - info2.hashCode();
        }
        return returnVal;
    }
}
