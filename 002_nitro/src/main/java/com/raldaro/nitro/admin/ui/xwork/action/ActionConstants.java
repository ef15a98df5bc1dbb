package com.raldaro.nitro.admin.ui.xwork.action;

/**
 * Contains application scope constants for the xwork action classes.
 */
public class ActionConstants {
  
    /**
     * Defines the number of items per page in a table tab view
     */
    public static final int MIN_LIST_ITEM = 10;

    /**
     * value expression to get dialog data
     */
    public static final String DIALOG_DATA = "#{dialog.data}";

    /**
     * Success outcome constant for XWOrk actions
     */
    public static final String OUTCOME_SUCCESS = "success";

    /**
     * Failure outcome constant for XWOrk actions
     */
    public static final String OUTCOME_FAILURE = "failure";
}
