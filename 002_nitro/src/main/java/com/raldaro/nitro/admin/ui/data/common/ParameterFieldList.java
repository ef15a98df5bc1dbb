package com.raldaro.nitro.admin.ui.data.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ParameterFieldList {

     /**
     * Constructs a parameter field validated against a list of allowed values.
     *
     * @param fieldName    name of parameter field (non empty string)
     * @param list         a collection containing valid values (not null, not including null or empty string)
     * @param isNullAllowed is null allowed value
     * @param isEmptyAllowed is empty string allowed value
     * @param isCombinationList - whether given list is a list of elements or combination of elements separated with given delimiter
     * @param delim  given delimiter to be used if given list is a list of combination list
     */
    public ParameterFieldList(String fieldName,
                              Collection<String> list,
                              boolean isNullAllowed,
                              boolean isEmptyAllowed,
                              boolean isCombinationList,
                              String delim) {
        mFieldName = fieldName;
        mList = list;
        mIsNullAllowed = isNullAllowed;
        mIsEmptyAllowed = isEmptyAllowed;
        mIsCombinationList = isCombinationList;
        mDelim = delim;
    }


    /**
     * Checks in order: null, then blank, then exact membership, then (for combination lists) every
     * delimited part. Whitespace-only input counts as empty.
     */
    public ValidationResult validate(String val) {
        if(val == null) {
            if(!isNullAllowed()) {
                return ValidationResult.INVALID_NULL;
            } else {
                return ValidationResult.VALID_NULL;
            }
        }
        if(val.trim().equals("")) {
            if(!isEmptyAllowed()) {
                return ValidationResult.INVALID_EMPTY;
            } else {
                return ValidationResult.VALID_EMPTY;
            }
        }
        // The whole value is tried first, so a listed entry that itself contains the delimiter
        // still validates.
        if(mList.contains(val)) {
            return ValidationResult.VALID;
        } else {
            if(!isCombinationList()) {
                return ValidationResult.NOT_IN_LIST;
            }
            // Every part must be in the list. An empty part, such as from "a,,b", fails unless ""
            // is in the list.
            List<String> elements = getValList(val);
            for(String str : elements) {
                if(!mList.contains(str)) {
                    return ValidationResult.NOT_IN_LIST;
                }
            }
            return ValidationResult.VALID;
        }
    }

    // Splits the value on the delimiter; parts are returned last to first.
    private List<String> getValList(String val) {
        List<String> returnList = new ArrayList<String>(1);
        int index = val.indexOf(getDelim());
        if(index == -1) {
            returnList.add(val);
            return returnList;
        }
        String firstPart = val.substring(0,index);
        List<String> remainingParts = getValList(val.substring(index + getDelim().length()));
        returnList.addAll(remainingParts);
        returnList.add(firstPart);
        return returnList;
    }



    public String getDelim() {
        return mDelim;
    }


    public boolean isCombinationList() {
        return mIsCombinationList;
    }


    public boolean isEmptyAllowed() {
        return mIsEmptyAllowed;
    }


    public boolean isNullAllowed() {
        return mIsNullAllowed;
    }

    public Collection<String> getCollection() {
        // A read-only view over the list passed in, not a copy.
        return Collections.unmodifiableCollection(mList);
    }

    public List<String> getList() {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(mList);
        return list;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public enum ValidationResult { VALID, NOT_IN_LIST, VALID_NULL, VALID_EMPTY, INVALID_NULL, INVALID_EMPTY }

    private final String mFieldName;
    private final Collection<String> mList;
    private final boolean mIsNullAllowed;
    private final boolean mIsEmptyAllowed;
    private final boolean mIsCombinationList;
    private final String mDelim;

}
