package com.raldaro.nitro.admin.ui.data.common;

/**
 * The body of a JSON answer to an AJAX call of the console: a state ("success", "warn" or
 * "fail"), an optional message key and optional data.
 */
public class JsonResp
{
	private String state;
	private String message;
	private Object data;

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
