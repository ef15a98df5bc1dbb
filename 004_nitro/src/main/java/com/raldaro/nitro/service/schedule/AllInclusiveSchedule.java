package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/** All inclusive non-recurring schedule.
 */
public final class AllInclusiveSchedule extends BasePeriodSchedule implements IUnmarshallable, IMarshallable
{
    /*
     * Marker field naming the JiBX binding factory for this class.
     */
    public static final String JiBX_bindingList =  "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";


    /**
     * The class has no state of its own, so any two instances are equal. hashCode uses the class
     * so that it agrees with equals.
     */
    @Override
    public boolean equals(Object object) {
        // All instances are equal.
        return (object instanceof AllInclusiveSchedule);
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }


    public boolean isIncluded(long dateInMilliseconds) {
        return true;
    }


    // Always returns the argument.

	public long getPreviousIncludedTime(long dateInMilliseconds) {
		return dateInMilliseconds;
	}

	// Not defined. Always returns Long.MIN_VALUE.

	public long getPreviousExcludedTime(long dateInMilliseconds) {
		// Long.MIN_VALUE is the undefined marker. Because nothing is ever excluded, the base-class
		// exit, entry and previous-entry searches all end at Long.MIN_VALUE, and
		// getRecurringTimeAfter and getRecurringTimeBefore return null.
		return Long.MIN_VALUE;
	}


	// Always returns the argument.

	public long getNextIncludedTime(long dateInMilliseconds) {
		return dateInMilliseconds;
	}


	// Not defined. Always returns Long.MIN_VALUE.

	public long getNextExcludedTime(long dateInMilliseconds) {
		return Long.MIN_VALUE;
	}


	/** Always returns false.
	 */
	@Override
    public boolean isManaged()
	{
		// isManaged always returns false and setManaged does nothing, so the base-class
		// checkNotManaged never throws for this class.
		return false;
	}
	
	/** This schedule is never managed; there is no state to change.
	 */
	@Override
    public void setManaged()
	{
	}
	

    public boolean specifiesWholeDaysOnly()
	{
		return true;
	}
	
	/** Unmarshal factory method for JiBX-defined classes.
	 */
	public static AllInclusiveSchedule JiBX_MonitoringPolicies_newinstance_2_0( UnmarshallingContext ctx ) throws JiBXException {
		// JiBX calls this factory to create instances during unmarshalling. The class has no
		// fields to initialise.
		return new AllInclusiveSchedule();
	}
	
	// Unmarshal

	public void unmarshal( IUnmarshallingContext ctx ) throws JiBXException {
		// Get unmarshaller definition for class index
		int index = this.JiBX_getIndex();
		IUnmarshaller unm = ctx.getUnmarshaller( index );
		// Unmarshal instance using the definition
		unm.unmarshal( this, ctx );
	}

	// Marshal

	public void marshal( IMarshallingContext ctx ) throws JiBXException {
		// Get qualified class name for class index.
		String className = new String("com.raldaro.nitro.service.schedule.AllInclusiveSchedule");
		int index = this.JiBX_getIndex();
		// The class name and index must match the JiBX binding factory named in JiBX_bindingList.
		IMarshaller mar = ctx.getMarshaller( index, className );
		mar.marshal( this, ctx );
	}

	/**
	 * Marshal index. Read only accessor method.
	 * 
	 * @return JiBX class index.
	 */
	public int JiBX_getIndex() {
		// Index into the binding factory's marshaller and unmarshaller tables. It must match the
		// generated binding.
		return 88;
	}

}
