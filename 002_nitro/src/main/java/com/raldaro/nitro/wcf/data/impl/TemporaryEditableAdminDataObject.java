package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceHelper;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectEditableInterface;
import com.raldaro.nitro.wcf.interfaces.exception.UnmodifiablePropertyException;
import com.raldaro.wcf.data.messages.ErrorMessage;
import com.raldaro.wcf.data.messages.StatusMessage;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* A subclass of AdminDataObjectImpl that allows the object to be edited.
* <br/> The id of that object is a timestamp, so it is unique.
* Every new instance created from the same original Data Object a new id.
* <br/> The id of the original Data Object is kept as a property.
*
*/
public class TemporaryEditableAdminDataObject extends AdminDataObjectImpl implements AdminDataObjectEditableInterface
{
    private static final LogCategory CAT = 
        LogCategory.getInstance( TemporaryEditableAdminDataObject.class );
	/** the id of the original data object */
	private String mRealId = null;

	/** set of changed properties */
	private Set<String> mChangedProps = null;
	
	/** set of unmodifiable properties, if any */
	private Set<String> mUnmodifiableProperties = null;
	
	/** Indicates if a proposed change to an unmodifiable property results in an exception */
	private boolean mExceptionOnUnmodifiable = false;
  
	/**
	 * Constructs a new instance by copying the ImplInstance of the given Admin DataObject
	 * @see AdminDataObjectImpl
	 * @param obj the AdminDataObject to copy
	 */
	protected TemporaryEditableAdminDataObject(AdminDataObjectImpl obj, String realId)
	{
		// The id is the construction time in milliseconds, so two copies made within the same
		// millisecond get the same id; the original id is kept separately in mRealId.
		super( obj, String.valueOf( System.currentTimeMillis() ) );
		mRealId = realId;
		mChangedProps = new HashSet<String>( 1 );	// there will be very few changed props
													// typically 1
		TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo( obj.getType().getName() );
		if (holder != null) {
		    AdminDataTypeInfo info = holder.getTypeInfo();
		    mUnmodifiableProperties = info.getAllUnmodifiableProperties();
		}
	    // Set last so that any set() calls made while the superclass constructor copies the object
	    // skip the unmodifiable check and are not recorded as changes.
	    mExceptionOnUnmodifiable = true;
	}
  
	/**
	 * @return the real id
	 */
	public String getRealId()
	{
		return mRealId;
	}

	/**
	 * Cannot be made editable twice
	 */
	@Override
	protected TemporaryEditableAdminDataObject makeEditable()
	{
		return this;
	}
  
	/**
	 * @return true
	 */
	@Override
	public boolean isEditable()
	{
		return true;
	}
  
	/**
	 * @see AdminDataObjectImpl#isSame(java.lang.Object)
	 */
	@Override
	public boolean isSame( Object obj )
	{
		if( obj instanceof TemporaryEditableAdminDataObject )
		{
			// Two editable copies match when their same-hash codes are equal, regardless of their
			// timestamp ids.
			if( getSameHashCode() == ( (TemporaryEditableAdminDataObject)obj ).getSameHashCode() )
			{
				return true;
			}
		}
		else if( obj instanceof AdminDataObjectImpl )
		{
			// For a plain AdminDataObjectImpl the comparison is delegated to it, so both
			// directions use the same rule.
			return ( (AdminDataObjectImpl)obj ).isSame( this );
		}
		return false;
	}
  
	public ErrorMessage store( String path, 
                               Object value,
                               SpecificTimeRange specificTimeRange)
	{
		// Any exception from set, including UnmodifiablePropertyException, is turned into an
		// ErrorMessage; null means the value was stored.
		try
		{
			set( path, value, specificTimeRange );
		}
		catch( Exception eExp )
		{
			CAT.debug( "Exception trying to set value", eExp );
			return new ErrorMessage( eExp.getLocalizedMessage() );
		}
		return null;
	}

	public List<StatusMessage> validate( String path, 
                                         SpecificTimeRange specificTimeRange ) {
	    // Returns null in every case.
	    return null;
	}
	
	
    /**
     * Keeps this flag and the superclass flag in step.
     */
    public void setExceptionOnUnmodifiable( boolean excOnUnmodifiable ) {
        mExceptionOnUnmodifiable = excOnUnmodifiable;
        setExceptionOnUnmodifieableProp( excOnUnmodifiable );
    }
    
    @Override
    @FindbugsSuppressWarnings(value = "UR_UNINIT_READ_CALLED_FROM_SUPER_CONSTRUCTOR", justification = "mExceptionOnUnmodifiable is false when method set is invoke from superclass constructor")
    public void set( String path, Object value, SpecificTimeRange specificTimeRange )
    {
        // The unmodifiable check runs before the value is written, so a rejected path leaves the
        // object unchanged.
        if( mExceptionOnUnmodifiable && mUnmodifiableProperties != null && mUnmodifiableProperties.contains( path ) ) {
            throw new UnmodifiablePropertyException( path, getType().getName() );
        }
        
        super.set( path, value, specificTimeRange );
        
        // Only changes made while the flag is on are tracked; turning it off with
        // setExceptionOnUnmodifiable also stops recording changed paths.
        if( mExceptionOnUnmodifiable ) {
            mChangedProps.add( path );
        }
    }
	
	/**
	 * Gets the set of changed properties
	 * @return the set of changed properties for this instance
	 */
	public Set<String> getChangedProps()
	{
		// Never returns null; callers get an empty set instead.
		if( mChangedProps == null )
		{
			return Collections.emptySet();
		}
		return mChangedProps;
	}
	
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals( Object o )
    {
        return super.equals( o );
    }
}
