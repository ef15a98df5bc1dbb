/*
 * Lists every file under a root directory, one line per file. A DirectoryWalker built in the
 * constructor with an include-all pattern picks the files; addExclude narrows that set and must be
 * called before collect. Each line holds optional native permissions, the modification time, the
 * size padded to a fixed width, the relative name and, for symlinks, the link target.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.io.NativeFile;
import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;
import com.raldaro.common.support.utils.DirectoryWalker;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a listing of all files below a root directory.
 */
public class ManifestCollector implements DataCollector
{
    /**
     * Date formatter used in manifest.
     */
    public final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private final File     mRootDir;
    private final String   mName;
    /**
     * Native file support is sampled once at construction; without it lines carry no permissions
     * column and symlinks are not marked.
     */
    private final boolean  mHaveNative;
    private final DirectoryWalker mWalker;

    public ManifestCollector(final File rootDir, final String name)
    {
        mRootDir    = rootDir;
        mName       = name;
        mHaveNative = NativeFile.isEnabled();
        mWalker     = new DirectoryWalker(mRootDir);
        mWalker.addInclude("*");
    }

    public void collect(OutputStream output, Logger logger) throws Exception
    {
        PrintStream s = new PrintStream(output);
        s.println("Manifest for " + mRootDir.getAbsolutePath() + "\n");

        List files = mWalker.getIncludedFiles();
        for (Iterator iter = files.iterator(); iter.hasNext();)
        {
            DirectoryWalker.Entry entry = (DirectoryWalker.Entry) iter.next();

            NativeFile n = null;

            if (mHaveNative)
            {
                n = new NativeFile(entry.getFile());
            }

            if (n != null)
            {
                s.print(n.getPermissionsAsText());
                s.print("  ");
            }

            // Formats lastModified as date, T, time and numeric zone offset; a file that no longer
            // exists reports 0 and so prints the epoch.
            s.print(DATE_FORMAT.format(new Date(entry.getFile().lastModified())));
            s.print("  ");

            /* Make sure to line up the file-name data (note the 16 is just
             * the field width). */

            long length = entry.getFile().length();
            String length_text = Long.toString(length, 10);
            s.print(length_text);
            // A size of 1234 prints four digits plus twelve spaces so names start in the same
            // column; a size of 16 or more digits gets no padding and pushes the name right.
            int pad_width = 16 - length_text.length();
            while (pad_width-- > 0)
            {
                s.append(' ');
            }

            /*
             * Now print out the relative name of the file.
             * If the file is a symlink, print out the symlink name, too.
             */
            s.print(entry.getRelativeName());

            if ((n != null) && n.isSymlink())
            {
                s.append(" -> ");
                s.append(n.getSymlink());
            }

            s.print("\n");
        }
    }

    public boolean enabled()
    {
        return true;
    }

    public String getCollectorName()
    {
        // A null root yields a descriptive name here instead of being dereferenced.
        if (mRootDir == null)
        {
            return "Badly configured manifest collector (" + mName + "), null root directory";
        }

        return mName + " manifest collector (" + mRootDir.getAbsolutePath() + ")";
    }

    public String getSuggestedLocation()
    {
        // Uses a literal forward slash, so the manifest lands at manifests/ plus the given name
        // relative to the bundle root.
        return "manifests/"+mName;
    }

    public void addExclude(String exclude)
    {
        mWalker.addExclude(exclude);
    }
}
