package com.raldaro.common.support;

import com.raldaro.common.io.NativeFile;
import com.raldaro.common.support.collectors.BundleInfo;
import com.raldaro.common.support.utils.DirectoryWalker;
import com.raldaro.common.support.utils.FailSafeLogManager;
import com.raldaro.common.support.utils.FailSafeLogger;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.HostUtils;
import com.raldaro.common.util.SysInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A diagnostic bundle consisting of files and streams. Support bundles can be 
 * automatically created by invoking the Bundle utility and registering data 
 * collectors. There are several default data collectors that can (but do not
 * have to) be automatically loaded in order to create cross platform diagnostic
 * bundles for selected Java applications.
 */
public class Bundle {
    /**
     * The base name of all created bundles.
     */
    private static final String BUNDLE_BASENAME = "supportbundle-";
    
    /**
     * The date format for the support bundle name.
     */
    private static final DateFormat DATE_FORMAT;
    static {
        // SimpleDateFormat is not thread-safe; this shared instance is only used inside the lock
        // in createBundleFile. Hyphens replace colons so the timestamp is usable in file names.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
    }
    
    /**
     * The zip file extension for bundles.
     */
    private static final String BUNDLE_EXTENSION = ".zip";
    
    /**
     * The default data collector classes. These do not have to be used. This
     * list does not include the JDK 1.5 specific ones.
     */
    private final Class[] mDefaultCollectors = {
        jvmInfoCollectorClass != null
            ? jvmInfoCollectorClass
            : (jvmInfoCollectorClass = loadClass("com.raldaro.common.support.collectors.JvmInfoCollector")),
        windowsCollectorClass != null
            ? windowsCollectorClass
            : (windowsCollectorClass = loadClass("com.raldaro.common.support.collectors.WindowsCollector")),
        linuxSystemCollectorClass != null
            ? linuxSystemCollectorClass
            : (linuxSystemCollectorClass = loadClass("com.raldaro.common.support.collectors.LinuxSystemCollector")),
        aixSystemCollectorClass != null
            ? aixSystemCollectorClass
            : (aixSystemCollectorClass = loadClass("com.raldaro.common.support.collectors.AIXSystemCollector")),
        hpuxSystemCollectorClass != null
            ? hpuxSystemCollectorClass
            : (hpuxSystemCollectorClass = loadClass("com.raldaro.common.support.collectors.HPUXSystemCollector")),
        solarisSystemCollectorClass != null
            ? solarisSystemCollectorClass
            : (solarisSystemCollectorClass = loadClass("com.raldaro.common.support.collectors.SolarisSystemCollector")),
        hostUtilsCollectorClass != null
            ? hostUtilsCollectorClass
            : (hostUtilsCollectorClass = loadClass("com.raldaro.common.support.collectors.HostUtilsCollector")),
        launcherCollectorClass != null
            ? launcherCollectorClass
            : (launcherCollectorClass = loadClass("com.raldaro.common.support.collectors.LauncherCollector")),
        platformInfoCollectorClass != null
            ? platformInfoCollectorClass
            : (platformInfoCollectorClass = loadClass("com.raldaro.common.support.collectors.PlatformInfoCollector"))
    };
    
    /**
     * The default JDK 1.5 specific data collector class names, loaded by name
     * only when running on JDK 1.5 or later.
     */
    private final String[] mDefaultJdk15Collectors = {
        "com.raldaro.common.support.collectors15.JvmThreadDumpCollector"
    };
    
    /**
     * The name/prefix of the bundle. Used in naming the bundle file.
     */
    private final String mBundleName;

    /**
     * The directory which prefixes all output file names. (F.ex.
     * supportbundle-NAME-HOST-TIMESTAMP, etc.) The directory will be inside the
     * zip file. There is no default prefix since this is set at runtime.
     */
    private String mDirectoryPrefix = null;
    
    /**
     * The file to which the bundle will be written. If not set
     * the default is decided at runtime.
     */
    private File mBundleFile = null;
    
    /**
     * The list of data collectors.
     */
    private List mCollectors;
    
    /**
     * The internal <code>Logger</code> instance.
     */
    private final Logger mLogger;
    
    /**
     * Cached Class objects filled lazily by loadClass; a racing first use only repeats the same
     * lookup.
     */
    static Class jvmInfoCollectorClass;
    static Class windowsCollectorClass;
    static Class linuxSystemCollectorClass;
    static Class aixSystemCollectorClass;
    static Class hpuxSystemCollectorClass;
    static Class solarisSystemCollectorClass;
    static Class hostUtilsCollectorClass;
    static Class launcherCollectorClass;
    static Class platformInfoCollectorClass;
    static Class bundleClass;
    
    /**
     * Creates a new bundle instance.
     * <p>Note: The bundle name is not used to name the final bundle file unless
     * the name of the support bundle file is not explicitely set via the
     * {@link #setBundleFile(File)} method. The final file name is of the format
     * "supportbundle-[BUNDLE-NAME]-[COMPUTER]-[TIMESTAMP].zip".
     *         
     * @param bundleName the name (prefix) of the support bundle, will be fixed
     *        to exclude certain special characters.
     */
    public Bundle(String bundleName) {
        this(bundleName, false);
    }
    
    /**
     * Creates a new bundle instance.
     * <p>Note: The bundle name is not used to name the final bundle file unless
     * the name of the support bundle file is not explicitely set via the
     * {@link #setBundleFile(File)} method. The final file name is of the format
     * "supportbundle-[BUNDLE-NAME]-[COMPUTER]-[TIMESTAMP].zip".
     * 
     * @param bundleName                 the name (prefix) of the support bundle,
     *                                   will be fixed to exclude certain 
     *                                   special characters.
     * @param includeDefaultCollectors   true if the collectors that come with 
     *                                   the support bundle utility should be 
     *                                   automatically included.
     */
    public Bundle(String bundleName, boolean includeDefaultCollectors) {
        // Fix the bundle name to (attempt to) resolve breaking characters.
        mBundleName = fixBundleName(bundleName);
        
        // Collectors run in insertion order, so BundleInfo added below is always processed first.
        mCollectors = new ArrayList(10);
        
        // Initialize the log
        mLogger = FailSafeLogger.get(bundleClass 
                != null ? bundleClass : (bundleClass = loadClass("com.raldaro.common.support.Bundle")));
        mLogger.info("Support bundle initialized");
        
        // Create the bundle info object and add it to the list of collectors.
        BundleInfo b = new BundleInfo();
        // BundleInfo gets a back-reference to this bundle before any default collectors are
        // registered.
        b.setBundle(this);
        addCollector(b);
        
        if (includeDefaultCollectors) {
            mLogger.info("Loading default data collectors");
            
            Collector c;
            
            for (int i = 0; i < mDefaultCollectors.length; i++) {
                try {
                    // A failing default collector is logged and skipped; the bundle is still built
                    // from the rest.
                    c = (Collector) mDefaultCollectors[i].newInstance();
                    addCollector(c);
                } catch (Exception e) {
                    mLogger.error("Could not load default collector " +
                                  mDefaultCollectors[i].getName(), 
                                  e);
                }
            }
            
            // JDK 1.5 collectors are loaded by name so this class loads on older runtimes where
            // those classes cannot be linked.
            if (SysInfo.getJavaVersionNumber() >= 15) {
                mLogger.info("Loading default JDK 1.5 data collectors");
                
                for (int i = 0; i < mDefaultJdk15Collectors.length; i++) {
                    try {
                        c = load15Collector(mDefaultJdk15Collectors[i]);
                        // addCollector ignores null, which load15Collector returns when the
                        // version check fails.
                        addCollector(c);
                    } catch (BundleException be) {
                        mLogger.error("Could not load default JDK 1.5 collector "
                                      + mDefaultJdk15Collectors[i], be);
                    }
                }
            }
        }
        
    }
    
    /**
     * Returns the name of the bundle, as it was input in the constructor. Note
     * that this name is a fixed version to which some special characters have
     * been eliminated, it is not exactly the same as was input in the
     * constructor. Note also that the bundle name is not used to create the 
     * final bundle file name if a bundle file is explicitly set.
     *        
     * @return the name of the bundle.
     */
    public String getBundleName() {
        return mBundleName;
    }
    
    /**
     * Sets the File, including name, to which the bundle will be written. If
     * not set, the default is decided at runtime.
     * 
     * @param file the File to which the bundle will be written.
     */
    public void setBundleFile(File file) {
        mBundleFile = file;
        mLogger.info("Support bundle output file set to " + file);
    }
    
    /**
     * Returns the File to which the bundle will be written.
     * 
     * @return the File to which the bundle will be written.
     */
    public File getBundleFile() {
        return mBundleFile;
    }
    
    /**
     * Adds the specified collector to the list of collectors. The list of 
     * collectors will be executed each time the bundle is created (using the
     * {@link #createBundle(File)} method. The <code>BundleInfo</code> collector 
     * is automatically added to this list.
     * 
     * @param c the collector to be added to the list of collectors.
     */
    public void addCollector(Collector c) {
        if (c != null) {
            mCollectors.add(c);
        }
    }
    
    /**
     * Returns an unmodifiable list of the collectors that have been added to the
     * bundle.
     * 
     * @return an unmodifiable list of the collectors that have been added to the
     *         bundle.
     */
    public List getCollectors() {
        return Collections.unmodifiableList(mCollectors);
    }
    
    /**
     * Returns true if the specified collector has been added, false otherwise.
     * 
     * @param  c the Collector to check for.
     * @return true if the specified collector has been added, false otherwise.
     */
    public boolean hasCollector(Collector c) {
        return mCollectors.contains(c);
    }
    
    /**
     * Creates a new bundle using all data collectors that are currently 
     * registered to the <code>Bundle</code> which are enabled. If the file was
     * not previously set using the {@link #setBundleFile(File)} method, a
     * default name will be chosen.
     * 
     * @param destdir    the parent directory of the support bundle
     *                   <code>File</code>. The bundle file is destdir + "/" + 
     *                   file name.
     * @throws BundleException if the bundle can't be created for any reason.
     */
    public void createBundle(File destdir) throws BundleException {
        if (mCollectors.size() == 0) {
            throw new BundleException("No data collectors have been registered, no bundle can be created");
        }
        
        if (destdir.exists() && !destdir.isDirectory()) {
            throw new BundleException("Specified destination is not a directory: " + destdir);
        }
        
        // mkdirs is only tried for a missing directory; the exists check above already rejected a
        // plain file.
        if ((!destdir.exists()) && (!destdir.mkdirs())) {
            throw new BundleException("Could not create specified destination directory: " + destdir);
        }
        
        if (mBundleFile == null) {
            try {
                // Once generated, the file is kept in mBundleFile, so later calls reuse the same
                // name instead of creating a new timestamped file.
                mBundleFile = createBundleFile(mBundleName, destdir);
            } catch (IOException ioe) {
                throw new BundleException("Could not generate bundle file name", ioe);
            }
        }
        
        // The directory prefix has the same name as the file, but without the
        // extension, such as:
        // supportbundle-NAME-HOST-TIMESTAMP.zip => 
        // /supportbundle-NAME-HOST-TIMESTAMP/
        mDirectoryPrefix = mBundleFile.getName();
        
        if (mDirectoryPrefix.endsWith(BUNDLE_EXTENSION)) {
            mDirectoryPrefix =
                mDirectoryPrefix.substring(0, mDirectoryPrefix.length() -
                                           BUNDLE_EXTENSION.length());
        }
        
        // We write all output to this new temp directory.
        File bundledir = new File(destdir, mDirectoryPrefix);
        
        // mkdirs returns false when the directory already exists, so leftover temp output from an
        // earlier run with the same prefix aborts creation.
        if (!bundledir.mkdirs()) {
            throw new BundleException("Could not create temporary bundle directory: " + bundledir);
        }
        
        FileOutputStream fos = null;
        
        try {
            try {
                fos = new FileOutputStream(new File(bundledir, "supportbundle.log"));

                // Redirect the fail safe log output into the bundle.
                FailSafeLogManager.getInstance().setOutput(new PrintStream(fos));
            } catch (FileNotFoundException fnfe) {
                // Not much we can do about this, although it is weird.
                mLogger.error("Could not create bundle log file, using System.out " +
                              "instead", fnfe);
                // Collection continues even without a log file; messages then go to standard
                // output instead of the bundle.
                FailSafeLogManager.getInstance().setOutput(System.out);
            }
            
            mLogger.info("Data collection started");
            
            Iterator iter = mCollectors.iterator();
            Collector c;
            
            while (iter.hasNext()) {
                c = (Collector) iter.next();
                
                try {
                	// A BundleException from one collector is logged and the loop continues, so
                	// one failure never drops the others' output.
                	if (c.enabled()) {
                		processCollector(c, bundledir);
                	} else {
                		mLogger.info(c.getCollectorName() + " not enabled, skipping it.");
                	}
                } catch (BundleException be) {
                    mLogger.error("Could not collect data from " + c.getCollectorName(), be);
                    // Continue anyway, do not abort.
                }
            }
        } finally {
            // Output is only closed and reset when a log file was opened; in the fallback case
            // System.out is left as the output.
            if (fos != null) {
                FailSafeLogManager.getInstance().closeOutput();
                
                // reset it to default
                FailSafeLogManager.getInstance().setOutput(System.out);
            }
            CommonFileUtil.close(fos);
        }
        
        mLogger.info("Data collection complete, starting to zip the support bundle");
        
        // Turn the directory into a zip.
        createZip(bundledir, mBundleFile, mLogger, mDirectoryPrefix);
        
        // On success, and only on success, delete the temporary directory
        try {
            // If zipping throws, this is never reached and the temp directory stays for
            // inspection.
            CommonFileUtil.deleteDirectory(bundledir);
        } catch (IOException ioe) {
            throw new BundleException("Could not delete temp bundle dir " +
                                      bundledir, ioe);
        }
    }

    /**
     * Returns a 'fixed' bundle name which excludes certain special characters.
     * 
     * @param  name the input name
     * @return the fixed name
     */
    private String fixBundleName(String name) {
        // Remove spaces, slashes, backslashes, colons, asterisks, question
        // marks and dashes.
        name = name.replaceAll("[ /\\\\:*?-]", "");

        return name;
    }
    
    /**
     * Loads a JDK 1.5 specific collector from the specified class string.
     * 
     * @param  classname the class name of the data collector to be loaded.
     * @return the JDK 1.5 specific collector.
     * @throws BundleException if it could not be instantiated for whatever
     *         reason.
     */
    private 
    Collector load15Collector(String classname) throws BundleException {
        Collector c = null;
        
        if (SysInfo.getJavaVersionNumber() >= 15) {
            try {
                Class clazz = Class.forName(classname);
                c = (Collector) clazz.newInstance();
            } catch (Exception e) {
                throw new BundleException("Could not load JDK 1.5 specific " +
                                          "collector: " + classname, e);
            }
        }
        
        return c;
    }
    
    /**
     * Processes the specified collector--checks it for the suggested location,
     * checks its type in order to write its file(s) using the correct method.
     * 
     * @param  c       the collector to be processed
     * @param  destdir the destination directory of all written files
     * @throws BundleException if the collector could not be processed for any
     *         reason.
     */
    private void processCollector(Collector c, File destdir) 
            throws BundleException {
        String name = c.getSuggestedLocation();
        
        if (name == null) {
            // Without a suggested location, output is named after the collector's simple class
            // name inside the temp directory.
            name = c.getClass().getSimpleName();
        }
        
        File dest = new File(destdir, name);
        
        // Initialize the logger with the proper category
        Logger logger = FailSafeLogger.get(c.getClass());
        
        mLogger.info("Starting collection from " + c.getCollectorName());
        
        // Collect the data.
        if (c instanceof FileCollector) {
            if (!dest.isDirectory()) {
                if (!dest.mkdirs()) {
                    throw new BundleException("Could not create output directory " +
                                              "for collector " + c.getCollectorName() +
                                              ": " + dest);
                }
            }
            
            FileCollector f = (FileCollector) c;
            
            try {
                f.collect(dest, logger);
            } catch (Exception e) {
                throw new BundleException("Could not collect data using: " +
                                          c.getCollectorName(), e);
            }
        } else if (c instanceof DataCollector) {
            File parent = dest.getParentFile();
            
            // For stream collectors dest is a file, so only its parent directory is created; a
            // suggested location may contain subdirectories.
            if (!parent.isDirectory()) {
                if (!parent.mkdirs()) {
                    throw new BundleException("Could not create output directory " +
                                              "for collector " + c.getCollectorName() +
                                              ": " + parent);
                }
            }
            
            DataCollector d = (DataCollector) c;
            OutputStream output = null;
            
            try {
                output = new FileOutputStream(dest);
                d.collect(output, logger);
                // Flushing inside the try reports write errors as a BundleException rather than
                // losing them in close.
                output.flush();
            } catch (Exception e) {
                throw new BundleException("Could not write output of " +
                                          c.getCollectorName() + " to " +
                                          dest, e);
            } finally {
                CommonFileUtil.close(output);
            }
        } else {
            throw new BundleException("Unknown collector type: " +
                    c.getCollectorName() + ": " + c.getClass().getName());
        }

        mLogger.info("Finished collection from " + c.getCollectorName());
    }
    
    /**
     * Creates a unique support bundle name. First the unique name is evaluated,
     * then the file is created. The unique name is generated based on the input
     * bundle name and output directory.
     * 
     * @param  bundleName   the name of the support bundle
     * @param  basedir      the directory in which to place the bundle
     * @return the newly created support bundle file
     * @throws IOException if an unique name can't be found after 10 tries.
     */
    public static File createBundleFile(String bundleName,
                                        File basedir) throws IOException {
        // Locking on the shared Bundle Class object serializes name creation across instances in
        // this class loader, which also guards DATE_FORMAT.
        synchronized (bundleClass != null ? bundleClass : (bundleClass = loadClass("com.raldaro.common.support.Bundle"))) {
            int count = 0;
            String hostname = getHostname();

            // Use the current date/time stamp
            long now = System.currentTimeMillis();

            while (count < 10) {
                String prefix = BUNDLE_BASENAME + bundleName + "-" +
                                hostname + "-" +
                                DATE_FORMAT.format(new Date(now));
                String name = prefix + BUNDLE_EXTENSION;
                File result = new File(basedir, name);
                try {
                    // createNewFile is atomic, so two callers never get the same file; an existing
                    // name is retried with a timestamp one second later, up to 10 times.
                    if (result.createNewFile()) {
                        // Set permissions to 0644.
                        if (NativeFile.isEnabled()) {
                            // Set right after creation; createZip later sets 0664 on the finished
                            // archive.
                            new NativeFile(result).setPermissions(0644);
                        }
                        return result;
                    }
                } catch (IOException ioe) {}

                // Try to create again, adding 1 second to the timestamp
                ++count;
                // Advancing the timestamp, not rereading the clock, guarantees each of the 10
                // attempts tries a different name.
                now = now + 1000;
            }

            throw new IOException("Could not find a file name for the support " + 
                                  "bundle after " + count + " tries");
        }
    }

    /**
     * Returns the name of this machine. This adheres to the
     * following rules:<UL>
     * <LI>If it contains a IP address, it is returned as is but with
     *     periods replaced with dashes, such as:
     *     203.0.113.10 => 203-0-113-10
     * <LI>If it contains a FQDN, only the first name is returned, such as:
     *     myhost.example => myhost
     * <LI>If the name can't be resolved, "localhost" is returned.
     * <LI>The hostname is assumed to be free of any breaking characters, we
     *     don't check for this.</UL>
     * 
     * @return the hostname
     */
    private static String getHostname() {
        String name = "localhost";

        try {
            InetAddress localhost = InetAddress.getLocalHost();
            name = localhost.getHostName();
        } catch (Exception e) {
            name = "localhost";
        }

        // Dots in an IP address are turned into dashes so the address stays whole instead of being
        // cut to its first octet below.
        if (HostUtils.isIPAddress(name)) {
            // Replace the "." in the IP address with "-"
            name = name.replace('.', '-');
        } else {
            // Just the name...
            int index = name.indexOf(".");

            if (index != -1) {
                name = name.substring(0, index);
            }
        }

        return name;
    }

    /**
     * Creates a single zip file containing the specified file, its sub 
     * directories, and their files recursively.
     *
     * @param  bundledir  the directory from which to zip the files
     * @param  zipfile    the resulting zip file
     * @param  logger     the logger to which to log errors
     * @param  dirPrefix  the prefix of all files in the zip, like 
     *                    "supportbundle-NAME-HOST-TIMESTAMP"
     * @throws BundleException if an error occurs creating the zip file.
     */
    private static void createZip(File bundledir, File zipfile,
                                  Logger logger, String dirPrefix) 
            throws BundleException {
        ZipOutputStream zos = null;
        
        try {
            // Opening the output truncates the file reserved by createBundleFile.
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile)));
            
            DirectoryWalker walker = new DirectoryWalker(bundledir);
            walker.addInclude("*");
            
            List files = walker.getIncludedFiles();
            Iterator it = files.iterator();
            DirectoryWalker.Entry entry;
            
            while (it.hasNext()) {
                entry = (DirectoryWalker.Entry) it.next();

                try {
                    addFile(zos, entry.getRelativeName(), entry.getFile(), dirPrefix);
                } catch (IOException ioe) {
                    // A file that cannot be added is logged and skipped; the archive is still
                    // finished with the rest.
                    logger.error("Could not add file " + entry.getFile(), ioe);
                }
            }
            
            zos.finish();
        } catch (IOException ioe) {
            throw new BundleException("Could not create zipped bundle: " + zipfile, ioe);
        } finally {
            // Permissions are applied in finally, so even a partial archive left after a failure
            // gets them.
            CommonFileUtil.close(zos);
            
            // Set permissions to 0664.
            if (zipfile.exists() && NativeFile.isEnabled()) {
                try {
                    new NativeFile(zipfile).setPermissions(0664);
                } catch (IOException e) {
                    logger.ignoredException("Could not set permissions on the " +
                                            "zip file", e);
                }
            }
        }
    }

    /**
     * Performs the actual zipping of the file.  Makes a bit of special name
     * mapping to ensure that file names are always relative.  Assumes that
     * the file is non null and exists.
     * 
     * @param  zos        the zip output stream
     * @param  name       the name of the file that is to be used for the zip 
     *                    entry
     * @param  file       the file to add to the archive
     * @param  dirPrefix  the prefix of all files in the zip, like 
     *                    "supportbundle-NAME-HOST-TIMESTAMP"
     * @exception IOException if an error occurs.
     */
    private static void addFile(ZipOutputStream zos, String name, File file, String dirPrefix)
            throws IOException {
        // Relative names are normalized to forward slashes and placed under dirPrefix, so all
        // entries unpack into one top-level directory.
        name = name.replace('\\', '/');
        
        if (name.startsWith("/")) {
            name = dirPrefix + name;
        } else {
           name = dirPrefix + "/" + name;
        }
        
        BufferedInputStream bis = null;
        
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            
            ZipEntry entry = new ZipEntry(name);
            // The size is taken before copying; a file changing during the copy can disagree with
            // it.
            entry.setSize(file.length());
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            
            byte[] buffer = new byte[1024];
            int bytesRead;
            
            while ((bytesRead = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, bytesRead);
            }
        } finally {
            CommonFileUtil.close(bis);
        }
    }

    /**
     * Main method, used for zipping file(s). It zips up all of the files in the
     * specified source directory and puts the resulting zip file into the 
     * specified destination directory.
     * <p><strong>main(new String[] {"c:/tmp", "c:/blah", "name"}) will create
     * a single output bundle file in the c:/tmp directory.</strong></p>
     * <p><strong>Usage:</strong> [DIR1 for SupportBundle] [Directory of files 
     * to bundle] [name]</p>
     * 
     * @param  args the following three parameters:<UL>
     *         <LI>Destination directory for bundle</LI>
     *         <LI>Directories of the file(s) to include in the bundle</LI>
     *         <LI>Name for the bundle (used as prefix)</LI></UL>
     */
    public static void main(String[] args) {
        FailSafeLogManager.getInstance().setOutput(System.out);
        Logger logger = FailSafeLogger.get(bundleClass
                != null ? bundleClass : (bundleClass = loadClass("com.raldaro.common.support.Bundle")));
        
        // System.exit stops here; later code relies on all three arguments being present.
        if (args.length != 3) {
            logger.error("Usage: <dest dir for bundle> <dir containing "
                + "file to include> <bundle name>");
            System.exit(1);
        }
        
        File destdir = new File(args[0]);
        File srcdir = new File(args[1]);
        String name = args[2];
        
        if (!destdir.isDirectory()) {
            logger.error("Destination directory " + destdir.getAbsolutePath() 
                         + " does not exist or is not a directory.");
            System.exit(1);
        }
        
        if (!srcdir.isDirectory()) {
            logger.error("Source directory " + srcdir.getAbsolutePath() + 
                         " does not exist or is not a directory.");
            System.exit(1);
        }
        
        File bundleFile = null;
        
        try {
            bundleFile = createBundleFile(name, destdir);
        } catch (IOException e) {
            logger.error("Could not create support bundle archive.", e);
            System.exit(1);
        }
        
        String dirPrefix = bundleFile.getName();
        if (dirPrefix.endsWith(BUNDLE_EXTENSION)) {
            dirPrefix = dirPrefix.substring(0, dirPrefix.length()
                - BUNDLE_EXTENSION.length());
        }
        
        try {
            createZip(srcdir, bundleFile, logger, dirPrefix);
        } catch (BundleException e) {
            logger.error("Could not create bundle file: " + bundleFile.getAbsolutePath(),  e);
            System.exit(1);
        }
        
        logger.info("Support bundle file created: " + bundleFile.getAbsolutePath());
        System.exit(0);
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so a failed lazy lookup in a field initializer
            // aborts construction instead of leaving a null Class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
