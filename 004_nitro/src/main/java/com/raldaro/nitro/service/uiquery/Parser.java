/*
 * Turns a slash-separated query into QueryPathElement records and pulls quoted attribute values
 * out of filter text. tokenizeQuery scans the string once, tracking whether it is inside a quoted
 * run, cuts at each unquoted slash and passes every piece to createQueryElement. That method
 * splits a piece into a name plus a bracketed index or key=value condition, or a dotted index.
 * getAttributeFilter and getLabelFilter work on filter text alone.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple query expression parser.
 */
public class Parser {
    private static final LogCategory CAT = LogCategory.getInstance(Parser.class);

    /**
     * mIndex keeps Integer.MIN_VALUE unless an integer index was parsed; mFilter is set only for
     * non-integer bracket text, and mFilterConditions is filled only from it.
     */
    public static class QueryPathElement {
        public int mIndex = Integer.MIN_VALUE;
        public String mName;
        public String mFilter;
        public Map<String, String> mFilterConditions = new HashMap<String, String>(4);

        @Override
        public String toString() {
            return "Name='" + mName + "' Filter='" + mFilter + "' Index=" + mIndex;
        }
    }

    /**
     * Splits a slash-separated query into path elements, ignoring slashes
     * inside quoted strings.
     */
    public static QueryPathElement[] tokenizeQuery(String expression) {
        List<QueryPathElement> elements = new ArrayList<QueryPathElement>();

        boolean inString = false;
        char stringTerminator = 0;
        int startPos = 0;

        // Example: "/hosts/host[@n='a/b']/cpu.2" gives "hosts", "host[@n='a/b']" and "cpu.2"; the
        // quoted slash does not split, and a trailing slash adds no empty element.
        for (int i = 0; i < expression.length(); i++) {
            char ch = expression.charAt(i);

            switch (ch) {
            case '"':
            case '\'':
                // Only the quote character that opened a run closes it, and an unclosed quote
                // keeps the rest of the expression in one element.
                if (!inString) {
                    stringTerminator = ch;
                    inString = true;
                } else if (ch == stringTerminator) {
                    inString = false;
                }
                break;
            case '/': {
                if (!inString) {
                    // Only a slash at position 0 is skipped; "a//b" still yields an element with
                    // an empty name between the two slashes.
                    if (i > 0) {
                        // don't process the first element of /Whatever, because its /
                        elements.add(createQueryElement(expression.substring(startPos,
                            i)));
                    }
                    startPos = i + 1;
                }
                break;
            }
            default:
                break;
            }
        }

        if (startPos < expression.length()) {
            elements.add(createQueryElement(expression.substring(startPos)));
        }

        return elements.toArray(new QueryPathElement[elements.size()]);
    }

    private static QueryPathElement createQueryElement(String elementStr) {
        QueryPathElement pathElement = new QueryPathElement();
        int filterPos = elementStr.indexOf("[");

        // The piece must end with ']' after its first '['; "host[2]" gives name "host" and index
        // 2.
        if (filterPos != -1) {
            if (elementStr.charAt(elementStr.length() - 1) != ']') {
                throw new IllegalArgumentException("Invalid Filter Condition");
            }

            pathElement.mName = elementStr.substring(0, filterPos);
            String filterExpr = elementStr.substring(filterPos + 1,
                elementStr.length() - 1);

            // Non-integer text, even the empty text from "host[]", becomes mFilter.
            try {
                // only numeric Index values will parse.
                pathElement.mIndex = Integer.parseInt(filterExpr);
            } catch (NumberFormatException nfe) {
                CAT.ignoreException("Have filter expression.", nfe);
                pathElement.mFilter = filterExpr;
            }
        } else {
            // "cpu.2" gives name "cpu" and index 2; "a.b" or "x.1.2" keep the whole piece as the
            // name, and the index stays unset.
            int indexPos = elementStr.indexOf(".");
            if (indexPos != -1) {
                pathElement.mName = elementStr.substring(0, indexPos);
                String indexStr = elementStr.substring(indexPos + 1);
                try {
                    pathElement.mIndex = Integer.parseInt(indexStr);
                } catch (NumberFormatException nfe) {
                    // not a valid format
                    CAT.ignoreException("Not an index specifier.  Using name: "
                            + elementStr, nfe);
                    pathElement.mName = elementStr;
                }
            } else {
                pathElement.mName = elementStr;
            }
        }

        if (pathElement.mFilter != null) {
            // Exactly one '=' is required, so "@name='cpu'" maps key "name" to "cpu" after the '@'
            // and the surrounding quotes are stripped; empty text or any other count of '='
            // throws.
            String[] tokens = pathElement.mFilter.split("=");
            if (tokens.length != 2) {
                CAT.log("filterConditionParseError",
                    new Object[] { pathElement.mFilter });
                throw new RuntimeException("Failed to parse filter condition: "
                        + pathElement.mFilter);
            }
            for (int i = 0; i < tokens.length; i += 2) {
                String key = tokens[i].trim();
                if (key.startsWith("@")) {
                    key = key.substring(1);
                }
                String value = tokens[i + 1].trim();
                if (value.startsWith("'") || value.startsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                pathElement.mFilterConditions.put(key, value);
            }
        }
        return pathElement;
    }

    /**
     * Takes the character after the first "attribute=" as the quote and returns the text up to its
     * next occurrence, or null for a null filter, an absent attribute, or an empty or unclosed
     * value.
     */
    static String getAttributeFilter(String elementFilter, String attribute) {
        String filter = null;
        if (elementFilter != null) {
            int index = elementFilter.indexOf(attribute + "=");
            int attrLength = attribute.length();
            // Example: "@name='cpu'" with "name": index 1, quote at 6, startPos 7, endPos 10, so
            // the result is "cpu".
            if (index >= 0 && index < elementFilter.length() - attrLength - 1) {
                char quoteChar = elementFilter.charAt(index + attrLength + 1);
                int startPos = index + attrLength + 2;
                int endPos = startPos;
                while (endPos < elementFilter.length()
                        && elementFilter.charAt(endPos) != quoteChar) {
                    endPos++;
                }
                if (endPos > startPos && endPos < elementFilter.length()
                        && elementFilter.charAt(endPos) == quoteChar) {
                    filter = elementFilter.substring(startPos, endPos);
                }
            }
        }

        return filter;
    }

    static String getLabelFilter(String elementFilter) {
        // always exact matches, so add ^ and $ to the regex
        return "^" + getAttributeFilter(elementFilter, "name") + "$";
    }
}
