package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

public class ClassFileUtils
{
    static Class classFileUtilsClass;
    private static final LogCategory CAT = LogCategory.getInstance( classFileUtilsClass == null ? ( classFileUtilsClass = classForName( "com.raldaro.common.util.ClassFileUtils" ) ) : classFileUtilsClass );
    /** String appended to any fully qualified class name to form the file name for the bytecode. */
    public static final String CLASS_FILE_SUFFIX = ".class";
    private static final char URL_SEPARATOR = '/';
    private static final char PACKAGE_SEPARATOR = '.';
    private static final String WAR_FILE_EXTENSION = ".war";
    private static final String[] JAR_FILE_EXTENSIONS =
        new String[]
        {
            ".jar",
            ".zip",
            WAR_FILE_EXTENSION,
            ".ear",
            ".sar"
        };

    /**
     * Retrieve a {@link File} from a URL (which must have the file protocol).
     *
     * @param fileUrl a URL of the form file://...
     * @return Corresponding File
     */
    public static final File getFileFromUrl ( URL fileUrl )
    {
        // Only file: URLs are accepted; any other protocol fails this check.
        ParamChecker.equals( fileUrl.getProtocol() , "file" );
        String path = fileUrl.getPath();
        try
        {
            // Percent-escapes such as %20 are decoded; on failure the error is logged and the raw
            // path is used.
            path = URLDecoder.decode( path.replace( "+", "%2B" ), "UTF-8" );
        }
        catch ( Exception e )
        {
            CAT.errorUnexpected(new StringBuffer()
                .append("Could not decode URL path component: ")
                .append(path)
                .toString(), e);
        }
        return new File(path.replace(URL_SEPARATOR, File.separatorChar));
    }

    /**
     * Retrieve the file name of the bytecode for the given class name.
     *
     * @param className fully qualifier class name
     * @return file name in format packageDirs/ClassName.class
     */
    public static String getClassFileName ( String className )
    {
        return new StringBuffer()
            .append( className.replace( PACKAGE_SEPARATOR, URL_SEPARATOR ) )
            .append( CLASS_FILE_SUFFIX )
            .toString();
    }

    /**
     * Retrieve the class loader for a given class where there is no
     * separate loader for the bootstrap classes.
     *
     * @param clazz a class for which to find the class loader
     * @return a class loader which can be used to get the bytecode
     */
    public static ClassLoader getClassFileLoader ( Class clazz )
    {
        ClassLoader classLoader = clazz.getClassLoader();
        if ( classLoader == null )
        {
            CAT.debug( new StringBuffer()
                .append( "Finding bootstrap class via System classloader: " )
                .append( clazz.getName() )
                .toString() );
            // Classes from the bootstrap loader report a null loader, so the system loader is used
            // for resource lookups.
            classLoader = ClassLoader.getSystemClassLoader();
        }
        return classLoader;
    }

    /**
     * Determine if a given file is a jar (includes all jar-like
     * file formats).
     *
     * @param file file to test
     * @return true if a jar-like file, false otherwise
     */
    public static boolean isJarFile(File file) {
        // Directories and missing paths are never jars, whatever their name.
        if (!file.isFile() || !file.exists()) {
            return false;
        }
        String name = file.getName();
        int idxExt = name.lastIndexOf('.');
        if (idxExt < 0) {
            return false;
        }
        // The extension includes the dot and is matched case-insensitively, e.g. "App.JAR" gives
        // ".JAR".
        String ext = name.substring(idxExt);
        for (int i=0; i < JAR_FILE_EXTENSIONS.length; i++) {
            if (ext.equalsIgnoreCase(JAR_FILE_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if a given file is a war file.
     *
     * @param file file to test
     * @return true if a war file, false otherwise
     */
    public static boolean isWarFile(File file) {
        return isJarFile(file) &&
            file.getName().toLowerCase(Locale.ENGLISH).endsWith(WAR_FILE_EXTENSION);
    }

    /**
     * Given a class file, get the classpath root. If the class is found
     * in a directory tree on the filesystem, this will be the directory
     * corresponding to the top of the package tree (i.e. com). If the
     * class was loaded from a jar-like file, it will be that file.
     *
     * @param clazz class to use to locate the classpath root
     * @return root folder or jar file of classpath matching the given class
     * @throws IOException problem opening the jar connection
     */
    public static File getClassPathRoot ( Class clazz )
        throws IOException
    {
        // Use resource lookup, to properly handle case where class resides in a jar
        ClassLoader loader = getClassFileLoader( clazz );
        String className = clazz.getName();
        String classFileName = getClassFileName( className );
        // A class whose bytecode is not reachable as a resource gives a null URL here and fails on
        // the next line.
        URL classResUrl = loader.getResource( classFileName );
        File jarFile;
        // Only the 'file', 'jar' and 'code-source' URL protocols are handled
        String protocol = classResUrl.getProtocol();
        if ( protocol.equals( "file" ) )
        {
            File classFile = getFileFromUrl( classResUrl );
            // Expect package components
            File classesDir = classFile.getParentFile();
            // Climbs one directory per dot in the class name; for a.b.C the file's parent a/b goes
            // up two levels to the root.
            for ( int i = 0; i < className.length(); ++i )
            {
                if ( className.charAt( i ) == PACKAGE_SEPARATOR )
                {
                    classesDir = classesDir.getParentFile();
                }
            }
            ParamChecker.isTrue( classesDir.exists(), new StringBuffer().append( "Dir must exist: " ).append( classesDir ).toString() );
            ParamChecker.isTrue( classesDir.isDirectory(), new StringBuffer().append( "Must be directory: " ).append( classesDir ).toString() );
            return classesDir;
        }
        else if ( protocol.equals( "jar" ) )
        {
            URL jarUrl = (( JarURLConnection ) classResUrl.openConnection() ).getJarFileURL();
            jarFile = getFileFromUrl( jarUrl );
            ParamChecker.isTrue( isJarFile( jarFile ), new StringBuffer().append( "Must be jar file: " ).append( jarFile ).toString() );
            return jarFile;
        }
        else if ( protocol.equals( "code-source" ) )
        {
            // Assume this is a jar file (or spoofs of that) - the URL should look more like:
            // code-source:/C:/ibm/jdk/jre/lib/ext/sbaject.jar!/com/raldaro/common/slurp/ClassEnumerator.class
            String urlString = classResUrl.toString();
            // The jar path ends at the first "!"; a URL without one cannot be split and is
            // rejected.
            int index = urlString.indexOf( "!" );
            if ( index == -1 )
            {
                throw new IllegalStateException( new StringBuffer().append( "Unexpected URL for resource: " ).append( urlString ).toString() );
            }
            // Replaces the "code-source" scheme with "file", e.g. code-source:/x/y.jar!/...
            // becomes file:/x/y.jar.
            URL jarUrl = new URL(new StringBuffer().append( "file" ).append( urlString.substring( "code-source".length(), index ) ).toString( ) );
            jarFile = getFileFromUrl( jarUrl );
            ParamChecker.isTrue( isJarFile( jarFile ), new StringBuffer().append( "Must be jar file: " ).append( jarFile ).toString() );
            return jarFile;
        }
        else
        {
            throw new IllegalStateException( new StringBuffer().append( "Unexpected URL for class resource: " ).append( classResUrl ).toString() );
        }
    }


    /*
     * Gets the path of the class file resource, or null if it is not found.
     */
    public static String getClassFilePath(Class clazz) {
        String path = null;
        // Unlike getClassPathRoot, a missing resource here gives null instead of an exception.
        String name = clazz.getName().replace('.', '/') + CLASS_FILE_SUFFIX;

        ClassLoader classLoader = clazz.getClassLoader();
        URL url = null;
        if (classLoader == null) {
            // Bootstrapper classLoader
            url = ClassLoader.getSystemResource(name);
        } else {
            url = classLoader.getResource(name);
        }

        if (url != null) {
            path = url.getPath();
        }
        return path;
    }

    /** Looks up a class by name, for initialising the cached class constants. */
    static Class classForName ( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
