/*
 * Maps a zero-based month number to a localized label from the labels resource bundle, loaded per
 * instance in the constructor, and builds an identifier from that number.
 */
package com.raldaro.nitro.wcf.type;

import java.util.ResourceBundle;

public class MonthType {
    private String[] names;
    private int value;

    public MonthType(int value) {
        names = initNames();
        this.value = value;
    }

    public String getUniqueId() {
        return "monthtype_" + value;
    }

    public String getName() {
        // Any value outside 0 to 11, such as 12 or -1, yields null.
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

        // Months are zero-based: value 0 maps to key month0 and 11 to month11, giving twelve
        // entries. A missing key makes getString throw MissingResourceException.
        String[] returnNames = new String[] { bundle.getString("month0"), bundle.getString("month1"),
                bundle.getString("month2"), bundle.getString("month3"), bundle.getString("month4"),
                bundle.getString("month5"), bundle.getString("month6"), bundle.getString("month7"),
                bundle.getString("month8"), bundle.getString("month9"), bundle.getString("month10"),
                bundle.getString("month11"), };
        return returnNames;
    }

}
