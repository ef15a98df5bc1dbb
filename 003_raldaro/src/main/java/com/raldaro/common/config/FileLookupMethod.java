package com.raldaro.common.config;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A lookup method that is simply reading from
 * files below a root directory.
 */
public class FileLookupMethod implements ConfigLookupMethod
{
    private static final LogCategory CAT =
        LogCategory.getInstance(FileLookupMethod.fileLookupMethodClass == null ?
                (fileLookupMethodClass =
                classForName("com.raldaro.common.config.FileLookupMethod")) :
                FileLookupMethod.fileLookupMethodClass);

    private File mRootDirectory;

    /**
     * @param rootDirectory The root directory
     */
    public FileLookupMethod(File rootDirectory)
    {
        // The root is made absolute so that isFileBelowRoot can compare it with the absolute
        // parents of a looked-up file.
        mRootDirectory = rootDirectory.getAbsoluteFile();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return mRootDirectory.getPath();
    }

    /**
     * {@inheritDoc}
     */
    public LookupResult lookup(String filename) throws IOException
    {
        // The file is made absolute, so its chain of parents ends at the same absolute root stored
        // in mRootDirectory.
        File file = new File(mRootDirectory, filename).getAbsoluteFile();
        if (!isFileBelowRoot(file))
        {
            // We do not allow parent directory paths as they potentially
            // might escape the root directory
            CAT.log("nameResolvesAboveRoot", new Object[] { filename, file });
            return null;
        }
        
        CAT.debug(
            "Checking if config file exists: " + file);
        try
        {
            // Returning null means "not found here", so other lookup methods can still be tried.
            if (!file.exists())
            {
                return null;
            }
        }
        catch (SecurityException e) // because the VM didn't grant us exists permission
        {
            CAT.log("securityError",
                new Object[] {file, e.getLocalizedMessage()}, e);
            return null;
        }

        // The caller owns the returned stream and must close it.
        return new LookupResult(new FileInputStream(file), file.lastModified());
    }
    
    /**
     * Walks up the parents until the root is reached. Any ".." component seen before the root, or
     * never reaching the root, makes the result false.
     */
    private boolean isFileBelowRoot(File file)
    {
        do
        {
            // a ".." component below the root could lead outside of it
            if ("..".equals(file.getName()))
                return false;
            file = file.getParentFile();
            if (file != null)
            {
                if (file.equals(mRootDirectory))
                    return true;
            }
        }
        while (file != null);
        
        return false;
    }

    static Class fileLookupMethodClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
