/*
 * Suppresses repeated log messages within a per-thread session by remembering a key for each
 * message already logged on the current thread.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogOncePolicy;
import com.raldaro.common.util.HashUtil;

import java.util.HashSet;

public class ThreadLocalLogOncePolicy extends ThreadLocal<HashSet<String>> implements LogOncePolicy
{
	/**
	 * Must run on a thread before either shouldLog method, since initialValue is not overridden
	 * and get() would otherwise return null.
	 */
	public void newLoggingSession()
	{
		set(new HashSet<String>(4));
	}

	public void releaseLoggingSession()
	{
		remove();
	}

	public boolean shouldLogMessage(String categoryName, String id, Object[] params, Throwable throwable, String source)
	{
		StringBuffer buf = new StringBuffer();
		// The key is category:id, plus a hash of params and the exception class when present;
		// source is not part of it, so the same message from two sources logs once.
		buf.append(categoryName).append(':').append(id);
		if(params != null)
			buf.append(':').append(HashUtil.hashArray(params));
		if(throwable != null)
			buf.append(':').append(throwable.getClass());
		String fullMsgId = buf.toString();
		if(get().contains(fullMsgId))
			return false;
		get().add(fullMsgId);
		return true;
	}

	public boolean shouldLogRawMessage(String categoryName, String message, Throwable throwable, String source)
	{
		StringBuffer buf = new StringBuffer( categoryName );
		buf.append(':').append(message);
		if(throwable != null)
			buf.append(':').append(throwable.getClass());
		String fullMsgId = buf.toString();
		if(get().contains(fullMsgId))
			return false;
		get().add(fullMsgId);
		return true;
	}
}
