package com.raldaro.nitro.service.sl.impl.support;

import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFilter;
import org.springframework.beans.factory.InitializingBean;

/**
 *
 * java bean to retrieve list of dynamic list of files that are subject to
 * config during support bundle export.
 *
 */
public class ConfigFileList implements InitializingBean {

	private List<String> mFilePatterns;
	private String mBaseDirectory;
	private SupportBundleConfig mConfig;

    /**
     * {@inheritDoc}
     */
	@Override
    public void afterPropertiesSet() throws Exception {
		// The base directory is read once, at bean initialization. getFilePaths uses this value,
		// so mConfig must be set before the container calls this method.
		mBaseDirectory = mConfig.getBaseDirectory();
    }

    /**
     * Get list of full path names of the files matching the configured
     * patterns below the base directory.
     *
     */
    public List<String> getFilePaths() {
        // Each pattern is relative to this path. Results come out in pattern order. A file matched
        // by two patterns is listed twice.
        String startingPath = mBaseDirectory;
        List<String> matchingFilenames = new ArrayList<String>();
        File dir = new File(startingPath);
        // A missing base directory gives an empty list rather than an error.
        if (!dir.exists()) {
            return matchingFilenames;
        }

	for(String pattern : mFilePatterns) {
	    int fileNameStartPos = pattern.lastIndexOf("/");
	    if(fileNameStartPos == -1)
		dir = new File(startingPath);
	    else
		dir = new File(startingPath + IOUtils.DIR_SEPARATOR + pattern.substring(0, fileNameStartPos));
	    // A pattern whose directory is missing is skipped, so the other patterns still contribute.
	    if (!dir.exists()) {
	        continue;
	    }
	    // When there is no slash, the index is -1 and substring(0) keeps the whole pattern as the
	    // wildcard.
	    FileFilter fileFilter = new WildcardFilter(pattern.substring(fileNameStartPos + 1));
	    File[] files = dir.listFiles(fileFilter);
	    for (File currentFile : files) {
		matchingFilenames.add(currentFile.getAbsolutePath());
	    }
	}
        return matchingFilenames;
    }

	/**
	 * Sets the list of file paths (or patterns) that should be used to export configuration files.
	 * File paths are specified relatively to the base directory.
     *
     * @param filePatterns List of patterns of file paths
     */
    public void setFilePatterns(List filePatterns) {
        mFilePatterns = filePatterns;
    }

	/**
	 * Sets the support bundle configuration.
	 * A user of the class must populate this field so that necessary configuration properties can be retrieved.
	 *
	 * @param config – support bundle config used to load necessary properties
	 */
    public void setSupportBundleConfig(SupportBundleConfig config) {
        mConfig = config;
    }

}
