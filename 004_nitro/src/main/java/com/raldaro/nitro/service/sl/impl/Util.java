package com.raldaro.nitro.service.sl.impl;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the service layer commands.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * Reads a whole text file, decoded as UTF-8.
	 */
	public static String readTextFile(String path) throws IOException
	{
		return FileUtils.readFileToString(new File(path), "UTF-8");
	}

	/**
	 * Copies a file, replacing the target.
	 */
	public static void copy(File from, File to) throws IOException
	{
		FileUtils.copyFile(from, to);
	}
}
