package com.raldaro.common.log;

import com.raldaro.common.io.NativeFile;
import com.raldaro.common.util.CommonFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.zip.GZIPOutputStream;

final class FileUtil
{
	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Format for file indexes in log file names
	 */
	private static final NumberFormat INDEX_FORMAT = new DecimalFormat("000");

	/**
	 * Size of buffer used for file reads
	 */
	private static final int FILE_INPUT_BUFFER_SIZE = 64 * 1024;

	/**
	 * Suffix indicating that a file is compressed
	 */
	public static final String COMPRESSED_SUFFIX = ".gz";

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC
	//-----------------------------------------------------------------------------------------------------------------

	/** 
	 * Makes a filename for a log file using the specified arguments. The filename takes the form of
	 * <pre>
	 * &lt;dir&gt;/&lt;prefix&gt;_&lt;index&gt;&lt;suffix&gt;[&lt;compressed&gt;]
	 * </pre>
	 * 
	 * @param dir directory to use
	 * @param prefix filename prefix (e.g. "AppLog")
	 * @param suffix filename suffix (e.g. ".log")
	 * @param fileIndex number to append to the filename
	 * @param compressed whether the "compressed" suffix (".gz") should be added.
	 */
	public static File makeFilename(final File dir, final String prefix, final String suffix, final int fileIndex, final boolean compressed)
	{
		// Indexes are zero-padded to at least three digits. Prefix P, suffix ".log", index 7 and
		// compressed give P_007.log.gz; index 1234 stays 1234.
		return (new File(dir, prefix + '_' + INDEX_FORMAT.format(fileIndex) + suffix +
			(compressed ? COMPRESSED_SUFFIX : "")));
	}

	/**
	 * Compresses a file using GZIP compression. The compressed file is saved in a file with the same name and the
	 * ".gz" suffix.
	 *
	 * @param file file to be compressed
	 * @throws IOException if the file could not be compressed
	 */
	public static void compress(final File file) throws IOException
	{
		// Open the uncompressed file
		// Open the compressed file
		// Copy the data from the uncompressed file to the compressed file
		// Delete the original uncompressed file

		final File gzipFile = new File(file.getPath() + COMPRESSED_SUFFIX);
		InputStream fileIn = null;
		GZIPOutputStream gzOut = null;

		try
		{
			fileIn = new FileInputStream(file);
			gzOut = new GZIPOutputStream(new FileOutputStream(gzipFile));

			final byte[] buffer = new byte[FILE_INPUT_BUFFER_SIZE];
			int bytesRead;
			do
			{
				// read returns -1 at end of stream. A zero-byte read writes nothing and loops
				// again.
				bytesRead = fileIn.read(buffer);
				if (bytesRead > 0)
				{
					gzOut.write(buffer, 0, bytesRead);
				}
			}
			while (bytesRead >= 0);

		} finally
		{
			CommonFileUtil.close(fileIn);
			// Closing the GZIP stream writes the gzip trailer, so the archive is complete only
			// after this.
			CommonFileUtil.close(gzOut);
		}

		// Reached only when the copy finished without an exception, so a failed copy keeps the
		// original.
		CommonFileUtil.deleteWithWarning(file);

		/* must set permissions after creation */
		if (NativeFile.isEnabled())
		{
			NativeFile f = new NativeFile(gzipFile);
			// An IOException here goes to the caller, whereas setFile logs it.
			f.setPermissions( 0664);
		}
	}
}
