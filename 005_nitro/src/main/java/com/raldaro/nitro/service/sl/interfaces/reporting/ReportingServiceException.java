package com.raldaro.nitro.service.sl.interfaces.reporting;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when the reporting service cannot run, store or read back a report.
 */
public class ReportingServiceException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public ReportingServiceException()
    {
        super();
    }

    public ReportingServiceException(String message)
    {
        super(message);
    }

    public ReportingServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportingServiceException(Throwable cause)
    {
        super(cause);
    }
}
