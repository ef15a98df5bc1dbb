package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class LicensingException extends AdminDataSourceException
{
	public static final int CAUSECODE = 200;

	public LicensingException() {
		super("The operation is not allowed by the current license", CAUSECODE);
	}
}
