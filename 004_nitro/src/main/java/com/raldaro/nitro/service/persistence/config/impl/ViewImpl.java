package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A representation of a set which can be monitored by persistence.
 */
@Hibernated
public class ViewImpl implements Serializable {

    private static final long serialVersionUID = 3708343233650172869L;
    protected String mID;
    protected String mName;
    /**
     * Not serialized, so a deserialized instance always starts as not managed and can be edited
     * again.
     */
    protected transient boolean mIsManaged;

    protected ViewImpl() {
        this.mID = null;
    }

    protected ViewImpl(String id, String name) {
        mID = id;
        mName = name;
    }

    public final String getId() {
        return this.mID;
    }

    /**
     * Get the name of this view
     * 
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Answers whether this instance is loaded by a persistence manager.
     * 
     * @return true if managed by a persistence manager
     */
    public boolean isManaged() {
        return mIsManaged;
    }

    /**
     * Sets whether this instance is loaded by a persistence manager.
     * 
     * @param isManaged true if managed by a persistence manager
     */
    public void setManaged(boolean isManaged) {
        mIsManaged = isManaged;
    }

    /**
     * Setters that change persisted state call this first; once setManaged(true) has been called
     * they throw until it is set back to false.
     */
    protected void checkNotManaged() {
        if (mIsManaged) {
            throw new IllegalStateException("Attempting to update a managed object.");
        }
    }

    /*
     * ------------------------------------------------------
     *     J I B X    G E N E R A T E D    C O D E
     * ------------------------------------------------------
     */
    public static final String JiBX_bindingList =
          "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Missing id or name attributes leave the field null, and a null field is not written by the
     * marshal method below.
     */
    public final ViewImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
        throws JiBXException {
        // initialize and fill from context
        this.mID = ctx.attributeText((String)null, "id", null);
        this.mName = ctx.attributeText((String)null, "name", null);
        return this;
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx)
        throws JiBXException {
        // marshal attributes present
        if (this.mID != null) {
            ctx.attribute(0, "id", this.mID);
        }
        if (this.mName != null) {
            ctx.attribute(0, "name", this.mName);
        }
    }

}
