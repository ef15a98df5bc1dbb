/*
 * Stores support bundles on disk under a per-user subdirectory of the configured bundle directory.
 * Each bundle is an archive plus a JiBX-serialised manifest of its SupportBundle spec. Lookups
 * scan a user's subdirectory for manifest files and unmarshal them. createSupportBundle fills a
 * BundleFile archive with log and config files, the manifest, and output from the diagnostic,
 * cartridge, auditing and monitoring-policy services. retrieveBundle returns the archive only when
 * its path resolves inside the bundle directory, and deleteBundle removes both files. The config
 * setter must be called before any method is used, and both file-list setters must be called
 * before creating a bundle.
 */
package com.raldaro.nitro.service.sl.impl.support.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.diagnostic.DiagnosticServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.impl.support.ConfigFileList;
import com.raldaro.nitro.service.sl.impl.support.LogFileList;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesImportExport;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleConfig;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class SupportBundleDaoImpl implements SupportBundleDao
{
    /**
     * 168 hours, so the auditing export covers the week up to the moment the bundle is created.
     */
    private static final int TIME_WINDOW_HOURS = 24*7;//7 Days

    private SupportBundleConfig config;
    private LogFileList logFileList;
    private ConfigFileList mConfigFileList;

    private static final LogCategory CAT = LogCategory.getInstance(SupportBundleDaoImpl.class);


    /**
     * Retrieves all {@link SupportBundle} objects for a given
     * user.
     */
    @Override
    public List<SupportBundle> findByUser(String username) {
        List<SupportBundle> bundleList = new ArrayList<SupportBundle>();
        // Only files ending with the manifest extension are read, so archives in the same
        // subdirectory are skipped.
        FilenameFilter filter = FileFilterUtils.suffixFileFilter(config.getManifestFileExtension());

        try {
            // retrieveUserSubdir creates the subdirectory if it is absent, so an unknown user gets
            // an empty list and a new empty directory instead of an error.
            for (File currentFile : new File(retrieveUserSubdir(username)).listFiles(filter)) {
                // A manifest that fails to open or parse is logged and left out, so one bad file
                // does not hide the user's other bundles.
                try {
                    bundleList.add(loadSupportBundle(currentFile));
                } catch (JiBXException e) {
                    CAT.log("failed.parsing.support.bundle", currentFile.getPath(), e);
                } catch (FileNotFoundException e) {
                    CAT.log("failed.loading.support.bundle", currentFile.getPath(), e);
                }
            }

            return bundleList;

        } catch (IOException e) {
            // Only a failure to create or resolve the user subdirectory is fatal here.
            throw new RuntimeException("Could not list files for user: " + username, e);
        }
    }

    /**
     * Retrieves all the {@link SupportBundle} for all
     * users.
     */
    @Override
    public List<SupportBundle> findAll() {
        List<SupportBundle> bundleList = new ArrayList<SupportBundle>();

        // Every subdirectory name is taken as a username, matching the layout retrieveUserSubdir
        // creates; plain files at this level are ignored.
        for (File currentFile : new File(config.getBundleDirectory()).listFiles((FileFilter)FileFilterUtils.directoryFileFilter())) {
            String username = currentFile.getName();
            bundleList.addAll( findByUser(username) );
        }

        return bundleList;
    }

    /**
     * @see SupportBundleDao
     */
    @Override
    public SupportBundle createSupportBundle(SupportBundle bundleSpec,
                                      DiagnosticServiceMBean diagnosticService,
                                      MonitoringPoliciesImportExport importExportUtil,
                                      CartridgeServiceMBean cartridgeService,
                                      AuditingServiceMBean auditingService)
    {
        // create output file:
        String bundleFilename = null;
        try {
            // The archive is placed beside its manifest in the user's subdirectory; a failure here
            // aborts before any file is created.
            bundleFilename = retrieveUserSubdir(bundleSpec.getUsername() )+ IOUtils.DIR_SEPARATOR + bundleSpec.getArchiveFilename();
        } catch (IOException e) {
            throw new RuntimeException("Could not retrieve user subdirectory", e);
        }

        BundleFile bundleFile = null;
        try {
            // Opening the archive is the last step whose failure aborts creation; every later
            // section catches and logs its own errors, so a partial bundle is still produced.
            bundleFile = new BundleFile(bundleFilename, bundleSpec.getBasename());
        } catch (IOException e) {
            CAT.log("failed.creating.bundle.file", bundleFilename, e);
            throw new RuntimeException("Could not create the bundle file: " + bundleFilename, e);
        }

        // add logs:
        for (String currentLogFilePath : logFileList.getLogFilePaths(true)){
            File currentLogFile = new File(currentLogFilePath);
            String pathInBundle = getEntryPath(currentLogFile);

            try {
                bundleFile.addFromFile(pathInBundle, currentLogFile);
            } catch (Exception e) {
                CAT.log("failed.adding.log.file", currentLogFilePath, e);
            }
        }

        // add config files:
        for (String currentConfigFilePath : mConfigFileList.getFilePaths()){
            // Config files follow the same relative-path layout and skip-on-failure rule as the
            // logs.
            File currentConfigFile = new File(currentConfigFilePath);
            String pathInBundle = getEntryPath(currentConfigFile);

            try {
                bundleFile.addFromFile(pathInBundle, currentConfigFile);
            } catch (Exception e) {
                CAT.log("failed.adding.config.file", currentConfigFilePath, e);
            }
        }

        // add bundle spec:
        bundleSpec.setArchiveFilename(bundleFilename);
        // The spec now carries the full archive path, so the manifest written below records it and
        // retrieveBundle can later locate the archive from a loaded spec.
        File bundleSpecFile = null;

        try {
            // Writes the manifest into the user subdirectory, where findByUser finds it, and also
            // stores it at the archive root under its own file name.
            bundleSpecFile = serializeBundleSpec(bundleSpec);
            bundleFile.addFromFile(bundleSpecFile.getName(), bundleSpecFile);
        } catch (JiBXException e){
            CAT.log("failed.serialising.bundle.spec", e);
        } catch(Throwable t) {
            CAT.log("failed.adding.bundle.spec", t);
        }

        // One timestamp suffix, taken from the spec's creation time, so every generated entry in a
        // bundle carries the same stamp.
        String dtmString = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format( bundleSpec.getCreateTime() );

        // add diagnostic snapshot for the first query:
        try {
            // Each generated entry is written to the stream returned by startFile and ended with
            // finishFile before the next one starts.
            OutputStream os = bundleFile.startFile("DiagnosticSnapshot_" + dtmString + ".txt");
            // Only the first query is snapshotted; an empty query list throws here and, like any
            // other failure, is only logged.
            diagnosticService.snapshot( bundleSpec.getQueries().get(0), os );
            bundleFile.finishFile();
        } catch(Throwable e) {
            CAT.log("failed.adding.diagnostic.snapshot", e);
        }

        //Add PDF performance report if it exists
        File pdfPerfRpt = new File(ServerHome.getFile("logs"), "PerfReport.pdf");
        String pathInBundle = getEntryPath(pdfPerfRpt);

        try {
            // The performance report is optional, so a missing file adds nothing and logs nothing.
            if (pdfPerfRpt.exists()) {
                bundleFile.addFromFile(pathInBundle, pdfPerfRpt);
            }
        } catch (Exception e) {
            CAT.log("failed.adding.perfrpt.file", pdfPerfRpt.getPath(), e);
        }

        // add installed cartridges:
        try {
            OutputStream os = bundleFile.startFile("InstalledCartridges_" + dtmString + ".xml");
            cartridgeService.exportManifestAsXML(os);
            bundleFile.finishFile();
        } catch(Throwable t) {
            CAT.log("failed.adding.installed.cartridges", t);
        }

        // add auditing log:
        try {
            Date tillDate = new Date();
            Calendar calendar = Calendar.getInstance();
            // Moving the calendar back TIME_WINDOW_HOURS sets the window start to 168 hours before
            // now; tillDate was taken just before, so the window ends at about the same moment.
            calendar.add(Calendar.HOUR, -TIME_WINDOW_HOURS);
            OutputStream os = bundleFile.startFile("AuditingLog_" + dtmString + ".xml");
            auditingService.exportAuditingLog(calendar.getTime(), tillDate, os);
            bundleFile.finishFile();
        } catch(Throwable t) {
            CAT.log("failed.adding.auditing.log", t);
        }

        // add directory listing:
        try {
            OutputStream os = bundleFile.startFile("DirectoryListing_" + dtmString + ".txt");
            diagnosticService.produceDirectoryListing(os);
            bundleFile.finishFile();
        } catch(Throwable t) {
            CAT.log("failed.adding.directory.listing", t);
        }

        // add monitoring policies:
        try {
            OutputStream os = bundleFile.startFile("MonitoringPolicies_" + dtmString + ".xml");
            importExportUtil.export(os);
            bundleFile.finishFile();
        } catch(Throwable t) {
            CAT.log("failed.adding.monitoring.policies", t);
        }

        // close file:
        try {
            // A close failure is logged rather than thrown, so the spec is returned either way.
            bundleFile.close();
        } catch (IOException e) {
            CAT.log("failed.closing", e);
        }

        return bundleSpec;
    }

    private String getEntryPath(File file){
        try {
            // Strips the base directory plus one separator character from the canonical path. For
            // example, base /opt/srv and file /opt/srv/logs/a.log give logs/a.log. The file must
            // lie under the base directory, and the base must be given without a trailing
            // separator.
            return file.getCanonicalPath().substring(config.getBaseDirectory().length() + 1);
        } catch(IOException ioe) {
            throw new IllegalArgumentException(String.format("Error getting relative path for %s", file), ioe);
        }
    }

    /*
     * Creates the user subdirectory in the Bundle folder for
     * storage of support bundle specifications & bundles.
     */
    private String retrieveUserSubdir(String username) throws IOException {
        String subdirPath = String.format("%s%c%s", config.getBundleDirectory(), IOUtils.DIR_SEPARATOR, username);
        File subdir = new File(subdirPath);

        // Creates the subdirectory on first use, so every caller, including lookups and deletes,
        // may create it as a side effect.
        if(! subdir.exists() ) {
            FileUtils.forceMkdir(subdir);
        }

        // The canonical path is returned, so callers build their file paths on a resolved
        // directory.
        return subdir.getCanonicalPath();
    }

    /*
     * Serialises a bundle spec to a manifest file named after its
     * basename in the user subdirectory.
     */
    private File serializeBundleSpec(SupportBundle bundleSpec) throws JiBXException, IOException {
        // first, get a marshalling context & serialise to disk:
        IBindingFactory bfact = BindingDirectory.getFactory(SupportBundle.class);
        IMarshallingContext mctx = bfact.createMarshallingContext();
        mctx.setIndent(2);

        // The manifest path is the user subdirectory, then the basename, a dot and the manifest
        // extension; deleteBundle removes the same path.
        String bundleSpecPath = String.format("%s%c%s.%s", retrieveUserSubdir(bundleSpec.getUsername()), IOUtils.DIR_SEPARATOR, bundleSpec.getBasename(), config.getManifestFileExtension());

        FileOutputStream out = new FileOutputStream(bundleSpecPath);
        // Marshals as UTF-8 with the two-space indentation set above.
        mctx.marshalDocument(bundleSpec, "UTF-8", null, out);
        out.close();

        return new File(bundleSpecPath);
    }

    private SupportBundle loadSupportBundle(File bundleSpecFile)
        throws JiBXException, FileNotFoundException {

        SupportBundle bundleSpec = null;
        IBindingFactory bindingFactory = BindingDirectory.getFactory(SupportBundle.class);
        IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();
        InputStream is = null;
        try {
            is = new FileInputStream(bundleSpecFile);
            bundleSpec = (SupportBundle)uctx.unmarshalDocument(is, null);
        }
        finally
        {
            try
            {
                // The stream is closed whether or not unmarshalling succeeds; a close failure is
                // ignored, while open and parse errors reach the caller.
                if (null != is) is.close();
            }
            catch (IOException e)
            {
                CAT.ignoreException("Exception while closing support bundle descriptor", e);
            }
        }
        return bundleSpec;
    }

    public void setSupportBundleConfig(SupportBundleConfig config) {
        this.config = config;
    }

    public void setLogFileList(LogFileList logFileList) {
        this.logFileList = logFileList;
    }

    @Override
    public File retrieveBundle(SupportBundle bundleSpec) {
        File archiveFile = new File(bundleSpec.getArchiveFilename());
        // The archive path comes from the spec, so it is resolved and checked against the bundle
        // directory before it is returned.
        if (!isInsideBundleDirectory(archiveFile)) {
            throw new SecurityException("Illegal path given for archive filename " + bundleSpec.getArchiveFilename() +
                    " by user " + SecUtils.getCurrentUsername());
        }
        return archiveFile;
    }

    private boolean isInsideBundleDirectory(File file) {
        try {
            String basePath = new File(config.getBundleDirectory()).getCanonicalPath();
            // Appending the separator makes this a directory-prefix match: with base
            // /data/bundles, the path /data/bundles2/x would otherwise pass.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve ".." segments, so a path that climbs out of the base
            // directory no longer starts with it.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the bundle directory.
            return false;
        }
    }

    public void setConfigFileList(ConfigFileList configFileList) {
        this.mConfigFileList = configFileList;
    }

    @Override
    public void deleteBundle(SupportBundle bundleSpec) {
        String bundleSpecPath = null, bundlePath = null;
        try {
            // try to delete bundle specification:
            bundleSpecPath = String.format("%s%c%s.%s", retrieveUserSubdir(bundleSpec.getUsername()), IOUtils.DIR_SEPARATOR, bundleSpec.getBasename(), config.getManifestFileExtension());
            // The manifest is deleted first; if that fails, the exception ends the method and the
            // archive is left in place.
            File manifestFile = new File(bundleSpecPath);

            if( manifestFile.exists() )
                FileUtils.forceDelete(manifestFile);
        } catch (IOException e) {
            CAT.log("failed.deleting.bundle.spec", bundleSpecPath, e);
            throw new RuntimeException(e);
        }

        try {
            // try to delete bundle archive:
            bundlePath = String.format("%s%c%s.%s", retrieveUserSubdir(bundleSpec.getUsername()), IOUtils.DIR_SEPARATOR, bundleSpec.getBasename(), config.getArchiveFileExtension());
            File bundleFile = new File(bundlePath);

            // A missing file is not an error, so deleting a bundle twice succeeds.
            if( bundleFile.exists() )
                FileUtils.forceDelete(bundleFile);
        } catch (IOException e) {
            CAT.log("failed.deleting.bundle", bundlePath, e);
            throw new RuntimeException(e);
        }
    }
}
