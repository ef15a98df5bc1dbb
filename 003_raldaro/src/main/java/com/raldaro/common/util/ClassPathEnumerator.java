package com.raldaro.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class allows enumeration of all classes in the given classpath
 * roots (directories, jar-like files and war files).
 */
public class ClassPathEnumerator {
    /**
     * Classes inside a war live under this directory, which is stripped from their names.
     */
    public static final String WEB_INF_PREFIX = "WEB-INF/classes/";

    private static final String CLASS_SUFFIX = ".class";

    public static interface Listener {
        public void enumerateClassFile(String className, URL fileUrl)
            throws Exception;
        public void handleThrowable(Object source, Throwable t);
    }

    private final Listener mListener;
    private final File[] mClassPath;

    public ClassPathEnumerator(Listener listener, File[] classPath) {
        ParamChecker.notNull(listener);
        mListener = listener;
        // The array is copied, so later changes to the caller's array have no effect.
        mClassPath = classPath.clone();
    }

    public ClassPathEnumerator(Listener listener, File classPath) {
        this(listener, new File[] {classPath});
    }

    /**
     * Enumerate classes in all packages.
     */
    public void enumerate() {
        // An empty root stays empty, so every path matches it as a prefix.
        enumerate("");
    }

    /**
     * Enumerates classes in all the packages rooted at the given paths. e.g.
     * com.raldaro would enumerate com.raldaro, com.raldaro.common, etc.
     *
     * @param packageRoots an array of roots for enumeration.
     */
    public void enumerate(String[] packageRoots) {
        for (int i=0; i < packageRoots.length; i++) {
            enumerate(packageRoots[i]);
        }
    }

    /**
     * Enumerates classes in all the packages rooted at a given path. e.g.
     * com.raldaro would enumerate com.raldaro, com.raldaro.common, etc.
     *
     * @param packageRoot a path representing the root of the packages to be
     * searched
     */
    public void enumerate(String packageRoot) {
        enumerate( packageRoot, true );
    }

    /**
     * Enumerates classes in all the packages rooted at a given path. e.g.
     * com.raldaro would enumerate com.raldaro, com.raldaro.common, etc.
     *
     * @param packageRoot a path representing the root of the packages to be
     * searched
     * @param recurse true to recurse down
     */
    public void enumerate(String packageRoot, boolean recurse) {
        // Convert package root to a path
        String packageRootPath = packageRoot.replace('.', '/');
        // A trailing slash keeps "com/foo" from matching "com/foobar".
        if (packageRootPath.length() > 0 && !packageRootPath.endsWith("/")) {
            packageRootPath = new StringBuffer().append( packageRootPath ).append( "/" ).toString();
        }
        for (int i=0; i < mClassPath.length; i++)
        {
            try
            {
                File cpEntry = mClassPath[i];
                // Wars are tested before plain jars because a war also counts as a jar file.
                if (cpEntry.isDirectory() && cpEntry.exists()) {
                    enumerateDirectoryRoot( cpEntry, packageRootPath, recurse );
                } else if ( ClassFileUtils.isWarFile( cpEntry ) ) {
                    // This must be a war file entry.
                    enumerateJarFileRoot( cpEntry, new StringBuffer().append(WEB_INF_PREFIX).append(packageRootPath).toString(),WEB_INF_PREFIX, recurse );
                } else if ( ClassFileUtils.isJarFile( cpEntry ) ) {
                    enumerateJarFileRoot( cpEntry, packageRootPath, "", recurse );
                } else {
                    // Report any unexpected classpath entries as error
                    throw new IllegalStateException(new StringBuffer()
                        .append("Unexpected classpath file: ")
                        .append(cpEntry).toString());
                }
            }
            catch ( Throwable t )
            {
                // A failure on one entry is reported and the remaining entries are still
                // enumerated.
                mListener.handleThrowable( mClassPath[ i ], t );
            }
        }
    }

    private void enumerateJarFileRoot(
        File jarFilePath, String packageRootPath, String baseDirPath, boolean recurse)
        throws IOException
    {
        ParamChecker.notNull( baseDirPath );
        JarFile jarFile = new JarFile(jarFilePath);
        try {
            URL jarUrl = new URL(new StringBuffer()
                .append("jar:")
                .append(jarFilePath.toURL().toExternalForm())
                .append("!/").toString());
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = (JarEntry)entries.nextElement();
                if (   !entry.isDirectory() &&
                         entry.getName().startsWith(packageRootPath) &&
                         entry.getName().endsWith(CLASS_SUFFIX) &&
                         (recurse || entry.getName().lastIndexOf('/') < packageRootPath.length())
                   )
                {
                    String className = entry.getName().replace('/', '.');
                    // First remove the base directory path
                    className = className.substring(baseDirPath.length());
                    // Now convert to class name format
                    className = className.substring(
                        0, className.length() - CLASS_SUFFIX.length());
                    try {
                        mListener.enumerateClassFile(
                            className, new URL(jarUrl, entry.getName()));
                    } catch (Throwable t) {
                        // A failure for one class is reported with the entry and does not stop the
                        // scan.
                        mListener.handleThrowable(entry, t);
                    }
                }
            }
        } finally {
            // The jar is closed even if enumeration or a listener throws.
            jarFile.close();
        }
    }

    private void enumerateDirectoryRoot (
        File cpEntry,
        String packageRootPath,
        boolean recurse )
    {
        // "Standard" directory-based classpath entry
        File pkgRootFile = new File( cpEntry, packageRootPath );

        // Recurse down if file exists
        if ( pkgRootFile.exists() )
        {
            enumerateFile( pkgRootFile, cpEntry, recurse );
        }
    }

    /**
     * Process a file, which may be part of a package tree. recurses for directories
     * configured to search recursively.
     *
     * @param file file/directory to explore
     * @param classPathRoot root of the package tree
     * @param recurse true to descend into subdirectories
     */
    private void enumerateFile (
        File file,
        File classPathRoot,
        boolean recurse )
    {
        if ( file.isDirectory() )
        {
            // listFiles() returns null on an I/O error, which throws here and is not caught in
            // this method.
            File dirContents[] = file.listFiles();
            for ( int i = 0; i < dirContents.length; ++i )
            {
                // Recurse down into subdirectories only if allowed to descend
                if ( recurse || !dirContents[ i ].isDirectory() )
                {
                    enumerateFile( dirContents[ i ], classPathRoot, recurse );
                }
            }
        }
        else
        {
            if ( file.getName().endsWith( CLASS_SUFFIX ) )
            {
                try
                {
                    String filePath = file.getCanonicalPath();
                    String rootPath = classPathRoot.getCanonicalPath();
                    // Canonical paths resolve links and ".." so the root prefix test is reliable.
                    ParamChecker.isTrue( filePath.startsWith( rootPath ), new StringBuffer().append( "Path " ).append( filePath ).append( " not within " ).append( rootPath ).toString() );
                    // We now have a relative path (with any root stripped off
                    // e.g. com/raldaro/CyclicTester.class. Convert to dotted format, and stripping
                    // off the any trailing class suffix, if present
                    String className = filePath.substring( rootPath.length() + 1, filePath.length() - CLASS_SUFFIX.length() ).replace( File.separatorChar, '.' );
                    mListener.enumerateClassFile( className, file.toURL() );
                }
                catch ( Throwable t )
                {
                    mListener.handleThrowable( file, t );
                }
            }
        }
    }
}
