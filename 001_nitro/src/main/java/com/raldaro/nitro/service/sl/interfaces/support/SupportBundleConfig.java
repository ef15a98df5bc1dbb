package com.raldaro.nitro.service.sl.interfaces.support;

import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean holding the support bundle naming rules; the bundle and base directories are only
 * valid after afterPropertiesSet has run.
 */
public class SupportBundleConfig implements InitializingBean {

	// ~ Instance fields
	// ================================================================================================
	private String baseDirectory;
	private String bundleDirectory;
	private String archiveFileExtension;
	/**
	 * The only setting with a default and no setter.
	 */
	private String archiveFilePrefix = "support_bundle";
	private String manifestFileExtension;
	private String bundleSubdirectory;

	// initialization
	// ================================================================================================
	/**
	 * Resolves the bundle directory under the server home and creates it if it does not exist.
	 * 
	 */
	public void afterPropertiesSet() throws Exception {

		// Runs only after every setter, so bundleSubdirectory is already set when the path is
		// built; the canonical form resolves links and relative parts.
		baseDirectory = ServerHome.getHome().getCanonicalPath();
		bundleDirectory = createFullPath();

		if (!new File(bundleDirectory).exists()) {
			try {
				// Creates any missing parents too; a failure here stops bean initialization, so
				// the context fails to start.
				FileUtils.forceMkdir(new File(bundleDirectory));
			} catch (Throwable t) {
				throw new IllegalArgumentException(String.format("Bundle directory path %s does not exist and could not be created.",
								bundleDirectory), t);
			}
		}
	}

	// accessors
	// ================================================================================================

	/**
	 * Gets the manifestFileExtension.
	 * 
	 * @return the manifestFileExtension
	 */
	public String getManifestFileExtension() {
		return manifestFileExtension;
	}

	/**
	 * Sets the manifestFileExtension.
	 * 
	 * @param manifestFileExtension
	 *            The manifestFileExtension to set
	 */
	public void setManifestFileExtension(String manifestFileExtension) {
		// Rejects null and empty text at injection time, so an empty configured value fails at
		// startup rather than when a manifest name is built.
		if (manifestFileExtension == null || manifestFileExtension.length() == 0) {
			throw new IllegalArgumentException("Value must be supplied for manifest file extension and must not be empty.");
		}
		this.manifestFileExtension = manifestFileExtension;
	}

	/**
	 * Gets the archiveFileExtension.
	 * 
	 * @return the archiveFileExtension
	 */
	public String getArchiveFileExtension() {
		return archiveFileExtension;
	}

	/**
	 * Sets the archiveFileExtension.
	 * 
	 * @param archiveFileExtension
	 *            The archiveFileExtension to set
	 */
	public void setArchiveFileExtension(String archiveFileExtension) {
		if (archiveFileExtension == null || archiveFileExtension.length() == 0) {
			throw new IllegalArgumentException("Value must be supplied for archive file extension and must not be empty.");
		}
		this.archiveFileExtension = archiveFileExtension;
	}

	/**
	 * Gets the archiveFilePrefix.
	 * 
	 * @return the archiveFilePrefix
	 */
	public String getArchiveFilePrefix() {
		return archiveFilePrefix;
	}

	/**
	 * Gets the baseDirectory.
	 * 
	 * @return the baseDirectory
	 */
	public String getBaseDirectory() {
		return baseDirectory;
	}

	public void setBundleSubdirectory(String bundleSubdirectory) {
		if (bundleSubdirectory == null || bundleSubdirectory.length() == 0) {
			throw new IllegalArgumentException("Value must be supplied for bundle subdirectory and must not be empty.");
		}
		this.bundleSubdirectory = bundleSubdirectory;
	}

	/**
	 * Gets the fully-vetted bundle path.
	 * 
	 * @return the bundleDirectory
	 */
	public String getBundleDirectory() {
		return bundleDirectory;
	}

	private String createFullPath() {
		try {
			// Canonicalizes again so the bundle path rests on a resolved base even if this is
			// called with a base that was never canonicalized.
			baseDirectory = new File(baseDirectory).getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		// Joins with the platform separator, e.g. base "/opt/server" and subdirectory "bundles"
		// give "/opt/server/bundles"; a subdirectory that was never set yields the text "null".
		return String.format("%s%c%s", baseDirectory, IOUtils.DIR_SEPARATOR, bundleSubdirectory);
	}
}
