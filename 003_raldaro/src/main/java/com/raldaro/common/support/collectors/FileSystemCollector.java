package com.raldaro.common.support.collectors;

import com.raldaro.common.support.BundleException;
import com.raldaro.common.support.FileCollector;
import com.raldaro.common.support.Logger;
import com.raldaro.common.support.utils.DirectoryWalker;
import com.raldaro.common.util.CommonFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collector object to deal with copying files
 * from a directory managed by a directory walker
 * object.
 * </p>
 */
public class FileSystemCollector implements FileCollector
{
    /** The default buffer size */
    public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    /** A list of all of our directory walker objects */
    private List mWalkers = new ArrayList(2);

    /** The suggested location for the file collector */
    private final String mLocation;
    
    /** The human readable name for this collector */
    private final String mName;
    
    /**
     * Create a new instance of this object, giving it
     * a human readable name (for reporting), and the
     * suggested location (for the collection heirachy).
     * </p>
     * @param name The human readable name
     * @param suggestedLocation The suggested location in the
     *     bundle dir.
     */
    public FileSystemCollector(String name, String suggestedLocation)
    {
        mName = name;
        mLocation = suggestedLocation;
    }
    
    public boolean enabled()
    {
        return true;
    }

    /**
     * Copies every file matched by every walker into destdir, keeping each file's relative path.
     */
    public void collect(File destdir, Logger logger) throws Exception
    {
        // Having no walkers counts as a setup error and fails the whole collector.
        if (mWalkers.size() == 0)
        {
            throw new BundleException("Cannot collect files, no directory walkers have been added");
        }
        
        for (Iterator iter = mWalkers.iterator(); iter.hasNext();)
        {
            DirectoryWalker walker = (DirectoryWalker)iter.next();
            List files = walker.getIncludedFiles();

            /**
             * It's possible that we did not match any files,
             * but we did not report it to the caller.
             */
            if (files.size() == 0)
            {
                // An empty match is only logged, so one walker that finds nothing does not stop
                // the others.
                logger.info("No files matched in " + walker.getBaseDir().getAbsolutePath());
            }
            
            for (Iterator it = files.iterator(); it.hasNext();)
            {
                DirectoryWalker.Entry entry = (DirectoryWalker.Entry)it.next();
                try
                {
                    // This is logged before the copy, so a file whose copy then fails still shows
                    // an "Added" line, followed by the error.
                    logger.info("Added file: " + entry.getRelativeName());
                    copyFile(entry.getFile(), destdir, entry.getRelativeName());
                }
                catch (IOException ioe)
                {
                    logger.error("Could not collect file " + entry.getFile(), ioe);
                }
            }
        }
    }
    
    public String getCollectorName()
    {
        return mName;
    }
    
    public String getSuggestedLocation()
    {
        return mLocation;
    }

    /**
     * Add a new directory walker to collect from
     * @param walker The new walker object to collect files from.
     */
    public void addDirectoryWalker(DirectoryWalker walker)
    {
        // Null walkers are dropped quietly, so they can never reach collect.
        if (walker != null) mWalkers.add(walker);
    }
    
    /**
     * A helper method to copy a file into the destination directory
     * and relative name.  The destdir argument specifies the oldest
     * parent directory of the new file, and the relname argument
     * specifies the new filename path AFTER THE DESTDIR.  IE if
     * the following arguments are given:
     * </p>
     * <pre>
     * copyFile(java.io.File("/var/tmp/somefile.txt"), java.io.File("/tmp/work1"), "data/some/new/dir/newname");
     * </pre>
     * </p>
     * Then the resultant file on the disk will be:
     * </p>
     * <pre>
     * /tmp/work1/data/some/new/dir/newname
     * </pre>
     * </p>
     * and it will hold the data from "/var/tmp/somefile.txt"
     * </p>
     * @param source The source file that will be copied.
     * @param destdir The oldest parent directory for the new file.
     * @param relname The relative new name for the file, which is
     *    relative to the destdir argument.
     * @throws IOException If any file I/O errors occur.
     */
    private void copyFile(File source, File destdir, String relname)
        throws IOException
    {
        // The destination path is worked out before the source checks, but nothing touches the
        // disk until mkdirs.
        File dest = new File(destdir, relname);

        if (source == null)
        {
            throw new IOException("Missing source file");
        }

        if (! source.exists())
        {
            throw new IOException("Source file " +
                                  source.getAbsolutePath() +
                                  " does not exist.");
        }

        if (! source.isFile())
        {
            throw new IOException("Source file " +
                                  source.getAbsolutePath() + " is not a file.");
        }
 
        File destParent = dest.getParentFile();

        // Missing parent directories are created on demand. If mkdirs fails, the IOException fails
        // only this one file.
        if  (destParent != null && ! destParent.exists())
        {
            if (! destParent.mkdirs())
            {
                throw new IOException("Could not create destination directory " + destParent);
            }
        }

        CommonFileUtil.copyFile(source, dest);
    }
}
