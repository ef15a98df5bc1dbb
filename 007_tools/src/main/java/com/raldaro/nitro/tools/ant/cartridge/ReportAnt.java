package com.raldaro.nitro.tools.ant.cartridge;

/**
 * Holds the id of a performance report, used as a nested element of a
 * WCF dashboard component.
 */
public class ReportAnt
{
    private String mReportID;

    public String getReportId()
    {
        return mReportID;
    }

    /**
     * The performance report id.
     * 
     * @ant.required
     */
    public void setReportId(String value)
    {
        mReportID = value;
    }
}
