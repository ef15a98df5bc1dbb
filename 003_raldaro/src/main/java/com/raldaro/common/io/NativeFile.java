package com.raldaro.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * POSIX file operations: permissions and symbolic links. Available where the file system
 * supports POSIX attributes ({@link #isEnabled()}).
 */
public class NativeFile {

    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE,
        PosixFilePermission.OTHERS_EXECUTE};

    private static final boolean ENABLED = FileSystems.getDefault().supportedFileAttributeViews()
        .contains("posix");

    private final File mFile;

    public NativeFile(File file) {
        mFile = file;
    }

    /**
     * @return true if POSIX permissions and links are supported here.
     */
    public static boolean isEnabled() {
        return ENABLED;
    }

    private Path path() {
        return mFile.toPath();
    }

    /**
     * Sets the permission bits, given as an octal mode such as 0664.
     */
    public void setPermissions(int mode) throws IOException {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                perms.add(BITS[i]);
            }
        }
        Files.setPosixFilePermissions(path(), perms);
    }

    /**
     * @return the permission bits as an octal mode such as 0664.
     */
    public int getPermissions() throws IOException {
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path(),
                                                                       LinkOption.NOFOLLOW_LINKS);
        int mode = 0;
        for (int i = 0; i < BITS.length; i++) {
            if (perms.contains(BITS[i])) {
                mode |= 0400 >> i;
            }
        }
        return mode;
    }

    /**
     * @return the type and permissions in the form of <code>ls -l</code>, e.g. "-rw-r--r--";
     *         "??????????" if they cannot be read.
     */
    public String getPermissionsAsText() {
        int mode;
        try {
            mode = getPermissions();
        } catch (IOException e) {
            return "??????????";
        } catch (UnsupportedOperationException e) {
            return "??????????";
        }
        StringBuffer sb = new StringBuffer(10);
        sb.append(isSymlink() ? 'l' : (mFile.isDirectory() ? 'd' : '-'));
        String letters = "rwxrwxrwx";
        for (int i = 0; i < BITS.length; i++) {
            sb.append((mode & (0400 >> i)) != 0 ? letters.charAt(i) : '-');
        }
        return sb.toString();
    }

    /**
     * @return true if the file is a symbolic link.
     */
    public boolean isSymlink() {
        return Files.isSymbolicLink(path());
    }

    /**
     * @return the target of the symbolic link, or null if the file is none.
     */
    public String getSymlink() {
        try {
            return isSymlink() ? Files.readSymbolicLink(path()).toString() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
