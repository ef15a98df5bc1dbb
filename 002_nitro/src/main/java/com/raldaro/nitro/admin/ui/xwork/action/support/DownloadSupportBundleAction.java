/*
 * Serves a stored support bundle as a download. setArchiveFilename turns the requested name back
 * with SecurityUpdater.unsafeName, and downloadBundle puts it on the service's spec and resolves
 * it to a File. The length, stream and disposition getters all read that File or name. So
 * downloadBundle must run before them.
 */
package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.nitro.admin.ui.data.user.SecurityUpdater;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DownloadSupportBundleAction extends SupportBundleAction {
    private SupportBundle bundleSpec;
    File bundleFile;
    private String archiveFilename;

    public String downloadBundle() {
        initBundleSpec();
        bundleSpec.setArchiveFilename(archiveFilename);
        bundleFile = getService().retrieveBundle(bundleSpec);
        return SUCCESS;
    }

    public Integer getContentLength() {
        // File.length returns a long, and the Integer result cannot hold more than 2147483647
        // bytes. A larger file throws here rather than reporting a truncated length.
        if (bundleFile.length() > Integer.MAX_VALUE) {
            throw new IllegalStateException("Bundle file length is greater than "+ Integer.MAX_VALUE);
        }
        return (int)bundleFile.length();
    }

    public InputStream getBundleFileStream() throws FileNotFoundException {
        // Each call opens a new stream. This class never closes it, so whoever reads it must.
        return new FileInputStream(bundleFile);
    }

    public String getContentDisposition() {
        // Only the part after the last IOUtils.DIR_SEPARATOR goes into the header. For example,
        // "x/y/b.zip" with '/' gives "b.zip". With no separator, lastIndexOf returns -1 and the
        // whole name is kept.
        return String.format("filename=\"%s\"", new Object[] {
                archiveFilename.substring(archiveFilename.lastIndexOf(IOUtils.DIR_SEPARATOR) + 1) });
    }

    private void initBundleSpec() {
        if ((getService() != null) && (bundleSpec == null))
            bundleSpec = getService().getSupportBundleSpec();
    }

    public void setArchiveFilename(String archiveFilename) {
        // The field holds the value already returned by unsafeName, and downloadBundle passes it
        // to the spec unchanged.
        this.archiveFilename = SecurityUpdater.unsafeName(archiveFilename);
    }
}
