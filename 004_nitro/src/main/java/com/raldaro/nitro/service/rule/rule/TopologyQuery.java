/*
 * Holds the text of a topology query and carries it through JiBX XML binding as a "text"
 * attribute. Instances are built from text, or built empty by the protected constructor and then
 * filled by the attribute reader during unmarshalling. getClonedConfiguration returns a fresh
 * instance holding the same string, and isEmpty treats null and "" alike.
 */
package com.raldaro.nitro.service.rule.rule;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * TopologyQuery encapsulates query for data in the topology model.
 */
public class TopologyQuery implements Serializable
{
    protected String mQueryText;

    /**
     * Constructor for building TopologyQueries from text
     * @param queryText String giving query in topology query language.
     */
    public TopologyQuery(String queryText)
    {
        mQueryText = queryText;
    }

    protected TopologyQuery() {}

    /**
     *
     * @return cloned copy of this TopologyQuery object
     */
    public TopologyQuery getClonedConfiguration() throws CloneNotSupportedException
    {
        // Strings are immutable, so sharing mQueryText gives an independent copy; the body calls
        // no clone(), so the declared CloneNotSupportedException is not raised here.
        TopologyQuery result = new TopologyQuery(mQueryText);
        return result;
    }

    public String getQueryText()
    {
        return mQueryText;
    }

    public boolean isEmpty()
    {
        // Null arises from the no-arg constructor or from an absent "text" attribute, so both
        // count as empty.
        if (mQueryText == null || mQueryText.isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static TopologyQuery JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext context) throws JiBXException
    {
        return new TopologyQuery();
    }

    public final TopologyQuery JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext context) throws JiBXException
    {
        context.pushTrackedObject(this);
        // With a null default, a missing "text" attribute leaves mQueryText null, which isEmpty
        // then reports as empty.
        mQueryText = context.attributeText(null, "text", null);
        context.popObject();
        return this;
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext context) throws JiBXException
    {
        context.pushObject(this);
        // Skipping null writes a missing query as an absent attribute instead of an empty one,
        // matching how the reader restores null.
        if (mQueryText != null)
        {
            context.attribute(0, "text", mQueryText);
        }
        context.popObject();
    }
}
