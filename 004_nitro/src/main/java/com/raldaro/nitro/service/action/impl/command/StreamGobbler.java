package com.raldaro.nitro.service.action.impl.command;

import com.raldaro.common.log.LogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the output of a started process on its own thread until the stream ends, so the process
 * never blocks on a full pipe. Each line is logged at debug level.
 */
public class StreamGobbler extends Thread
{
	private static final LogCategory CAT = LogCategory.getInstance(StreamGobbler.class);

	private final InputStream mStream;

	public StreamGobbler(InputStream stream)
	{
		super("StreamGobbler");
		setDaemon(true);
		mStream = stream;
	}

	@Override
	public void run()
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(mStream));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				CAT.debug(line);
			}
		}
		catch (IOException e)
		{
			CAT.ignoreException("Process output could not be read", e);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				CAT.ignoreException("Process output could not be closed", e);
			}
		}
	}
}
