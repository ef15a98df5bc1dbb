package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.wcf.data.wcfdo.Type;

/**
 * Internal class used to manage the persistence map for retention policies.
 */
public class RetentionPolicyMapEntry
{
    private long mId;
    private String mPolicyId;
    private String mTypeName;
    private Long mTypeId;
    private String mObjectUniqueId;
    private Long mObjectId;
    private String mPropertyName;
    private Long mPropertyId;

    /**
     * Instantiates a new object.
     */
    public RetentionPolicyMapEntry()
    {
    }

    /**
     * Instantiates a new object.
     * 
     * @param id primary ID
     * @param policyId policy ID
     * @param typeName type name
     * @param typeId type ID
     * @param objectUniqueId object unique ID
     * @param objectId object ID
     * @param propertyName property name
     * @param propertyId property ID
     */
    public RetentionPolicyMapEntry( long id, String policyId, 
        String typeName, long typeId,
        String objectUniqueId, long objectId,
        String propertyName, long propertyId )
    {
        mId = id;
        mPolicyId = policyId;
        mTypeName = typeName;
        // An id of zero means not set and is stored as null, so the getters return null instead of
        // 0.
        mTypeId = (typeId != 0L) ? Long.valueOf( typeId ) : null;
        mObjectUniqueId = objectUniqueId;
        mObjectId = (objectId != 0L) ? Long.valueOf( objectId ) : null;
        mPropertyName = propertyName;
        mPropertyId = (propertyId != 0L) ? Long.valueOf( propertyId ) : null;
    }

    /**
     * Package-private, so only code in this package reads or assigns the primary id.
     */
    long getId()
    {
        return mId;
    }

    void setId( long iD )
    {
        mId = iD;
    }

    /**
     * @return value of policyID
     */
    public String getPolicyId()
    {
        return mPolicyId;
    }

    /**
     * @param policyID value for policyID
     */
    public void setPolicyId( String policyID )
    {
        mPolicyId = policyID;
    }

    /**
     * @return value of typeName
     */
    public String getTypeName()
    {
        return mTypeName;
    }

    /**
     * @return value of typeId
     */
    public Long getTypeId()
    {
        return mTypeId;
    }

    /**
     * @param type value for type
     */
    public void setType( TopologyType type )
    {
        if ( type != null )
        {
            mTypeName = type.getName();
            mTypeId = type.getTypeID();
        }
        else
        {
            mTypeName = null;
            mTypeId = null;
        }
    }

    /**
     * @return value of objectUniqueId
     */
    public String getObjectUniqueId()
    {
        return mObjectUniqueId;
    }

    /**
     * @return value of objectID
     */
    public Long getObjectId()
    {
        return mObjectId;
    }

    /**
     * @param object value for object
     */
    public void setObject( TopologyObject object )
    {
        // Unlike setType, a null object is not accepted here and causes a NullPointerException.
        mObjectUniqueId = object.getUniqueId();
        mObjectId = object.getObjectID();
    }

    /**
     * @return value of propertyName
     */
    public String getPropertyName()
    {
        return mPropertyName;
    }

    /**
     * @return value of propertyId
     */
    public Long getPropertyId()
    {
        return mPropertyId;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new StringBuilder()
            .append( "policy=" )
            .append( mPolicyId )
            .append( "; type=" )
            .append( mTypeId )
            .append( " (" )
            .append( mTypeName )
            .append( ")" )
            .append( "; object=" )
            .append( getObjectId() )
            .append( " (" )
            .append( mObjectUniqueId )
            .append( ")" )
            .append( "; property=" )
            .append( mPropertyId )
            .append( " (" )
            .append( mPropertyName )
            .append( ")" ).toString();
    }

    /**
     * @param property value for property
     */
    public void setProperty( TopologyProperty property )
    {
        Type type;

        mPropertyName = property.getName();
        mPropertyId = property.getPropertyID();
        // The type name is taken from the property's containing type. The type id is cleared
        // because that type is handled as a plain Type and no numeric id is read from it.
        type = (Type)property.getContainingType();
        mTypeName = type.getName();
        mTypeId = null;
    }
}
