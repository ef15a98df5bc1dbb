package com.raldaro.nitro.service.reporting;

import java.io.InputStream;

/**
 * A report as a byte stream together with its length.
 * The <code>getData</code> method should return an input stream.
 * 
 */
public interface ReportStream {
	/**
	 * Byte length of the report, which callers can use without reading the stream.
	 */
	public int getLength() ;
	public InputStream getData() ;
}
