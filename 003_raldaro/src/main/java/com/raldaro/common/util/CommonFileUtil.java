package com.raldaro.common.util;

import com.raldaro.common.io.NativeFile;
import com.raldaro.common.log.LogCategory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the common code: quiet closing, and deleting or creating with a logged
 * warning instead of an exception.
 */
public final class CommonFileUtil {

    private static final LogCategory CAT = LogCategory.getInstance(CommonFileUtil.class);

    private static final int BUFFER_SIZE = 8192;

    private CommonFileUtil() {
    }

    /**
     * Closes a stream, reader or other closeable; null is allowed and a failure is only logged.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            CAT.ignoreException("Could not close " + c, e);
        }
    }

    /**
     * Deletes a file, logging a warning if it exists and could not be deleted.
     * 
     * @return true if the file is gone.
     */
    public static boolean deleteWithWarning(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.delete()) {
            return true;
        }
        CAT.log("couldNotDelete", file.getAbsolutePath());
        return false;
    }

    /**
     * Creates a directory and its missing parents, logging a warning on failure, and gives the
     * new directories the permissions <code>mode</code> (for example 0775) where the platform
     * supports it.
     * 
     * @return true if the directory exists afterwards.
     */
    public static boolean mkdirsWithWarning(File dir, int mode) {
        if (dir.isDirectory()) {
            return true;
        }
        File parent = dir.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            mkdirsWithWarning(parent, mode);
        }
        if (!dir.mkdir() && !dir.isDirectory()) {
            CAT.log("couldNotCreateDirectory", dir.getAbsolutePath());
            return false;
        }
        if (NativeFile.isEnabled()) {
            try {
                new NativeFile(dir).setPermissions(mode);
            } catch (IOException e) {
                CAT.ignoreException("Could not set permissions of " + dir, e);
            }
        }
        return true;
    }

    /**
     * Deletes a directory with everything in it.
     * 
     * @throws IOException if something could not be deleted.
     */
    public static void deleteDirectory(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                File child = children[i];
                if (child.isDirectory() && !isSymlink(child)) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Could not delete " + child.getAbsolutePath());
                }
            }
        }
        if (!dir.delete() && dir.exists()) {
            throw new IOException("Could not delete directory " + dir.getAbsolutePath());
        }
    }

    /**
     * Copies a file, replacing the destination, and keeps the modification time.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
        } finally {
            close(in);
            close(out);
        }
        dest.setLastModified(source.lastModified());
    }

    private static boolean isSymlink(File f) throws IOException {
        File canonicalParent = f.getParentFile() == null ? null
            : f.getParentFile().getCanonicalFile();
        File probe = canonicalParent == null ? f : new File(canonicalParent, f.getName());
        return !probe.getCanonicalFile().equals(probe.getAbsoluteFile());
    }
}
