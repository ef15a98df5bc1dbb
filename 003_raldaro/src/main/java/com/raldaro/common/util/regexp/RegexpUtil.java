/*
 * Rewrites each regexp metacharacter in a string using one shared, precompiled character-class
 * pattern.
 */
package com.raldaro.common.util.regexp;

public class RegexpUtil {

    private static final Regexp sEscapeRegexpCharacters = new Regexp("[][|*+?().^$\\&-]");

    public static String escapeRegexpCharacters(String inString) {
        return sEscapeRegexpCharacters.subAll(inString, "\\\\&");
    }
}
