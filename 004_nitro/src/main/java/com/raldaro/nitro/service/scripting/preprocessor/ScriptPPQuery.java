/*
 * Query token that splits its trimmed text into a type and a query body at construction. Text
 * beginning with '!' or '(' is a topology query. Otherwise an identifier prefix before the first
 * ':' names the type, and any other text is a metric query over the whole text. setType keeps the
 * type name and its numeric code in step.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

import java.util.Locale;

public class ScriptPPQuery extends ScriptPPDirective {
    public static final int sMetricType = 0;
    public static final int sTopologyType = 1;
    public static final int sUnknownType = 2;
    private String mType = null;
    private String mQuery = null;
    /**
     * Starts as the unknown code. An empty value leaves it that way, with type and query still
     * null.
     */
    private int mTypeCode = 2;

    public ScriptPPQuery(String value) {
        super(value.trim());
        // Re-read the stored, trimmed value so the checks below see no leading whitespace.
        value = this.getValue();
        if (value != null && !value.equals("")) {
            char startingChar = value.charAt(0);
            switch (startingChar) {
                case '!':
                case '(':
                    this.setType("topology");
                    this.setQuery(value);
                    return;
                default:
                    // Only the first separator counts, so "metric:a:b" gives the query "a:b".
                    int separatorIndex = value.indexOf(58);
                    if (separatorIndex == -1) {
                        this.setType("metric");
                        this.setQuery(value);
                    } else {
                        // The prefix is trimmed and compared case-insensitively, so "Metric :x"
                        // selects metric with the query "x".
                        String typeCandidate = value.substring(0, separatorIndex).trim();
                        String lowerCaseTypeCandidate = typeCandidate.toLowerCase(Locale.ENGLISH);
                        if (!lowerCaseTypeCandidate.equals("metric") && !lowerCaseTypeCandidate.equals("topology")) {
                            // An empty prefix such as ":x" is not an identifier, so the text
                            // stays a metric query.
                            char c = typeCandidate.isEmpty() ? ' ' : typeCandidate.charAt(0);
                            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c != '_') {
                                this.setType("metric");
                                this.setQuery(value);
                            } else {
                                // Any other prefix must be an identifier to become the type. For
                                // example, "Foo:bar" gives type "foo", code 2 and query "bar",
                                // while "a.b:c" stays a metric query over "a.b:c".
                                for (int i = 1; i < typeCandidate.length(); ++i) {
                                    char c1 = typeCandidate.charAt(i);
                                    if ((c1 < '0' || c1 > '9') && (c1 < 'a' || c1 > 'z') && (c1 < 'A' || c1 > 'Z') && c1 != '_') {
                                        this.setType("metric");
                                        this.setQuery(value);
                                        return;
                                    }
                                }

                                this.setType(typeCandidate);
                                if (separatorIndex >= value.length()) {
                                    this.setQuery("");
                                } else {
                                    // The query after the separator is not trimmed, so "x: y"
                                    // keeps " y".
                                    this.setQuery(value.substring(separatorIndex + 1));
                                }
                            }
                        } else {
                            this.setType(lowerCaseTypeCandidate);
                            if (separatorIndex >= value.length()) {
                                this.setQuery("");
                            } else {
                                this.setQuery(value.substring(separatorIndex + 1));
                            }
                        }

                        return;
                    }
            }
        }
    }

    /**
     * Code 2 matches ScriptPPToken.sQuery.
     */
    public int getCode() {
        return 2;
    }

    /**
     * Trims and lowercases before mapping, so the stored type is always lower case. The codes
     * follow sMetricType, sTopologyType and sUnknownType.
     */
    public void setType(String type) {
        this.mType = type.trim().toLowerCase(Locale.ENGLISH);
        if (this.mType.equals("metric")) {
            this.mTypeCode = 0;
        } else if (this.mType.equals("topology")) {
            this.mTypeCode = 1;
        } else {
            this.mTypeCode = 2;
        }

    }

    public void setQuery(String query) {
        this.mQuery = query;
    }

    public String getQueryText() {
        return this.mQuery;
    }

    public String getType() {
        return this.mType;
    }

    public int getQueryTypeCode() {
        return this.mTypeCode;
    }

    private Object ignore(Object obj) {
        return obj;
    }
}
