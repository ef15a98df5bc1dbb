/*
 * Integer codes for the five configuration item types, 1 to 5, which ConfigurationItemAction
 * switches on, plus two edit-option codes, 0 and 1.
 */
package com.raldaro.nitro.admin.ui.xwork.action.configuration;

public class ConfigurationItemActionConstants {

    public static final int ITEMTYPE_RULE       = 1;
    public static final int ITEMTYPE_REGISTRY   = 2;
    public static final int ITEMTYPE_SCHEDULE   = 3;
    public static final int ITEMTYPE_DERIVATION = 4;
    public static final int ITEMTYPE_THRESHOLD  = 5;

    public static final int EDITOPTION_EDIT     = 0;
    public static final int EDITOPTION_DELETE   = 1;


}
