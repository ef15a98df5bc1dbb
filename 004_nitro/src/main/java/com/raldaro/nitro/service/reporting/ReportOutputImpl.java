/*
 * Records the result of one report run: identifiers, run time, an error message whose absence
 * means success, the generated bytes with their size, and the ReportContext used. The members are
 * plain getters and setters, except that setData keeps the size consistent with the array.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportOutput;

import java.sql.Timestamp;
import java.util.Date;

public class ReportOutputImpl implements ReportOutput 
{
    private String mId;
    private String mScheduledReportId;
    private Timestamp mDateRun;
    private String mErrorMessage;
    private int mSize;
    private byte[] mData;
    private ReportContext mReportContext;
    
    public ReportOutputImpl() {
    }
    
    public ReportOutputImpl( String id, Date dateRun )
    {
        mId = id;
        // Copies the date's millisecond time into a new Timestamp, so later changes to the Date do
        // not affect it; null stays null.
        mDateRun = dateRun != null ? new Timestamp( dateRun.getTime() ) : null;
    }

    public ReportOutputImpl( String id, Date dateRun, String errorMessage, ReportContext reportContext, 
    						 String scheduledReportId, int size )
    {
        mId = id;
        // Here dateRun must not be null, since getTime is called on it.
        mDateRun = new Timestamp( dateRun.getTime() );
        mErrorMessage = errorMessage;
        mReportContext = reportContext;
        mScheduledReportId = scheduledReportId;
        mSize = size;
    }

    @Override
    public String getId()
    {
        return mId;
    }
    
    protected void setId(String id) {
    	mId = id;
    }

	/**
	 * The ID of the ScheduledReport that generated this report.
	 */
    @Override
	public String getScheduledReportId()
	{
		return mScheduledReportId;
	}

	public void setScheduledReportId(String scheduledReportId) 
	{
		mScheduledReportId = scheduledReportId;
	}

    @Override
	public Timestamp getDateRun()
    {
        return mDateRun;
    }
	
	public void setDateRun(Timestamp dateRun) 
	{
		mDateRun = dateRun;
	}

    @Override
    public boolean wasSuccessful()
    {
        // Success is derived only from the message: any non-null message, even an empty one,
        // counts as failure.
        return mErrorMessage == null;
    }

    @Override
    public String getErrorMessage()
    {
        return mErrorMessage;
    }
    
    public void setErrorMessage( String message )
    {
    	mErrorMessage = message;
    }
    
    @Override
    public int getSize()
    {
        return mSize;
    }

    /**
     * A value set here is replaced the next time setData runs.
     */
    public void setSize( int size )
    {
        mSize = size;
    }

    @Override
    public byte [] getData()
    {
        return mData;
    }
    
    public void setData( byte [] data )
    {
    	mData = data;
    	// Size follows the array: a 2048-byte array gives 2048, and null gives 0. The array is
    	// stored and later returned by reference.
    	mSize = data != null ? data.length : 0;
    }

	@Override
	public ReportContext getReportContext() {
		return mReportContext;
	}
	
	/**
	 * Package-private, so only classes in this package can attach the context after construction.
	 */
	void setReportContext( ReportContext reportContext ) {
		mReportContext = reportContext;
	}
}
