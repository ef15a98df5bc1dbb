/*
 * Maps a day number to a localized label from the labels resource bundle, which each instance
 * loads in its constructor, and builds an identifier from that number.
 */
package com.raldaro.nitro.wcf.type;

import java.util.ResourceBundle;

public class DayOfWeekType {
    private String[] names;
    private int value;

    public DayOfWeekType(int value) {
        names = initNames();
        this.value = value;
    }

    public String getUniqueId() {
        return "dayofweektype_" + value;
    }

    public String getName() {
        // Any value outside 0 to 7, such as 8 or -1, returns null.
        if (getValue() >= 0 && getValue() < names.length) {
            return names[value];
        }
        return null; // Invalid
    }

    public int getValue() {
        return value;
    }

    private String[] initNames() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.raldaro.nitro.wcf.type.labels");

        // Index 0 is an empty placeholder, so values 1 to 7 line up with keys dayofweek1 to
        // dayofweek7. getString throws MissingResourceException if a key is absent.
        String[] returnNames = new String[] { "", bundle.getString("dayofweek1"), bundle.getString("dayofweek2"),
                bundle.getString("dayofweek3"), bundle.getString("dayofweek4"), bundle.getString("dayofweek5"),
                bundle.getString("dayofweek6"), bundle.getString("dayofweek7") };
        return returnNames;
    }

}
