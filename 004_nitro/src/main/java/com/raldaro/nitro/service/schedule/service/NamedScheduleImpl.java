/*
 * Gives a Schedule a name and a description, and adds id, version, creation-time and cartridge
 * fields for persistence. Schedule queries are forwarded to the wrapped schedule, most of them
 * after checking that one is set. Managed state lives in the wrapped schedule: isManaged reads it,
 * and the setters for name, schedule and description refuse to change anything once it is true.
 * The JiBX methods map id, name and description to attributes and the wrapped schedule to a child
 * element. The access class calls them in a fixed order: newinstance, then unmarshalAttr, then
 * unmarshal; and marshalAttr, then marshal.
 */
package com.raldaro.nitro.service.schedule.service;

import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.sql.Timestamp;
import java.util.Date;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class NamedScheduleImpl implements NamedSchedule, IUnmarshallable, IMarshallable
{


	private String mId;

	private String mVersionID;

	private Timestamp mCreatedTimestamp;

	private boolean mIsUserCreated;

	private String mCartridgeName;

	private String mCartridgeVersion;

	public String getId()
	{
		return mId;
	}

	public void setId( String id )
	{
		mId = id;
	}

	public String getVersionID()
	{
		return mVersionID;
	}

	public void setVersionID( String versionID )
	{
		mVersionID = versionID;
	}

	public Timestamp getCreatedTimestamp()
	{
		return mCreatedTimestamp;
	}

	public void setCreatedTimestamp( Timestamp createdTimestamp )
	{
		mCreatedTimestamp = createdTimestamp;
	}

	public boolean getIsUserCreated()
	{
		return mIsUserCreated;
	}

	public void setIsUserCreated( boolean isUserCreated )
	{
		mIsUserCreated = isUserCreated;
	}

	public String getCartridgeName()
	{
		return mCartridgeName;
	}

	public void setCartridgeName( String name )
	{
		mCartridgeName = name;
	}

	public String getCartridgeVersion()
	{
		return mCartridgeVersion;
	}

	public void setCartridgeVersion( String version )
	{
		mCartridgeVersion = version;
	}

	/**
	 * Clears the versioning info.
	 */
	public void clearVersioningInfo()
	{
		// Only the version ID is reset; the id, created timestamp and cartridge fields keep their
		// values.
		setVersionID( null );
	}

    private static final long serialVersionUID = 1L;

    private String mName;

    private String mDescription = null;

    /**
     * While this is null, every delegating query that calls checkScheduleSet throws
     * IllegalStateException.
     */
    private Schedule mSchedule = null;

    //~ Constructors -------------------------------------------------------------------------------------------------

    /** For Hibernate */
    NamedScheduleImpl()
    {
    }

    /**
     * Leaves the schedule null, so the delegating queries throw until setSchedule is called; the
     * assert only runs when assertions are enabled.
     */
    protected NamedScheduleImpl( String name )
    {
        assert null != name;
        mName = name;
        mSchedule = null;
        mDescription = null;
    }

    /**
     * A null description is allowed here, but name and schedule are asserted non-null.
     */
    protected NamedScheduleImpl( String name, String description, Schedule schedule )
    {
        assert null != name;
        assert null != schedule;
        mId = null;
        mName = name;
        mSchedule = schedule;
        mDescription = description;
    }

    //~ Methods ------------------------------------------------------------------------------------------------------

    // delegate all operations to the actual schedule instance
    public boolean isIncluded() {
        checkScheduleSet();
        return getSchedule().isIncluded();
    }

    public boolean isIncluded( long calendarTime ) {
        checkScheduleSet();
        return getSchedule().isIncluded( calendarTime );
    }

    public long getPreviousIncludedTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getPreviousIncludedTime( milliTime );
    }

    public long getPreviousExcludedTime( long milliTime ) {
        checkScheduleSet();
        // A time outside the wrapped schedule is itself excluded, so it is returned unchanged; for
        // example, an excluded 10:00 yields 10:00 without asking the wrapped schedule.
        if( !getSchedule().isIncluded( milliTime ) ) {
            // we are not in the period, thus most recent excluded time is milliTime
            return milliTime;
        }
        return getSchedule().getPreviousExcludedTime( milliTime );
    }

    public long getNextIncludedTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getNextIncludedTime( milliTime );
    }

    public long getNextExcludedTime( long milliTime ) {
        checkScheduleSet();
        // Same short cut as getPreviousExcludedTime: an excluded time is its own next excluded
        // time.
        if( !getSchedule().isIncluded( milliTime ) ) {
            // we are not in the period, thus next excluded time is milliTime
            return milliTime;
        }
        return getSchedule().getNextExcludedTime( milliTime );
    }

    public long getPreviousEntryTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getPreviousEntryTime( milliTime );
    }

    public long getPreviousExitTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getPreviousExitTime( milliTime );
    }

    public long getNextEntryTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getNextEntryTime( milliTime );
    }

    public long getNextExitTime( long milliTime ) {
        checkScheduleSet();
        return getSchedule().getNextExitTime( milliTime );
    }

    public String getName()
    {
        return mName;
    }

    public void setName( String name )
    {
        assert null != name;
        // The managed check runs before the assignment, so a managed schedule keeps its old name
        // when this throws.
        checkNotManaged();
        mName = name;
    }

    private void checkScheduleSet()
    {
        if( getSchedule() == null ) {
            throw new IllegalStateException( "NamedScheduleImpl does not have an actual schedule set yet." );
        }
    }

    private void checkNotManaged()
    {
        // With no wrapped schedule, isManaged is false, so the setters are always allowed before a
        // schedule is set.
        if( isManaged() ) {
            throw new IllegalStateException( "Attempting to update a managed object." );
        }
    }

    public Schedule getSchedule()
    {
        return mSchedule;
    }

    public void setSchedule( Schedule schedule )
    {
        assert null != schedule;
        // Once the current wrapped schedule is managed, it cannot be swapped out through this
        // setter.
        checkNotManaged();
        mSchedule = schedule;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription( String description )
    {
        checkNotManaged();
        mDescription = description;
    }


    public boolean isManaged()
    {
        // A missing schedule counts as unmanaged rather than throwing.
        return getSchedule() == null ? false : getSchedule().isManaged();
    }

    public void setManaged()
    {
        // Marking requires a wrapped schedule and marks that schedule, which then makes this
        // object managed too.
        checkScheduleSet();
        getSchedule().setManaged();
    }

    public boolean specifiesWholeDaysOnly()
    {
        return getSchedule().specifiesWholeDaysOnly();
    }

    public String getScheduleXML() throws JiBXException
    {
        return JibxHelper.toXML( mSchedule );
    }

    public void setScheduleXML( String scheduleXML ) throws JiBXException
    {
        // Replaces the wrapped schedule with the one parsed from the XML string as a Schedule.
        mSchedule = (Schedule)JibxHelper.unmarshalXML( scheduleXML, Schedule.class );
    }

    @Override
    public String toString()
    {
        // The wrapped schedule appears through its own toString, or as "null" when none is set.
        return "Named schedule: " + mName + " (" + mSchedule + ")";
    }

    public Date getRecurringTimeAfter(Date date)
    {
        checkScheduleSet();

        return this.mSchedule.getRecurringTimeAfter(date);
    }

    public Date getRecurringTimeBefore(Date date)
    {
        checkScheduleSet();

        return this.mSchedule.getRecurringTimeBefore(date);
    }

    //~ JiBX Code ----------------------------------------------------------------------------------------------------


    public static final String JiBX_bindingList =
        "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public static NamedScheduleImpl
    JiBX_MonitoringPolicies_newinstance_1_0( UnmarshallingContext ctx )
        throws JiBXException {
        // Uses the package-private no-argument constructor, so every field starts null or false
        // until the attribute and content passes fill them.
        return new NamedScheduleImpl();
    }

    public final NamedScheduleImpl
    JiBX_MonitoringPolicies_unmarshalAttr_1_0
        ( UnmarshallingContext ctx ) throws JiBXException {
        NamedScheduleImpl obj = this;
        ctx.pushTrackedObject( this );
        // With a null default, attributeText yields null when the attribute is absent, so a
        // missing id, name or description becomes null.
        obj.mId = ctx.attributeText
            ( null, "id", null );
        obj.mName = ctx.attributeText
            ( null, "name", null );
        obj.mDescription = ctx.attributeText
            ( null, "description", null );
        ctx.popObject();
        return obj;
    }

    public final NamedScheduleImpl
    JiBX_MonitoringPolicies_unmarshal_1_0
        ( UnmarshallingContext ctx ) throws JiBXException {
        NamedScheduleImpl obj = this;
        ctx.pushObject( this );
        // The unmarshaller at index 66 is asked whether its element comes next. If it does, the
        // current schedule is passed in to be filled. If not, any existing schedule is cleared to
        // null.
        if (((IUnmarshallingContext)ctx).getUnmarshaller( 66 ).isPresent( (IUnmarshallingContext)ctx )) {
            (obj).mSchedule = (Schedule)((IUnmarshallingContext)ctx).getUnmarshaller( 66 ).unmarshal( (obj).mSchedule, (IUnmarshallingContext)ctx );
        } else {
            (obj).mSchedule = null;
        }
        ctx.popObject();
        return obj;
    }

    public void unmarshal( IUnmarshallingContext ctx )
        throws JiBXException {
        // Index 67 is the same one JiBX_getIndex reports and marshal looks up.
        ctx.getUnmarshaller( 67 ).unmarshal( this, ctx );
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_1_0( MarshallingContext ctx )
        throws JiBXException {
        ctx.pushObject( this );
        MarshallingContext ictx = ctx;
        // Null fields produce no attribute at all, which unmarshalling turns back into null.
        if ( (mId!=null)) {
            ictx = ictx.attribute
                ( 0, "id", mId );
        }
        if ( (mName!=null)) {
            ictx = ictx.attribute
                ( 0, "name", mName );
        }
        if ( (mDescription!=null)) {
            ictx = ictx.attribute
                ( 0, "description", mDescription );
        }
        
        ctx.popObject();
 
    }

    public final void JiBX_MonitoringPolicies_marshal_1_0( MarshallingContext ctx )
        throws JiBXException {
        ctx.pushObject( this );
        // A null schedule writes no child element, matching the unmarshal side, which sets null
        // when that element is absent.
        if ( ((mSchedule) != null)) {
            ((IAbstractMarshaller)((IMarshallingContext)ctx).getMarshaller( 66,"com.raldaro.nitro.service.schedule.Schedule" )).baseMarshal( (mSchedule), (IMarshallingContext)ctx );
        }
        ctx.popObject();
 
    }

    public void marshal( IMarshallingContext ctx ) throws JiBXException {
        ctx.getMarshaller( 67,"com.raldaro.nitro.service.schedule.service.NamedScheduleImpl" ).marshal( this, ctx );
    }

    /**
     * Must stay equal to the index used in the marshal and unmarshal lookups above.
     */
    public int JiBX_getIndex() { return 67; }
}
