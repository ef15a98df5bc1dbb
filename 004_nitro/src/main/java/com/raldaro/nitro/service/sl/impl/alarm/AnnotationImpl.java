/*
 * Holds one alarm annotation: its ID, text, author username, creation time and owning alarm ID.
 * Every field except the ID has a public getter and setter.
 */
package com.raldaro.nitro.service.sl.impl.alarm;

import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;

import java.util.Date;

public class AnnotationImpl implements Annotation {

	private String mID;
	private String mText;
	private String mUsername;
	private Date mCreatedTime;
	private String mAlarmID;

	public String getID() {
		return mID;
	}

	public String getText()
	{
		return mText;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public Date getCreatedTime()
	{
		return mCreatedTime;
	}

	public void setText(String aText)
	{
		mText = aText;
	}

	public void setUsername(String aUsername)
	{
		mUsername = aUsername;
	}

	public void setCreatedTime(Date aCreatedTime)
	{
		mCreatedTime = aCreatedTime;
	}

	/**
	 * Private, so no caller outside this class can assign the ID through it.
	 */
	private void setID(String aID)
	{
		mID = aID;
	}

	public String getAlarmID()
	{
		return mAlarmID;
	}

	public void setAlarmID(String aAlarmID)
	{
		mAlarmID = aAlarmID;
	}
}
