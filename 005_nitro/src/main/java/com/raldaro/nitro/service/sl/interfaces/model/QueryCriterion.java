package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * A query criterion specifies a comparison between a topology property value and a static string.
 *
 */
public interface QueryCriterion {

    /**
     * The name of the TopologyProperty whose value this criterion compares;
     * CriteriaQuery.removeCriterion finds criteria by this name.
     */
    String getName();

    void setName(String name);

    /**
     * The implemented operator for comparing property values.
     */
    enum Comparator {
        /**
         * Equals and NotEquals compare with a static value, while Like and NotLike are the forms
         * that take a regular expression as the value.
         */
        Equals, NotEquals, Like, NotLike;
    }

    /**
     * The operator applied between the property value and getValue().
     */
    Comparator getComparator();

    void setComparator(Comparator comp);

    /**
     * @return either a static value or a regular expression to use to compare to the property value (==) or its opposite (!=).
     */
    String getValue();

    /**
     * Set either a static value or a regular expression to use to compare to the property value (==) or its opposite (!=).
     *
     * @param value Either a static value or a regular expression to use to compare to the property value (==) or its
     *              opposite (!=).
     */
    void setValue(String value);

    /**
     * @return true if the comparison string is a reference property.  In this case, value should be the URI of the
     * reference property.
     */
    boolean isExpression();

    /**
     * Set whether this criterion is a regular comparison, or  a reference property.  If this flag is true and the
     * comparison string is set as "propName", "value" should be the URI of the reference property.  If this flag is false,
     * value is just a string to compare with property values.
     *
     * @param ref true if the comparison string is a reference property.  In this case, value should be the URI of the
     *            reference property.
     */
    void setExpression(boolean ref);

}
