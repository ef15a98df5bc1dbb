package com.raldaro.nitro.service.baseline;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.sql.Timestamp;
import java.util.Collection;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A baseline configuration. The baseline configuration is made up from:
 * the name of the observation topology query, the baseline query, and the
 * properties to drive the baseline engine (eg, number of buckets,
 * sample interval, etc.)
 */
public class BaselineConfigEntry implements Versionable, CartridgeDeployable, EntityInfo, IUnmarshallable, IMarshallable
{
    /** Id for serialization */
    private static final long serialVersionUID = -2837084329849136351L;

    /** id and version id of the baseline configuration */
    private String mId = null;
    private String mVersionId = null;

    /** Cartridge deployment info */
    private String mCartridgeName;
    private String mCartridgeVersion;
    private boolean mIsUserCreated;
    private long mCreatedTimestamp;

    /** Common baseline configuration fields */
    private String mName = null;
    private String mBaselineType = null;
    private String mConfigTypeVersion = null;
    private String mObservationName = null;
    private String mTopologyQuery = null;
    private Collection<Property> mProperties = null;

    /** Binding factories used by JiBX for this class. */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public BaselineConfigEntry()
    {
    }

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;        
    }

    public String getVersionID()
    {
        return mVersionId;
    }

    public void setVersionID(String versionId)
    {
        mVersionId = versionId;            
    }

    /**
     * Clears only the version id; the id and other fields stay, so the entry can be saved again as
     * a new version.
     */
    public void clearVersioningInfo()
    {
        mVersionId = null;        
    }

    public Timestamp getCreatedTimestamp()
    {
        // Builds a new Timestamp on every call from the stored millis, so callers cannot change
        // the entry through the returned object.
        return new Timestamp(mCreatedTimestamp);
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp)
    {
        // Only the millis are kept; a null argument throws NullPointerException here.
        mCreatedTimestamp = createdTimestamp.getTime();
    }

    public boolean getIsUserCreated()
    {
        return mIsUserCreated;
    }

    public void setIsUserCreated(boolean isUserCreated)
    {
        mIsUserCreated = isUserCreated;
    }
    
    public String getCartridgeName()
    {
        return mCartridgeName;
    }

    public void setCartridgeName(String cartridgeName)
    {
        mCartridgeName = cartridgeName;
    }

    public String getCartridgeVersion()
    {
        return mCartridgeVersion;
    }

    public void setCartridgeVersion(String cartridgeVersion)
    {
        mCartridgeVersion = cartridgeVersion;
    }

    public String getBaselineType()
    {
        return mBaselineType;
    }

    public String getConfigTypeVersion()
    {
        return mConfigTypeVersion;
    }

    public String getObservationName()
    {
        return mObservationName;
    }

    public String getTopologyQuery()
    {
        return mTopologyQuery;
    }

    public String getName()
    {
        return mName;
    }

    public Collection<Property> getProperties()
    {
        return mProperties;
    }

    /**
     * Nested class for a property.
     */
    public static class Property implements IUnmarshallable, IMarshallable
    {
        private String mName = null;
        private String mValue = null;

        /** Binding factories used by JiBX for this class. */
        public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

        public Property()
        {
            // blank for jibx
        }

        /**
         * Package-private; instances from outside the package come only from the no-arg
         * constructor used by JiBX.
         */
        Property(String name, String value)
        {
            super();
            mName = name;
            mValue = value;
        }

        public String getName()
        {
            return mName;
        }

        public String getValue()
        {
            return mValue;
        }




        /**
         * Factory method for unmarshalling instances of class "Property".
         *
         * @param ctx unmarshalling context
         * @return new instance
         * @throws JiBXException on unmarshalling error
         */
        public static Property JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
            throws JiBXException
        {
            return new Property();
        }

        /**
         * Unmarshal attributes for class "Property".
         *
         * @param ctx unmarshalling context
         * @return object
         * @throws JiBXException on unmarshalling error
         */
        public final Property JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
            throws JiBXException
        {
            // push object on stack
            ctx.pushTrackedObject(this);

            // unmarshal attributes
            mName = ctx.attributeText(null, "name");
            // Both attributes are required: attributeText without a default throws JiBXException
            // when one is missing.
            mValue = ctx.attributeText(null, "value");

            // end mapping and return object
            ctx.popObject();
            return this;
        }

        /* (non-Javadoc)
         * @see org.jibx.runtime.IUnmarshallable#unmarshal(org.jibx.runtime.IUnmarshallingContext)
         */
        public void unmarshal(IUnmarshallingContext ctx)
                throws org.jibx.runtime.JiBXException {
           // 134 is this class's mapping index and must match JiBX_getIndex and the index passed
           // to getMarshaller.
           ctx.getUnmarshaller(134).unmarshal(this, ctx);

        }

        /**
         * Marshal attributes for class "Property".
         *
         * @param ctx marshalling context
         * @throws JiBXException on marshalling error
         */
         public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

          // start mapping of object to element
          ctx.pushObject(this);

          // marshal attributes
          ctx.attribute(0, "name", mName).attribute(0, "value", mValue);

          // end mapping of object to element
          ctx.popObject();
         }

        /* (non-Javadoc)
         * @see org.jibx.runtime.IMarshallable#marshal(org.jibx.runtime.IMarshallingContext)
         */
        public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {

          // The index and class name together pick the marshaller; renaming or moving this nested
          // class breaks this lookup.
          ctx.getMarshaller(134, "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property").marshal(this, ctx);

        }

        /* (non-Javadoc)
         * @see org.jibx.runtime.IMarshallable#JiBX_getIndex()
         */
        public int JiBX_getIndex() {
          return 134;
        }
    }

    /**
     * Factory method for unmarshalling instances of class "BaselineConfigEntry".
     *
     * @param ctx unmarshalling context
     * @return new instance
     * @throws JiBXException on unmarshalling error
     */
    public static BaselineConfigEntry JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        return new BaselineConfigEntry();
    }

    /**
     * Unmarshal attributes for class "BaselineConfigEntry".
     *
     * @param ctx unmarshalling context
     * @return object
     * @throws JiBXException on unmarshalling error
     */
    public final BaselineConfigEntry JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        // push object on stack
        ctx.pushTrackedObject(this);

        // unmarshal attributes
        mId = ctx.attributeText(null, "id");
        // The display-name attribute maps to mName, not to an attribute called name.
        mName = ctx.attributeText(null, "display-name");
        mBaselineType = ctx.attributeText(null, "baseline-type");
        // baseline-version is the only optional attribute; if it is absent the field stays null
        // instead of an error being thrown.
        mConfigTypeVersion = ctx.attributeText(null, "baseline-version", null);
        mObservationName = ctx.attributeText(null, "observation-name");
        mTopologyQuery = ctx.attributeText(null, "topology-query");

        // end mapping and return object
        ctx.popObject();
        return this;
    }

    /**
     * Unmarshal root mapping for class "BaselineConfigEntry".
     *
     * @param ctx unmarshalling context
     * @return object
     * @throws JiBXException on unmarshalling error
     */
    public final BaselineConfigEntry JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        // start mapping of element onto object
        ctx.pushObject(this);

        // unmarshalling of the properties collection
        ctx.parsePastStartTag(null, "properties");
        Collection<Property> newcoll = mProperties;
        if (newcoll == null)
        {
            // Creates a collection only when none exists yet; otherwise items read from the
            // document are added to the existing one.
            newcoll = JiBX_MungeAdapter.JiBX_ReportDefinitions_newinstance_1_4(ctx);
        }
        mProperties = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_34(newcoll, ctx);
        // The properties element is mandatory: parsePastStartTag above fails when it is missing,
        // even for an empty list.
        ctx.parsePastCurrentEndTag(null, "properties");

        // end mapping and return object
        ctx.popObject();
        return this;
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshallable#unmarshal(org.jibx.runtime.IUnmarshallingContext)
     */
    public void unmarshal(IUnmarshallingContext ctx)
            throws org.jibx.runtime.JiBXException {
       // 133 must agree with JiBX_getIndex and the index given to getMarshaller.
       ctx.getUnmarshaller(133).unmarshal(this, ctx);

    }

    /**
     * Marshal attributes for class "BaselineConfigEntry".
     *
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
     public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {

      // start mapping of object to element
      ctx.pushObject(this);

      // marshal attributes
      ctx.attribute(0, "id", mId)
          .attribute(0, "display-name", mName)
          .attribute(0, "baseline-type", mBaselineType);
      // Omitted when null so the written document reads back to the same null value.
      if (mConfigTypeVersion != null) { ctx.attribute(0, "baseline-version", mConfigTypeVersion); }
      ctx.attribute(0, "observation-name", mObservationName)
          .attribute(0, "topology-query", mTopologyQuery);

      // end mapping of object to element
      ctx.popObject();
     }

    /**
     * Marshal root mapping for class "BaselineConfigEntry".
     *
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {

     // start mapping of object to element
     ctx.pushObject(this);
           ctx.startTag(0, "properties");
           // The properties wrapper is always written, even when empty, to match the reader, which
           // requires it.
           JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_34(mProperties,ctx);
           ctx.endTag(0, "properties");

     // end mapping of object to element
     ctx.popObject();
    }

    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshallable#marshal(org.jibx.runtime.IMarshallingContext)
     */
    public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {

      ctx.getMarshaller(133, "com.raldaro.nitro.service.baseline.BaselineConfigEntry").marshal(this, ctx);

    }

    /**
     * Get constant int index for class.
     * @return int
     */
    public int JiBX_getIndex() {
      return 133;
    }


}
