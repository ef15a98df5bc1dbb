package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.IOException;

/**
 * Static information about the Quest install.
 */
public abstract class QuestHome {

    private static final LogCategory CAT = LogCategory.getInstance(QuestHome.class);

    /** System property used to denote Quest's location. */
    public static final String HOME_SYSTEM_PROPERTY = "quest.home";

    /** System property used to denote Quest's state directory. */
    public static final String STATE_SYSTEM_PROPERTY = "quest.state.dir";

    /** The Quest's install directory. Should be set early on in startup. */
    private static final File sInstallDir = initInstallDir();

    /** The state directory Quest's should use. Should be set early on in
        startup, right after the install dir */
    private static final File sStateDir = initStateDir();

    /**
     * Same as getInstallDir(); it returns null if the install directory could not be found during
     * class initialisation.
     */
    public static File getHome() {
        return getInstallDir();
    }

    /**
     * The name is always placed under the install directory. Unlike getAbsoluteOrRelativeFile, an
     * absolute name gets no special treatment.
     */
    public static File getFile(final String filename) {
        return getInstallFile(filename);
    }

    public static File getAbsoluteOrRelativeFile(final String filename) {
        return getAbsoluteOrRelativeInstallFile(filename);
    }

    public static File getInstallDir() {
        return sInstallDir;
    }

    public static File getStateDir() {
        return sStateDir;
    }

    public static File getStateFile(final String filename) {
        return new File(getStateDir(), filename);
    }

    /**
     * If the install dir is null, java.io.File resolves the name on its own, relative to the
     * working directory.
     */
    public static File getInstallFile(final String filename) {
        return new File(getInstallDir(), filename);
    }

    /**
     * If the filename param is an absolute filename it is returned
     * unchanged.  Otherwise, it is resolved using getInstallFile.
     */
    public static File getAbsoluteOrRelativeInstallFile(final String filename) {
        File file = new File(filename);
        if (!file.isAbsolute()) {
            file = getInstallFile(filename);
        }
        return file;
    }

    /**
     * If the filename param is an absolute filename it is returned
     * unchanged.  Otherwise, it is resolved using getStateFile.
     */
    public static File getAbsoluteOrRelativeStateFile(final String filename) {
        File file = new File(filename);
        if (!file.isAbsolute()) {
            file = getStateFile(filename);
        }
        return file;
    }

    /**
     * Lookup order is the quest.home property, then the jar location, then an unpacked class
     * directory. Any exception is logged and turned into a null result, so class loading still
     * completes.
     */
    private static File initInstallDir() {
        try {
            File installDir = null;
            final File root = ClassFileUtils.getClassPathRoot(QuestHome.class);

            if (SystemProperties.get(HOME_SYSTEM_PROPERTY) != null) {
                // Use system property quest.home if set
                installDir = new File(SystemProperties.get(HOME_SYSTEM_PROPERTY));
            } else if (ClassFileUtils.isJarFile(root)) {
                // In jar case: quest home is two parents above the jar file, which is expected to be in
                // a dist/lib directory
                installDir = root.getParentFile().getParentFile();
            } else if (root.isDirectory()) {
                // For development builds, the dist directory relative to build is used.
                // ex: /build/classes => /dist
                CAT.log("loadedFromUnpackedClassFiles", new Object[] {
                    root
                });
                ParamChecker.equals(root.getParentFile().getName(), "build");
                installDir = new File(root.getParentFile(), "dist");
            }
            // installDir is still null here when the property is unset and the class root is
            // neither a jar nor a directory.
            ParamChecker.notNull(installDir);
            // Double-check our discovered values actually exist
            ParamChecker.isTrue(installDir != null && installDir.exists(),
                    "Expected Quest home does not exist: " + installDir);
            ParamChecker.isTrue(installDir != null && installDir.isDirectory(), "Expected Quest home is not a dir: "
                    + installDir);
            CAT.debug("Found Quest home: " + installDir);
            if (installDir != null) {
                // Canonicalising resolves ".." and symbolic links. If it fails, the path as found
                // is kept.
                try {
                    final File canonicalInstallDir = installDir.getCanonicalFile();
                    installDir = canonicalInstallDir;
                } catch (final IOException ioe) {
                    CAT.ignoreException("Could not determine the canonical path for " + installDir, ioe);
                }
            }
            return installDir;
        } catch (final Exception e) {
            CAT.errorUnexpected("Could not initialize Quest home", e);
            return null;
        }
    }

    /**
     * Returns the state dir Quest should use.
     */
    private static File initStateDir() {
        // This reads sInstallDir, so sInstallDir must stay declared above sStateDir; otherwise it
        // is still null when this runs.
        File stateDir = sInstallDir;
        if (SystemProperties.get(STATE_SYSTEM_PROPERTY) != null) {
            stateDir = new File(SystemProperties.get(STATE_SYSTEM_PROPERTY));
        } else {
            CAT.log("noStateDir", new Object[] {
                STATE_SYSTEM_PROPERTY
            });
        }
        // With no state property and no install dir, stateDir is null, and this call then fails
        // during class initialisation.
        try {
            final File canonicalStateDir = stateDir.getCanonicalFile();
            stateDir = canonicalStateDir;
        } catch (final IOException ioe) {
            CAT.ignoreException("Could not determine the canonical path for: " + stateDir, ioe);
        }
        return stateDir;
    }
}
