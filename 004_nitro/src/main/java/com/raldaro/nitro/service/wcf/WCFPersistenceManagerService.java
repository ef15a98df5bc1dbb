/*
 * Keeps WCF resources, addressed by a group and a name, in a store reached through a Hibernate
 * SessionFactory, and copies them between that store, directories on disk, zip archives and source
 * trees described by build XML files. Reads and writes go through stream objects built per call,
 * so the session factory has to be set before any store access. Update and removal notifications
 * record a last-modified time in a map that this instance holds only in memory, and then call
 * every registered listener. Startup records its own time, clears the on-disk system module out of
 * the store and the data directory, and then imports every module directory found there. Developer
 * import and export parse the build files once and cache them for later calls.
 */
package com.raldaro.nitro.service.wcf;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.wcf.core.services.event.ResourceEvent;
import com.raldaro.wcf.core.services.event.ResourceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.hibernate.SessionFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class WCFPersistenceManagerService extends AbstractNitrogenService implements WCFPersistenceManagerServiceMBean {
    private static final LogCategory CAT = LogCategory.getInstance(WCFPersistenceManagerService.class);
    /**
     * Name of the resource that marks a group as a module; listModules and the diagnostic snapshot
     * search every group for it.
     */
    public static final String WCF_DEFINITION = "wcf.xml";
    private SessionFactory mSessionFactory;
    /**
     * The copy-on-write set lets the notification loops iterate a snapshot without locking while
     * listeners are added or removed; a listener added twice is held once.
     */
    private Set<ResourceListener> mResourcesListers = new CopyOnWriteArraySet<ResourceListener>();
    /**
     * Update times seen by this instance only; the map starts empty on each start, so resources
     * not updated since then fall back to the startup time.
     */
    private Map<WCFResourceID, Long> mLastModifiedTimeMap = new HashMap<WCFResourceID, Long>(4);
    /**
     * Set at the start of startService and returned for any resource with no recorded update.
     */
    private long mServiceStartupTime;
    /**
     * Name of the environment variable that holds a semicolon-separated list of build-file paths
     * for developerImport and developerExport.
     */
    private final static String FOGLIGHT_CARTRIDGE_BUILDFILES = "FOGLIGHT_CARTRIDGE_BUILDFILES";
    /**
     * Parsed build files; null until loadContentDoc parses at least one, and never left as an
     * empty list.
     */
    private ArrayList<Document> contentDocs;
    /**
     * True only while importModuleResource copies a single file into the store.
     */
    protected boolean importing = false;

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#get(java.lang.String, java.lang.String)
     */
    public InputStream get(String group, String name) throws IOException {
        // A new stream is opened on each call; importModuleResource treats a FileNotFoundException
        // from here as meaning the resource is absent.
        return new WCFResourceInputStream(mSessionFactory, group, name);
    }

    protected SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }

    public OutputStream store(String group, String name) throws IOException {
        // The stream is given this service rather than the session factory.
        return new WCFResourceOutputStream(this, group, name);
    }

    public long getLastModifiedTime(String group, String name) {
        // A resource with no update recorded by this instance, including one removed since,
        // reports the startup time rather than zero.
        Long lastModifiedTime = mLastModifiedTimeMap.get(new WCFResourceID(group, name));
        if (lastModifiedTime == null) {
            return mServiceStartupTime;
        }
        return lastModifiedTime;
    }

    public Collection<String> find(String name) throws IOException {
        Set<String> resources = new HashSet<String>(4);
        // The HashSet collapses duplicate names, and the order of the results is not defined.
        findModules(resources, name);

        return resources;
    }

    protected void sendResourceUpdatedNotification(String group, String name) {
        // The time is recorded before listeners run, so a listener that calls getLastModifiedTime
        // already sees the new value.
        mLastModifiedTimeMap.put(new WCFResourceID(group, name), System.currentTimeMillis());

        ResourceEvent event = new ResourceEvent(this, group, name);
        CAT.debug("c=e " + group);

        // Listeners run one after another on the caller's thread; an exception from one ends the
        // loop, so the later listeners are not called.
        for (ResourceListener l : mResourcesListers) {
            l.resourceUpdated(event);
        }
    }

    protected void sendResourceRemovedNotification(String group, String name) {
        // Dropping the entry makes getLastModifiedTime fall back to the startup time for this
        // resource.
        mLastModifiedTimeMap.remove(new WCFResourceID(group, name));

        ResourceEvent event = new ResourceEvent(this, group, name);
        for (ResourceListener l : mResourcesListers) {
            l.resourceRemoved(event);
        }
    }

    public Collection<String> listModules() throws IOException {
        // The result is the set of wcf.xml resource names across every group.
        return find(WCF_DEFINITION);
    }

    public void importModule(String moduleDirectory, String moduleName) throws IOException {
        importModule(moduleDirectory, moduleName, true);
    }

    /**
     * Colons in moduleName act as path separators, so module "a:b" under directory D is read from
     * D/a/b, and its files get relative paths such as "a/b/x.xml".
     */
    protected void importModule(String moduleDirectory, String moduleName, boolean overwrite) throws IOException {
        File dir = new File(moduleDirectory);

        // replace all the colons with slashes
        String path = moduleName.replace(':', '/');
        File moduleDir = new File(dir, path);
        importModuleResource(moduleDir, path, overwrite);
    }

    /**
     * Walks dir recursively and extends the slash-separated path at each level;
     * WCFResourceID.fromRelativePath then splits each file's path into a group and a name. A
     * missing or unreadable dir throws IOException.
     */
    private void importModuleResource(File dir, String path, boolean overwrite) throws IOException {
        File[] files = dir.listFiles();

        if (files == null) {
            throw new IOException(dir.getAbsolutePath() + " is not a directory");
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String newPath = path + "/" + file.getName();
            if (file.isDirectory()) {
                // Directories named CVS are skipped at every depth.
                if (!file.getName().equals("CVS" )) {
                    importModuleResource(file, newPath, overwrite);
                }
            } else {
                // Without overwrite, a resource that opens successfully is left as it is and the
                // file is skipped; a FileNotFoundException means the resource is absent, and the
                // file is imported.
                if(!overwrite) {
                    WCFResourceID id = WCFResourceID.fromRelativePath(newPath);
                    try {
                        InputStream is = get(id.getGroup(), id.getName());
                        is.close();
                        continue;
                    } catch (FileNotFoundException fnfe) {
                        CAT.ignoreException("File not found is expected.", fnfe);
                    }
                }
                WCFResourceID id = WCFResourceID.fromRelativePath(newPath);
                importing = true;
                OutputStream os = store(id.getGroup(), id.getName());
                CAT.debug(id.getGroup()+ " " + id.getName());
                FileInputStream is = new FileInputStream(file);
                // Copies in 4096-byte chunks; the output is closed before the input.
                saveStream(os, is);
                os.close();
                is.close();
                importing = false;
            }
        }
    }

    /**
     * Imports the resources contained in a zip file.
     */
    public void importModulePackage(String moduleFileName) throws IOException {
        // Each file entry's name is read as a relative path and parsed into a group and a name.
        ZipInputStream zis = new ZipInputStream(new FileInputStream(moduleFileName));

        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                String path = entry.getName();

                WCFResourceID id = WCFResourceID.fromRelativePath(path);
                // An entry whose path yields an empty group is logged and skipped.
                if (id.getGroup().equals("") == true) {
                    CAT.log("entryIgnored", path); //$NON-NLS-1$

                    continue;
                }

                OutputStream os = store(id.getGroup(), id.getName());
                // A ZipInputStream reports end of stream at the end of the current entry, so
                // saveStream copies only this entry's bytes.
                saveStream(os, zis);
                os.close();
            }
        }

        zis.close();
    }

    public void importAllModules(String moduleDirectory) throws IOException {
        importAllModules(moduleDirectory, true);
    }

    /**
     * Each subdirectory directly under moduleDirectory, other than CVS, is imported as a module
     * named after it; plain files at the top level are ignored.
     */
    protected void importAllModules(String moduleDirectory, boolean overwrite) throws IOException {
        File dir = new File(moduleDirectory);
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory() &&  !file.getName().equals("CVS") ) {
                    importModule(moduleDirectory, file.getName(), overwrite);
                }
            }
        } else {
            throw new IOException(moduleDirectory
                    + " is not a directory");
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#developerImport()
     */
    @SuppressWarnings({"unchecked"})
    public void developerImport() throws IOException {
        // Build files are parsed on first use and cached. If the variable is unset or no file
        // parses, the call does nothing, and contentDocs stays null so that the next call tries
        // again.
        if (contentDocs == null && !loadContentDoc())
            return;

        // Walks target, build-core-cartridge, cartridge-elements and then wcf elements, skipping
        // any child that is not an Element.
        for (Document contentDoc : contentDocs) {
            List targets = contentDoc.getRootElement().getChildren("target");
            for (Object tobj : targets) {
                if (!(tobj instanceof Element))
                    continue;
                Element el = (Element) tobj;
                List builds = el.getChildren("build-core-cartridge");
                for (Object bobj : builds) {
                    if (!(bobj instanceof Element))
                        continue;
                    Element bel = (Element) bobj;
                    List elements = bel.getChildren("cartridge-elements");
                    for (Object eobj : elements) {
                        if (!(eobj instanceof Element))
                            continue;
                        Element eel = (Element) eobj;
                        List wcfs = eel.getChildren("wcf");
                        for (Object wobj : wcfs) {
                            if (!(wobj instanceof Element))
                                continue;
                            Element wel = (Element) wobj;
                            // A wcf element with a module attribute imports its whole fileset dir,
                            // with paths led by the parent and directory names; for example dir
                            // /src/a/b imports as "a/b/...".
                            if (wel.getAttribute("module") != null) {
                                File file = new File(parseVariable(contentDoc.getRootElement(), wel.getChild("fileset").getAttributeValue("dir")));
                                if (file.isDirectory()) {
                                    importModuleResource(file, file.getParentFile().getName() + "/" + file.getName(), true);
                                }
                            } else {
                                List incs = wel.getChild("fileset").getChildren("include");
                                String mainDir = wel.getChild("fileset").getAttributeValue("dir");
                                mainDir = parseVariable(contentDoc.getRootElement(), mainDir);
                                for (Object iobj : incs) {
                                    if (!(iobj instanceof Element))
                                        continue;
                                    Element iel = (Element) iobj;
                                    String path = iel.getAttributeValue("name");
                                    path = path.substring(0, path.lastIndexOf("/"));
                                    File file = new File(mainDir + "/" + path);
                                    // An include whose path is not an existing directory is
                                    // skipped without notice.
                                    if (file.isDirectory()) {
                                        importModuleResource(file, file.getParentFile().getName() + "/" + file.getName(), true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    public void developerExport(String group, String name) {
        if (contentDocs == null && !loadContentDoc())
            return;

        String dir = null; // main directory that we will dump to
        Element root = null; // root build file element
        for (Document contentDoc : contentDocs) {
            root = contentDoc.getRootElement();
            // The group's colons become slashes to match the paths in the build files. The first
            // build file with a match wins, and root is kept from that file for variable lookup.
            String dirGroup = group.replace(":", "/");
            dir = findExportDirectory(root, dirGroup);
            if (dir != null)
                break;
        }
        if (dir == null) { // if it is still null, it isn't going to find it anywhere.
            return;
        }
        // check to see if there are variables
        dir = parseVariable(root, dir);

        Collection<WCFResourceID> resourceIds;
        try {
            // If the group lookup fails, the failure is logged and nothing is exported.
            resourceIds = getAllResouresUnderGroup(group);
        } catch (IOException e) {
            CAT.log("fileNotFound", group, e);
            return;
        }

        for (WCFResourceID id : resourceIds) {
            try {
                String filename = id.getName();
                // The part of a name before its last slash becomes subdirectories; for example
                // "img/a.png" under D creates D/img and writes D/img/a.png.
                String moreDirs = "";
                if (filename.lastIndexOf("/") > -1)
                    moreDirs = "/" + filename.substring(0, filename.lastIndexOf("/"));
                File baseDir = new File(dir);
                File temp = new File(dir + moreDirs);
                File file = new File(dir + "/" + id.getName());
                // The parent directory and the target file must both resolve, after
                // canonicalisation, to paths under the export directory. A name such as "../x"
                // resolves outside it, and its IOException is logged below, which skips only that
                // resource.
                if (!isWithinDirectory(baseDir, temp) || !isWithinDirectory(baseDir, file)) {
                    throw new IOException("Resource path is outside of the export directory: " + id.getName());
                }
                // Missing parent directories are created; an existing file is overwritten.
                if (!temp.exists())
                    temp.mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    InputStream is = get(id.getGroup(), id.getName());
                    try {
                        CartridgeUtil.saveStream(is, fos);
                    } finally {
                        is.close();
                    }
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                CAT.log("fileNotFound", id.getName(), e);
            } catch (IOException e) {
                CAT.log("jdomException", id.getName(), e);
            }
        }
    }

    /*helper methods for developerImport and developerExport*/

    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        // Canonical paths resolve "." and ".." before the prefix check.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling from matching; for example base /out does not
        // contain /output/x.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private boolean loadContentDoc() {
        String buildLoc = System.getenv(FOGLIGHT_CARTRIDGE_BUILDFILES);
        if (buildLoc == null)
            return false;

        // Paths are split on semicolons, and StringTokenizer skips empty tokens; paths that do not
        // exist are ignored.
        StringTokenizer st = new StringTokenizer(buildLoc, ";", false);
        while (st.hasMoreElements()) {
            File buildFile = new File((String) st.nextElement());
            if (buildFile.exists()) {
                if (contentDocs == null)
                    contentDocs = new ArrayList<Document>();
                SAXBuilder builder = new SAXBuilder();
                try {
                    // A file that fails to parse is logged, and the remaining files are still
                    // read.
                    contentDocs.add(builder.build(new FileInputStream(buildFile), "file:/"));
                } catch (JDOMException e) {
                    CAT.log("jdomException", buildLoc, e);
                } catch (FileNotFoundException e) {
                    CAT.log("fileNotFound", buildLoc, e);
                } catch (IOException e) {
                    CAT.log("jdomException", buildLoc, e);
                }
            }
        }

        // an empty list means no build file could be parsed
        // if it is null, there were no build files
        if (contentDocs != null && contentDocs.size() < 1)
            contentDocs = null;

        // True only when at least one build file was parsed.
        return contentDocs != null;
    }

    @SuppressWarnings({"unchecked"})
    private String getPropertyValue(Element root, String name) {
        List<Element> props = root.getChildren("property");
        for (Element el : props) {
            if (el.getAttributeValue("name").equals(name))
                return el.getAttributeValue("value");
        }
        return null;
    }

    @SuppressWarnings({"unchecked"})
    private String parseVariable(Element root, String dir) {
        if (dir.indexOf("${") > -1) {
            int index = dir.indexOf("}");
            String var = dir.substring(dir.indexOf("${") + 2, index);
            if (var != null) {
                // the variable is resolved through the "<variable>.location" property of the build file
                var = getPropertyValue(root, var + ".location");

                dir = var + dir.substring((index > -1) ? index + 1 : 0);

            }
        }
        return dir;
    }


    @SuppressWarnings({"unchecked"})
    private String findExportDirectory(Element root, String group)
    {
        List<Element> targets = root.getChildren("target");

        for (Element el : targets)
        {
            List<Element> builds = el.getChildren("build-core-cartridge");
            for (Element bel : builds)
            {
                List<Element> elements = bel.getChildren("cartridge-elements");
                for (Element eel : elements)
                {
                    List<Element> wcfs = eel.getChildren("wcf");
                    for (Element wel : wcfs)
                    {
                        if (wel.getAttribute("module") != null)
                        {
                            if (wel.getAttributeValue("module").equals(group))
                            {
                                return wel.getChild("fileset").getAttributeValue("dir");
                            }
                        } else
                        {
                            List<Element> incs = wel.getChild("fileset").getChildren("include");
                            String mainDir = wel.getChild("fileset").getAttributeValue("dir");
                            for (Element iel : incs)
                            {
                                if (iel.getAttributeValue("name").lastIndexOf(group) > -1)
                                {
                                    String dirs = iel.getAttributeValue("name");
                                    dirs = dirs.indexOf("/**") > -1 ? dirs.substring(0, dirs.indexOf("/**")) : dirs;
                                    return mainDir + File.separator + dirs;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }
    
    /*end of helper methods for developerImport and developerExport*/

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#exportModule(java.lang.String, java.io.OutputStream)
     */
    public void exportModule(String group, OutputStream outputStream)
            throws IOException {
        ZipOutputStream zos = new ZipOutputStream(outputStream);

        exportModuleToZipStream(group, zos);

        // Closing the ZipOutputStream also closes the caller's stream.
        zos.close();
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#getAllResouresUnderGroup(java.lang.String)
     */
    public Collection<WCFResourceID> getAllResouresUnderGroup(String group) throws IOException {
        return WCFResourceHelper.findAllResourcesUnderGroup(mSessionFactory, group);
    }

    private void exportModuleToZipStream(String group, ZipOutputStream zos)
            throws IOException {
        // An empty group throws IOException, and no entries are written for it.
        Collection<WCFResourceID> resourceIds = getAllResouresUnderGroup(group);

        if (resourceIds.isEmpty()) {
            throw new IOException("The following module either does not exist or is not active: " + group);
        }

        for (WCFResourceID id : resourceIds) {
            // The entry name is the resource's relative path, the same form importModulePackage
            // parses back, so an exported archive can be imported again.
            ZipEntry zipEntry = new ZipEntry(id.getRelativePath());
            zos.putNextEntry(zipEntry);
            InputStream is = get(id.getGroup(), id.getName());
            CartridgeUtil.saveStream(is, zos);
            is.close();
            zos.closeEntry();
        } // end of for over resources
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#exportModule(java.lang.String, java.lang.String)
     */
    public void exportModule(String group, String file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        exportModule(group, fos);
        fos.close();
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#exportModules(java.lang.String[], java.lang.String)
     */
    public void exportModules(String[] groupNames, String file) throws IOException {
        // All groups go into one archive; a group with no resources throws and stops the export at
        // that group.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));

        for (String group : groupNames) {
            exportModuleToZipStream(group, zos);
        }

        zos.close();
    }

    protected Collection<String> findModules(
            Collection<String> addToCollection, String name) throws IOException {
        // A null collection is replaced by an ArrayList, which, unlike the HashSet from find,
        // keeps duplicate names.
        if (addToCollection == null) {
            addToCollection = new ArrayList<String>();
        }

        WCFResourceHelper.findNamedResources(mSessionFactory, name,
                addToCollection);

        return addToCollection;
    }

    @Override
    protected void startService() throws Exception {
        // The startup time is set first, so everything imported below already has a fallback
        // last-modified time.
        mServiceStartupTime = System.currentTimeMillis();

        CAT.debug("Resolving hibernate SessionFactory");

        // The wcf directory under the server data directory holds one subdirectory per module.
        File jbossDataDir = new File(System.getProperty("jboss.server.data.dir"));
        File wcfDir = new File(jbossDataDir, "wcf");
        File systemModules = new File(wcfDir, "system");
        // If a system directory exists, its resources are deleted from the store and the directory
        // itself is removed, so importAllModules below no longer finds it. This removal records no
        // times and does not notify listeners.
        if (systemModules.isDirectory()) {
            removeModuleResource(systemModules, "system");
            CartridgeUtil.deleteDirectory(systemModules);
        }
        // Every remaining module directory is imported with overwrite on.
        importAllModules(wcfDir.getAbsolutePath(), true);
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#delete(java.lang.String, java.lang.String)
     */
    public void delete(String group, String name) throws IOException {
        if (name == null) {
            // The ids are collected before the bulk delete, so each removed resource can still be
            // reported to the listeners afterwards.
            Collection<WCFResourceID> resources = getAllResouresUnderGroup(group);
            WCFResourceHelper.deleteResources(mSessionFactory, group);
            for (WCFResourceID id : resources) {
                sendResourceRemovedNotification(group, id.getName());
            }
        } else {
            WCFResourceHelper.deleteResource(mSessionFactory, group, name);
            sendResourceRemovedNotification(group, name);
        }
    }

    /**
     * Builds relative paths the same way importModuleResource does, without skipping CVS, and
     * deletes each file's resource directly. Missing resources are ignored, and no notification is
     * sent.
     */
    private void removeModuleResource(File dir, String path) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String newPath = path + "/" + file.getName();
            if (file.isDirectory()) {
                removeModuleResource(file, newPath);
            } else {
                WCFResourceID id = WCFResourceID.fromRelativePath(newPath);

                try {
                    WCFResourceHelper.deleteResource(mSessionFactory, id.getGroup(), id.getName());
                } catch (IOException e) {
                    // catch exception because we don't care if it does not exist
                    CAT.ignoreException("Resource may not be in the system, ignoring", e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#addResourceListener(com.raldaro.wcf.core.services.event.ResourceListener)
     */
    public void addResourceListener(ResourceListener l) {
        // Changes lock on the set itself, while the notification loops iterate without any lock.
        synchronized (mResourcesListers) {
            mResourcesListers.add(l);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#removeResourceListener(com.raldaro.wcf.core.services.event.ResourceListener)
     */
    public void removeResourceListener(ResourceListener l) {
        synchronized (mResourcesListers) {
            mResourcesListers.remove(l);
        }
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean#findWithPrefix(java.lang.String, java.lang.String)
     */
    public Collection<String> findWithPrefix(String group, String prefix) throws IOException {
        return WCFResourceHelper.findResourceWithPrefix(mSessionFactory, group, prefix);
    }

    /**
     * Copies until a read returns no bytes; neither stream is closed here, so closing is left to
     * the caller.
     */
    private void saveStream(OutputStream os, InputStream is) throws IOException {
        byte[] buf = new byte[4096];
        int length = 0;
        do {
            length = is.read(buf);
            if (length > 0) {
                os.write(buf, 0, length);
            }
        } while (length > 0);
    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        os.print("============ WCF Persistence Manager Service Start =================\n\n");
        try {
            os.print("List of Modules from find(\"wcf.xml\");\n\n");
            Collection<String> moduleList = find("wcf.xml");
            for (String module : moduleList) {
                os.print("    ");
                os.print(module);
                os.print("\n");
            }

            os.print("\n");
            os.print("List of Database Resources:\n\n");
            Collection<WCFResourceID> resources = WCFResourceHelper.getAllResources(getSessionFactory());
            for (WCFResourceID resId : resources){
                os.print("    ");
                os.print(resId.getCompositId());
                os.print("  ");
                // Only resources updated since startup have a time here; all others print "No Last
                // Modified Time".
                Long lastMod = mLastModifiedTimeMap.get(resId);
                if (lastMod == null) {
                    os.print("No Last Modified Time");
                } else {
                    Date dateMod = new Date(lastMod.longValue());
                    os.print(dateMod.toString());
                    os.print("  ");
                    os.print(lastMod);
                }
                os.print("\n");
            }

            os.print("\n");
            os.print("List of WCF Files in Data Directory\n\n");
            
            File jbossDataDir = new File(System.getProperty("jboss.server.data.dir"));
            File wcfDir = new File(jbossDataDir, "wcf");
            CartridgeUtil.directoryDiagnostic(wcfDir, os, "    ", "    ");

            os.print("\n");

        } catch (Exception e) {
            os.print("\nException producing diagnostic snapshot: ");
            os.print(e.toString());
            os.print("\n\n");
            os.print(CartridgeUtil.getStackTrace(e));
            os.print("\n\n");
        }
        os.print("=============WCF Persistence Manager Service End ===================\n\n");
    }
}
