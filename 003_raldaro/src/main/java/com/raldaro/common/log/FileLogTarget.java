package com.raldaro.common.log;

import com.raldaro.common.io.NativeFile;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.QuestHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/*
 * Base class for log targets that write to files.
 * 
 * @see FormattedFileLogTarget
 */
public abstract class FileLogTarget extends AsynchronousLogTarget
{
	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Format for information appended to the file name
	 */
	private final SimpleDateFormat FILENAME_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

	/**
	 * Suffix for the filename
	 */
	private final String mFilenameSuffix;

	/**
	 * Base name for the filename
	 */
	private final String mBaseFilenamePrefix;

	//-----------------------------------------------------------------------------------------------------------------
	// VARIABLES 
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Directory that this file is in
	 */
	private File mDirectory;

	/**
	 * Name of the file
	 */
	private File mFile;

	/**
	 * FileName for an open log file
	 */
	private String mFilenamePrefix;

	/**
	 * Index for file name rollover
	 */
	private int mFileIndex;

	/**
	 * The lowest value allowed for the rollover index
	 * 
	 * @see #getMinRolloverIndex()
	 * @see #setMinRolloverIndex(int)
	 */
	private int mMinRolloverIndex = 2;

	/**
	 * Maximum number of rollover files allowed to exist at any one time. Once this
	 * number is reached and still more files need to be added, the oldest file will be erased.
	 * 
	 * @see #getMaxRolloverCount()
	 * @see #setMaxRolloverCount(int)
	 */
	private int mMaxRolloverCount = 50;

	/**
	 * Indicates whether compressed backups should be created.
	 */
	private boolean mCompressOnRollover = false;

	/**
	 * Flag to indicate whether a rollover purge has been completed
	 */
	private boolean mRolloverComplete = false;

	/**
	 * Maximum number of log sets (files sharing one timestamp) to keep
	 */
	private int mMaxSetCount = 3;

	/**
	 * Maximum file size
	 * 
	 * @see #setMaxFileSize(long)
	 * @see #getMaxFileSize()
	 */
	private long mMaxFileSize = 20 * 1024 * 1024;

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Creates an instance with the specified threshold and base file name prefix.
	  *
	 * @param threshold minimum threshold level
	 * @param baseFilenamePrefix base name for the log files
	 * @param fileNameSuffix suffix for the filename (e.g. ".log")
	 */
	public FileLogTarget(final LogLevel threshold, final String baseFilenamePrefix, final String fileNameSuffix)
	{
		super(threshold);
		mBaseFilenamePrefix = baseFilenamePrefix;
		mFilenameSuffix = fileNameSuffix;

		// No prefix yet: the first openAsync picks one from the current time. The index starts at
		// 1, so the first file of a set is numbered 001.
		mFilenamePrefix = null;
		mFileIndex = 1;
	}

	/**
	 * Reads the same flag as isCompressOnRollover, so either getter/setter pair can be used.
	 */
	public synchronized boolean isCompressBackups()
	{
		return (mCompressOnRollover);
	}
	/**
	 * Sets whether compressed backups are created.
	 * 
	 * @param compress 
	 */
	public synchronized void setCompressBackups(final boolean compress)
	{
		mCompressOnRollover = compress;
	}
		
	public synchronized boolean isCompressOnRollover()
	{
		return (mCompressOnRollover);
	}
	/**
	 * Sets whether the rolled over files are compressed.
	 *
	 * @param compressOnRollover
	 */
	public synchronized void setCompressOnRollover(final boolean compressOnRollover)
	{
		mCompressOnRollover = compressOnRollover;
	}
		
	public synchronized String getDirectory()
	{
		// mDirectory stays null until setDirectory is called, so a directory must be set before
		// this is used.
		return (mDirectory.getAbsolutePath());
	}
	public synchronized File getDirectoryAsFile()
	{
		return (mDirectory);
	}
	/**
	 * Sets the directory that the log files are written to.
	 *
	 * @param directory 
	 */
	public synchronized void setDirectory(String directory)
	{
		mDirectory = QuestHome.getAbsoluteOrRelativeStateFile(directory);
	}

	public synchronized File getFile()
	{
		return (mFile);
	}

	/**
	 * Sets the file that this target writes to. The file should not be open.
	  * <p/>
	  * If the path is valid and the native file module has been enabled, the POSIX
	  * file permissions will be set to 664.
	  *
	 * @param f
	 */
	protected synchronized void setFile(final File f)
	{
		mFile = f;
		// Permissions are changed only when the file already exists and native file support is
		// enabled. A failure is logged and the file is still used.
		if( mFile.exists() && NativeFile.isEnabled())
		{
			NativeFile n = new NativeFile(mFile);
			try
			{
				n.setPermissions( 0664 );
			}
			catch( IOException ioe )
			{
				internalLogError( "Could not set require file permissions on " + mFile, ioe );
			}
		}
	}

	public abstract long getFileSize();

	/**
	 * Same as {@link #getMaxRolloverCount}
	 */
	public synchronized int getMaxBackupCount()
	{
		return (mMaxRolloverCount);
	}
	/**
	 * Same as {@link #setMaxRolloverCount}
	 */
	public synchronized void setMaxBackupCount(final int maxBackupCount)
	{
		mMaxRolloverCount = maxBackupCount;
	}

	public synchronized int getMaxRolloverCount()
	{
		return (mMaxRolloverCount);
	}
	public synchronized void setMaxRolloverCount(final int maxRolloverCount)
	{
		mMaxRolloverCount = maxRolloverCount;
	}

	public synchronized int getMinRolloverIndex()
	{
		return (mMinRolloverIndex);
	}
	public synchronized void setMinRolloverIndex(final int minRolloverIndex)
	{
		mMinRolloverIndex = minRolloverIndex;
	}

	public synchronized long getMaxFileSize()
	{
		return (mMaxFileSize);
	}
	public synchronized void setMaxFileSize(final long maxFileSize)
	{
		mMaxFileSize = maxFileSize;
	}

	public synchronized int getMaxSetCount()
	{
		return (mMaxSetCount);
	}
	public synchronized void setMaxSetCount(final int maxSetCount)
	{
		mMaxSetCount = maxSetCount;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// INTERNAL
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Called to open the log file (and perform any other required initialization). When this method returns,
	 * the log is ready to receive messages.
	 *
	 * @throws IOException if a problem occurs during opening
	 */
	protected final synchronized void openAsync() throws IOException
	{
		// Repeats until openImpl succeeds. Only FileNotFoundException for a file that already
		// exists leads to another attempt, with the next index; any other IOException goes to
		// the caller.
		while (true)
		{
			// Find an unused timestamp for the file name prefix
			findUnusedTimestamp();
			
			// findUnusedTimestamp keeps an existing prefix. After a rollover, the new file
			// therefore shares the set's timestamp and differs only by index.
			final File f = FileUtil.makeFilename(getDirectoryAsFile(), mFilenamePrefix, mFilenameSuffix, mFileIndex, false);
			if ( ! f.getParentFile().isDirectory() )
			{
				// Missing parent directories are created with mode 0775.
				CommonFileUtil.mkdirsWithWarning( f.getParentFile(), 0775);
			}

			// Open the file
			internalLogDebug("Opening log file: " + f);

			try
			{
				openImpl(f);
			}
			catch (final FileNotFoundException e)
			{
				if (!f.exists())
				{
					throw e;
				}
				mFileIndex++;
				// The file may already have been created by another process; try again
				internalLogDebug("Could not open log file (may already have been created by another process), trying again", e);
				continue;
			}

			// Set only after a successful open, so the permission change applies to the file just
			// created.
			setFile(f);
			break;
		}
		
		// Purge old log sets beyond the maximum set count
		if (!mRolloverComplete)
		{
			// Purging runs once per instance, because purgeLogSets sets mRolloverComplete and
			// later opens from rollOver then skip it. A set count of zero or less turns purging
			// off.
			if (mMaxSetCount > 0)
			{
				purgeLogSets();
			}
		}
	}

	protected final void logAsync(final LogMessage message) throws IOException
	{
		// Log the message
		writeImpl(message);

		final long maxFileSize = getMaxFileSize();	// cache value since it might change
		// A maximum of zero or less turns rollover off. The size is checked after writing, so the
		// message that crosses the limit stays in the old file.
		if (maxFileSize > 0 && getFileSize() >= maxFileSize)
		{
			rollOver();
		}
	}

	protected final void flushAsync() throws IOException
	{
		// Flush the log
		flushImpl();
	}

	protected final void closeAsync() throws IOException
	{
		// Close the log;
		closeImpl();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// ABSTRACT
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Called to perform the actual opening of the log file (and perform any other required initialization.
	 * When this method returns, the log is ready to receive messages.
	 *
	 * @param f file to open
	 * @throws IOException if a problem occurs during opening
	 */
	protected abstract void openImpl(final File f) throws IOException;

	/**
	 * Called to actually log a message to the file.
	 *
	 * @param message message to log
	 * @throws IOException if a problem occurs during writing
	 */
	protected abstract void writeImpl(final LogMessage message) throws IOException;

	/**
	 * Called to flush the output to disk.
	 *
	 * @throws IOException if a problem occurs during flushing
	 */
	protected abstract void flushImpl() throws IOException;

	/**
	 * Called to close the log file.
	 *
	 * @throws IOException if a problem occurs during closing
	 */
	protected abstract void closeImpl() throws IOException;

	//-----------------------------------------------------------------------------------------------------------------
	// PRIVATE
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Finds an unused time stamp to prefix the files.
	 */
	private synchronized void findUnusedTimestamp()
	{
		// The prefix is chosen once; every later file of this instance reuses it.
		if (mFilenamePrefix != null)
			return;

		Date timestamp = new Date();
		final File dir = getDirectoryAsFile();
		final boolean compressRollover = isCompressOnRollover();

		mFilenamePrefix = buildFileNamePrefix(timestamp);

		// Only the index-1 name is probed, with ".gz" appended when compression on rollover is on.
		// Each collision moves the timestamp one second ahead: if time part 101500 is taken,
		// 101501 is tried next.
		File tempFile = FileUtil.makeFilename(dir, mFilenamePrefix, mFilenameSuffix, 1, compressRollover);

		// Pass through each of the files until we find one that does not exist
		while (tempFile.exists())
		{
			// Continue to increment the timestamp by one second until a file that does not exist is found
			timestamp = new Date(timestamp.getTime() + 1000L);
			mFilenamePrefix = buildFileNamePrefix(timestamp);
			tempFile = FileUtil.makeFilename(dir, mFilenamePrefix, mFilenameSuffix, 1, compressRollover);
		}
	}

	// Build the fileNamePrefix based on the timestamp provided
	private String buildFileNamePrefix(final Date timestamp)
	{
		// SimpleDateFormat is not thread-safe. Every use of this shared instance runs while this
		// target's lock is held.
		return (mBaseFilenamePrefix + '_' + FILENAME_TIMESTAMP_FORMAT.format(timestamp));
	}

	private synchronized void rollOver() throws IOException
	{
		// Close and optionally compress the current file
		final File file = getFile();
		final File directory = file.getParentFile();

		// Close the log
		closeAsync();

		// Compress old
		if (isCompressOnRollover())
		{
			internalLogDebug("Compressing old backup: " + file);
			// Compression comes after the close, so all buffered output is in the file before it
			// is read.
			FileUtil.compress(file);
		}

		// Remove oldest if needed
		final int oldestIndex = mFileIndex - getMaxRolloverCount();
		// oldestIndex is computed from the index just closed. With a maximum of 50 and file 052
		// just closed, oldestIndex is 2, so 002 is removed before 053 opens. With the default
		// minimum of 2, file 001 is never removed here.
		mFileIndex++;

		if (oldestIndex >= getMinRolloverIndex())
		{
			// Build the name of the file
			File oldestFile = FileUtil.makeFilename(directory, mFilenamePrefix, mFilenameSuffix, oldestIndex, false);
			
			// The oldest file may have been compressed, or the compression setting may have
			// changed since. The ".gz" name is therefore tried when the plain one is absent.
			if (!oldestFile.exists())
			{
				// Fall back to the compressed name
				internalLogDebug("Old back up does not exist: " + oldestFile);
				oldestFile = FileUtil.makeFilename(directory, mFilenamePrefix, mFilenameSuffix, oldestIndex, true);
			}
			
			// Delete the file if it exists
			if (oldestFile.exists())
			{
				internalLogDebug("Deleting oldest backup: " + oldestFile);
				CommonFileUtil.deleteWithWarning(oldestFile);
			}
		}

		// Now that the file is compressed and the oldest is gone, open up the log again
		openAsync();
	}

	/**
	 * Purges logs if the number of log sets exceeds the maximum set count.
	 */
	private void purgeLogSets()
	{
		// TreeMap keys sort ascending by Date, so iteration starts with the oldest set.
		final Map logSets = new TreeMap();
		final int begin = mBaseFilenamePrefix.length() + 1; // one more for underscore
		// These are the positions of the timestamp inside a file name. The pattern's fields are
		// fixed-width, so its length equals the formatted length. With base "AppLog", begin is 7
		// and end is 7 + 17 = 24.
		final int end = begin + FILENAME_TIMESTAMP_FORMAT.toPattern().length();

		// Get only log files or compressed (gz) files
		final File dir = getDirectoryAsFile();
		// With no directory the list stays empty, nothing is purged, and the purge is still marked
		// complete.
		File[] logFiles = new File[0];

		// Handle cases where no directory is set
		if (dir != null)
		{
			// File name filter to only get log files that are named acceptably
			logFiles = dir.listFiles(new FilenameFilter() {
				final String mCompressExtension = mFilenameSuffix + ".gz";
				final String fileTemplate = FileUtil.makeFilename(new File(""), buildFileNamePrefix(new Date()),mFilenameSuffix, 0, false).getName();
				// This is the length of a name before the suffix: base, '_', 17-character
				// timestamp, '_', three-digit index. For "AppLog" that is 6 + 1 + 17 + 1 + 3 = 28.
				// Files indexed 1000 or more format wider and are not matched.
				final int fileNameLen = fileTemplate.substring(0, fileTemplate.lastIndexOf(mFilenameSuffix)).length();
				
				public boolean accept(final File ignored, final String name)
				{
					// The suffix must start exactly at that length, which also rejects names with
					// a longer or shorter base.
					return ((name.startsWith(mBaseFilenamePrefix)
						&& fileNameLen == name.lastIndexOf(mFilenameSuffix) 
						&& (name.endsWith(mFilenameSuffix) || name.endsWith(mCompressExtension))));
				}
			});
		}

		// Place log files in corresponding log sets
		for (int i=0, x=logFiles.length; i<x; i++)
		{
			final File logFile = logFiles[i];
			
			try {
				// Files sharing a timestamp land in one set. A name whose timestamp does not parse
				// is logged and left alone.
				final Date timeSet = FILENAME_TIMESTAMP_FORMAT.parse(logFile.getName().substring(begin, end));
				if (!logSets.containsKey(timeSet))
				{
					logSets.put(timeSet, new ArrayList());
				}
				final List logs = (List)logSets.get(timeSet);
				logs.add(logFile);
			}
			catch( ParseException e)
			{
				internalLogError( "Unable to parse timestamp from log file named: " + logFile.getName(), e );
			}
		}

		// If we have more log sets than specified max
		final Set keys = logSets.keySet();
		if (keys.size() > getMaxSetCount())
		{
			// For example, five sets with a maximum of three delete the two oldest sets, all files
			// of each set together.
			int purgeCount = keys.size() - getMaxSetCount();

			// Delete the oldest logs (those with the smallest timestamps)
			Iterator itKeys = keys.iterator();
			List files;
			Date date;

			// Iterate over the sets of logs and delete the log files with the oldest timestamps
			while (purgeCount > 0 && itKeys.hasNext())
			{
				date = (Date)itKeys.next();
				files = (List)logSets.get(date);
				for (Iterator logs=files.iterator(); logs.hasNext(); )
				{
					final File log = (File)logs.next();
					CommonFileUtil.deleteWithWarning(log);
				}
				--purgeCount;
			}
		}
		
		// Set even when nothing was deleted, so the purge runs at most once per instance.
		mRolloverComplete = true;
	}
}
