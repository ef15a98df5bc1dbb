/*
 * Holds the shared session keys, resource bundle names, page outcome names, parameter keys and
 * limits for the threshold admin screens. ThresholdAction uses THRESHOLD_GRID_SERVER to find the
 * grid in the session and PROP_VALUE to read each enumeration type's state name.
 */
package com.raldaro.nitro.admin.ui.xwork.action.threshold;

public class ThresholdActionConstants {
	
	 public static final String GRID_PREFIX = "threshold"              ;
	 /**
	  * ThresholdAction looks up its ThresholdGridServer under this session key. If nothing is
	  * stored here, or the stored object is of another type, no grid owner is found and the cache
	  * update calls do nothing.
	  */
	 public static final String THRESHOLD_GRID_SERVER = "ThresholdGridServer" ;
	 
	 public static final int    ThresholdInfoMaxLength = 90;
	  
    /*
     * Bundle Names
     */
    public static final String THRESHOLD_LABEL_BUNDLE                 = "com.raldaro.nitro.admin.ui.labels.threshold.ThresholdLabels"  ; 
    /**
     * Bundle base names are given as dotted class-path names, the form that resource bundle lookup
     * expects.
     */
    public static final String THRESHOLD_UI_CONFIG_BUNDLE             = "com.raldaro.nitro.admin.ui.misc.threshold.Threshold"          ; 
    public static final String THRESHOLD_MESSAGE_BUNDLE               = "com.raldaro.nitro.admin.ui.messages.threshold.ThresholdMessages";
    public static final String COMMON_BUNDLE                          = "com.raldaro.nitro.admin.ui.labels.Common"                     ; 
	

    // Nitro UI Properties and their values
	
    /*
	 * Identifiers
	 */
	public static final String THRESHOLD_TABLE_ROW_NUM       = "ThresholdTableRowNum"       ;
	public static final String THRESHOLD_TABLE_SORT_KEY      = "ThresholdTableSortKey"      ;  
	public static final String THRESHOLD_TABLE_SORT_ORDER    = "ThresholdTableSortOrder"    ; 
	public static final String THRESHOLD_TABLE_FILTER_FIELD  = "ThresholdTableFilterField"  ; 
	public static final String THRESHOLD_TABLE_FILTER_NAME   = "ThresholdTableFilterName"   ; 
	/**
	 * The sorting keys and the filtering keys use the same two strings, so the metric and topology
	 * columns carry one name for both sorting and filtering.
	 */
	public static final String SORTINGKEY_METRIC             = "ObservationProperty"; 
	public static final String SORTINGKEY_TOPOLOGY           = "TopologyType"; 
	public static final String FILTERKEY_METRIC              = "ObservationProperty";
	public static final String FILTERKEY_TOPOLOGY            = "TopologyType";


	public static final String OUTCOME_PAGE2 =  "definetlevel";
	public static final String OUTCOME_PAGE3 =  "addbounds";
	public static final String OUTCOME_PAGE4 =  "thresholdadded";
	public static final String OUTCOME_THRESHOLD_NOT_FOUND = "thresholdnotfound";
	public static final String OUTCOME_LIST =  "list_threshold";
	public static final String KEY_PARAM_ERROR_ID = "Error_Id";
	public static final String KEY_PARAM_FROM     = "From";
	
	/** The value to indicate the user came from the threshold list when dealing with the related tags */
	public static final String ORIGINATED_FROM_THRESHOLD_LIST = "ThresholdList";

	// TYPES
	public static final String PROP_VALUE           = "value"		;
	public static final String PROP_NAME            = "name"		;
	

	
	/**
	 * Java gives each constant a name() and valueOf() text equal to its identifier, so renaming a
	 * constant changes that text too.
	 */
	public enum BOUNDTYPE {
		Metric, Registry, Constant,Baseline
	}
	

}
