package com.raldaro.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Common string manipulation utility methods.
 *
 */
public abstract class StringUtil {

    /**
     * @param values a map keyed on strings that should appear in the string
     * @param str a string containing delimited substring keys, ie "Charlie loves {color}"
     * @param leftDelimiter the character starting a substring, ie {
     * @param rightDelimiter the character terminating a substring, ie }
     * @param failOnMissingKey set true to have the method fail if the map does not contain a key in the string
     * @return a string with the keys replaced with the values in the map
     */
    public static String substituteValues(Map values, String str, char leftDelimiter, char rightDelimiter,
            boolean failOnMissingKey) {
        // Example: values {color=red} and "Charlie loves {color}" give "Charlie loves red".
        StringBuffer sb = new StringBuffer();
        int startSearchIndex = 0;
        while (true) {
            int leftIndex = str.indexOf(leftDelimiter, startSearchIndex);
            if (leftIndex < 0) {
                sb.append(str.substring(startSearchIndex));
                break;
            }
            sb.append(str.substring(startSearchIndex, leftIndex));
            // A doubled left delimiter is an escape and yields one literal delimiter: "{{" gives
            // "{". With a single delimiter character, "@@" gives "@".
            if (leftIndex + 1 < str.length() && str.charAt(leftIndex + 1) == leftDelimiter) {
                sb.append(leftDelimiter);
                startSearchIndex = leftIndex + 2;
                continue;
            }
            // The key runs to the first right delimiter, so "{a{b}" looks up the key "a{b". A
            // right delimiter with no left one before it is copied as plain text.
            int rightIndex = str.indexOf(rightDelimiter, leftIndex + 1);
            if (rightIndex < 0) {
                // An unclosed left delimiter fails even when failOnMissingKey is false.
                throw new IllegalArgumentException("Missing right delimiter after char " + leftIndex);
            }
            // An empty pair such as "{}" is dropped from the output.
            if (rightIndex == (leftIndex + 1)) {
                //empty substitution, just continue
            } else {
                String key = str.substring(leftIndex + 1, rightIndex);
                // containsKey is used so that a key mapped to null is still substituted, and
                // appears as "null".
                if (values.containsKey(key)) {
                    sb.append(values.get(key));
                } else if (failOnMissingKey) {
                    throw new IllegalArgumentException(key + " not found in substitution map");
                } else {
                    // The unknown key is kept verbatim with its delimiters: "{x}" stays "{x}".
                    sb.append(leftDelimiter);
                    sb.append(key);
                    sb.append(rightDelimiter);
                }
            }
            startSearchIndex = rightIndex + 1;
        }
        return sb.toString();
    }

    /**
     * @param values a map keyed on strings that should appear in the string
     * @param str a string containing delimited substring keys, ie "Charlie loves {color}"
     * @param leftDelimiter the character starting a substring, ie {
     * @param rightDelimiter the character terminating a substring, ie }
     * @return a string with the keys replaced with the values in the map
     */
    public static String substituteValues(Map values, String str, char leftDelimiter, char rightDelimiter) {
        return substituteValues(values, str, leftDelimiter, rightDelimiter, false);
    }

    /**
     * @param values a map keyed on strings that should appear in the string
     * @param str a string containing delimited substring keys, ie "Charlie loves @color@"
     * @param delimiter the character used to mark substitutions keys, ie @
     * @return a string with the keys replaced with the values in the map
     */
    public static String substituteValues(Map values, String str, char delimiter) {
        return substituteValues(values, str, delimiter, delimiter);
    }

    /**
     * @return a concatenation of the members of the array using the given delimiter. The empty
     * string is returned for null (or empty) arrays.
     * @param array an array
     * @param delimiter a string delimiter to place in between the values, ex ", "
     */
    public static String joinArray(String[] array, String delimiter) {
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < array.length; j++) {
            String element = array[j];
            // A null element is appended as "null".
            sb.append(element);
            if (j < (array.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * @return a concatenation of the members of the String array using the given delimiter.
     * Every value in the input array is surrounded with double quotes.
     * The empty
     * string is returned for null (or empty) arrays. Only use this for arrays of strings!
     * @param array an array
     * @param delimiter a string delimiter to place in between the values, ex ", "
     */
    public static String joinAndQuoteArray(final String[] array, final String delimiter) {
        if (array == null || array.length == 0) {
            return "";
        }

        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            final String s = array[i];
            sb.append('"');
            sb.append(s);
            sb.append('"');
            if (i < (array.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * @return a concatenation of the members of the array using the given delimiter
     * Arrays of primitive and their wrappers should come through accurately; other
     * classes may require overriding of the toString method to work properly.
     * @param array an array
     * @param delimiter a string delimiter to place in between the values, ex ", "
     */
    public static String coerceAndJoinArray(Object[] array, String delimiter) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < array.length; j++) {
            Object element = array[j];
            // A null element throws NullPointerException here.
            sb.append(element.toString());
            if (j < (array.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * Convenience method for primitives.
     * @param array an array
     * @param delimiter a string delimiter to place in between the values, ex ", "
     * @return String a concatenation of the members of the array
     */
    public static String coerceAndJoinArray(int[] array, String delimiter) {
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < array.length; j++) {
            int element = array[j];
            sb.append(element);
            if (j < (array.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * Convenience method for primitives.
     * @param array an array
     * @param delimiter a string delimiter to place in between the values, ex ", "
     * @return String a concatenation of the members of the array
     */
    public static String coerceAndJoinArray(double[] array, String delimiter) {
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < array.length; j++) {
            double element = array[j];
            sb.append(element);
            if (j < (array.length - 1)) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    /**
     * @param className a class name with package prefix, ex 'foo.bar.MyClass'
     * @return the class name without package prefix
     */
    public static String stripPackage(String className) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned. "a.B$C" gives "B$C".
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Function: removeChars.
     * Remove every instance of chs found in str.
     * @param str String containing chars from chs to remove
     * @param chs Character array containing chars to remove from str
     * @return String like str but without any of the characters specified in chs.
     */
    public static String removeChars(String str, char[] chs) {
        if (str == null || str.length() == 0 || chs == null || chs.length == 0) {
            return str;
        }
        // The removal is done in place. newLen marks the end of the kept characters.
        char[] chars = str.toCharArray();
        int newLen = chars.length;
        for (int i = 0; i < newLen; i++) {
            for (int j = 0; j < chs.length; j++) {
                if (chars[i] == chs[j]) {
                    // A match in the last kept position only needs newLen shortened. Example:
                    // "a-b-" with '-' gives "ab".
                    if (i != (newLen - 1)) {
                        // The tail is shifted left over the match, and i is stepped back so the
                        // character moved into position i is checked too.
                        System.arraycopy(chars, i + 1, chars, i, newLen - i - 1);
                        i--;
                    }
                    newLen--;
                    break;
                }
            }
        }
        return new String(chars, 0, newLen);
    }

    /**
     * @param str a string containing delimited substring, ie "a,b,c"
     * @param delim the character delimiting the substrings, ex ','
     * @return the split strings. Empty substrings between delimiters are kept; an empty
     * substring after the last delimiter is omitted.
     */
    public static String[] split(String str, char delim) {
        List strings = new ArrayList();
        char[] chars = str.toCharArray();
        int last = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == delim) {
                strings.add(str.substring(last, i));
                last = i + 1;
            }
        }
        // Examples: "a,,b" gives [a, "", b]; ",a" gives ["", a]; "a,b," gives [a, b]; "" gives an
        // empty array.
        if (last < str.length()) {
            strings.add(str.substring(last));
        }
        return (String[])strings.toArray(new String[strings.size()]);
    }

    /**
     * Returns a properly formatted prettyPrint'd map.
     * @param map the map to pretty print.
     * @return a properly formatted prettyPrint'd map.
     */
    public static String prettyPrint(Map map) {
        final StringBuffer sb = new StringBuffer();
        sb.append("{\n");
        final Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry entry = (Map.Entry)it.next();
            // Entries follow the map's iteration order. {a=1} prints as "{\n\ta : 1\n}".
            sb.append("\t").append(entry.getKey()).append(" : ").append(entry.getValue()).append('\n');
        }
        sb.append('}');
        return sb.toString();
    }

}
