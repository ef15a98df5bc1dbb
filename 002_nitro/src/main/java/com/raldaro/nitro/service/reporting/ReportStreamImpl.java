/*
 * Pairs a report's input stream with a byte count supplied by the caller; neither value is checked
 * against the other.
 */
package com.raldaro.nitro.service.reporting;

import java.io.InputStream;

public class ReportStreamImpl implements ReportStream {

	private final int mLength;
	private final InputStream mData;
	
	public ReportStreamImpl (int numbOfBytes, InputStream inputStream) {
		mLength = numbOfBytes;
		mData = inputStream;
	}
	public int getLength() {
		return mLength;
	}

	public InputStream getData() {
		return mData;
	}
}
