package com.raldaro.nitro.service.cartridge.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;

import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;

/**
 * File, stream and hash helpers shared by the cartridge builder, the cartridge manager and the
 * deployment handlers.
 */
public final class CartridgeUtil {

  private static final int BUFFER_SIZE = 8192;

  private CartridgeUtil() {
  }

  /**
   * Copies everything left in <tt>is</tt> to <tt>os</tt>. Neither stream is closed.
   *
   * @return the number of bytes copied.
   */
  public static long saveStream(final InputStream is, final OutputStream os) throws IOException {
    final byte[] buffer = new byte[BUFFER_SIZE];
    long total = 0;
    int read;
    while ((read = is.read(buffer)) != -1) {
      os.write(buffer, 0, read);
      total += read;
    }
    os.flush();
    return total;
  }

  /**
   * Encodes the bytes in Base64 on one line, the form item hashes take in the manifest.
   */
  public static String base64Encode(final byte[] data) {
    try {
      return new String(Base64.encodeBase64(data), "US-ASCII");
    } catch (final UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Computes the hash of the rest of the stream, Base64 encoded as
   * {@link CartridgeOutputStream} records it. The stream is not closed.
   */
  public static String generateHashcode(final InputStream is, final String algorithm)
      throws NoSuchAlgorithmException, IOException {
    final MessageDigest digest = MessageDigest.getInstance(algorithm);
    final byte[] buffer = new byte[BUFFER_SIZE];
    int read;
    while ((read = is.read(buffer)) != -1) {
      digest.update(buffer, 0, read);
    }
    return base64Encode(digest.digest());
  }

  /**
   * Computes the hash of the file's content, Base64 encoded.
   */
  public static String generateHashcode(final File file, final String algorithm)
      throws NoSuchAlgorithmException, IOException {
    final InputStream is = new BufferedInputStream(new FileInputStream(file));
    try {
      return generateHashcode(is, algorithm);
    } finally {
      is.close();
    }
  }

  /**
   * Writes <tt>carFile</tt> from the entries of <tt>tempFile</tt>, with the manifest as its first
   * entry so that it is found without reading the whole archive. The manifest entry of the
   * temporary file is replaced by <tt>manifest</tt>.
   */
  public static void reorderCarManifest(final Manifest manifest, final File tempFile, final File carFile)
      throws IOException, CartridgeException {
    final ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
    manifest.storeManifest(manifestBytes);

    final ZipFile source = new ZipFile(tempFile);
    try {
      final ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(carFile)));
      try {
        zos.putNextEntry(new ZipEntry(Manifest.MANIFEST_FILENAME));
        zos.write(manifestBytes.toByteArray());
        zos.closeEntry();

        for (final Enumeration<? extends ZipEntry> entries = source.entries(); entries.hasMoreElements();) {
          final ZipEntry entry = entries.nextElement();
          if (Manifest.MANIFEST_FILENAME.equals(entry.getName())) {
            continue;
          }
          final ZipEntry copy = new ZipEntry(entry.getName());
          copy.setTime(entry.getTime());
          zos.putNextEntry(copy);
          if (!entry.isDirectory()) {
            final InputStream is = source.getInputStream(entry);
            try {
              saveStream(is, zos);
            } finally {
              is.close();
            }
          }
          zos.closeEntry();
        }
      } finally {
        zos.close();
      }
    } finally {
      source.close();
    }
  }

  /**
   * Extracts the entries of the car file that lie under <tt>dirName</tt> into <tt>destDir</tt>,
   * keeping their paths (so they end up in <tt>destDir/dirName</tt>).
   *
   * @throws CartridgeException if the car file holds no entry under <tt>dirName</tt>.
   */
  public static void extractFile(final File carFile, final String dirName, final File destDir)
      throws CartridgeException, IOException {
    final String prefix = dirName.replace('\\', '/') + "/";
    boolean found = false;
    final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(carFile)));
    try {
      for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
        final String name = entry.getName();
        if (!name.startsWith(prefix)) {
          continue;
        }
        found = true;
        final File target = new File(destDir, name);
        String destPath = destDir.getCanonicalPath();
        if (!destPath.endsWith(File.separator)) {
          destPath += File.separator;
        }
        if (!target.getCanonicalPath().startsWith(destPath)) {
          throw new IOException("Entry " + name + " lies outside " + destDir);
        }
        if (entry.isDirectory()) {
          if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("Cannot create directory " + target);
          }
        } else {
          final File parent = target.getParentFile();
          if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
          }
          final OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
          try {
            saveStream(zis, os);
          } finally {
            os.close();
          }
          if (entry.getTime() != -1) {
            target.setLastModified(entry.getTime());
          }
        }
        zis.closeEntry();
      }
    } finally {
      zis.close();
    }
    if (!found) {
      throw new CartridgeException("Car file " + carFile.getAbsolutePath() + " does not contain " + dirName);
    }
  }

  /**
   * Copies a file.
   *
   * @param preserveLastModified true to give the copy the modification time of the source.
   */
  public static void copyFile(final File src, final File dest, final boolean preserveLastModified)
      throws IOException {
    final File parent = dest.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("Cannot create directory " + parent);
    }
    final InputStream is = new FileInputStream(src);
    try {
      final OutputStream os = new FileOutputStream(dest);
      try {
        saveStream(is, os);
      } finally {
        os.close();
      }
    } finally {
      is.close();
    }
    if (preserveLastModified) {
      dest.setLastModified(src.lastModified());
    }
  }

  /**
   * Copies the content of directory <tt>src</tt> into directory <tt>dest</tt>, recursively,
   * keeping the modification times.
   */
  public static void copyDir(final File src, final File dest) throws IOException {
    if (!dest.isDirectory() && !dest.mkdirs()) {
      throw new IOException("Cannot create directory " + dest);
    }
    final File[] children = src.listFiles();
    if (children == null) {
      throw new IOException("Cannot list directory " + src);
    }
    for (final File child : children) {
      final File target = new File(dest, child.getName());
      if (child.isDirectory()) {
        copyDir(child, target);
        target.setLastModified(child.lastModified());
      } else {
        copyFile(child, target, true);
      }
    }
  }

  /**
   * Tells whether two files or directory trees hold the same names, sizes and content.
   *
   * @param compareLastModified true to also require equal modification times of the files.
   */
  public static boolean compareFiles(final File file1, final File file2, final boolean compareLastModified)
      throws IOException {
    if (file1.isDirectory() != file2.isDirectory() || file1.exists() != file2.exists()) {
      return false;
    }
    if (!file1.exists()) {
      return true;
    }
    if (file1.isDirectory()) {
      final String[] names1 = file1.list();
      final String[] names2 = file2.list();
      if (names1 == null || names2 == null) {
        throw new IOException("Cannot list " + (names1 == null ? file1 : file2));
      }
      Arrays.sort(names1);
      Arrays.sort(names2);
      if (!Arrays.equals(names1, names2)) {
        return false;
      }
      for (final String name : names1) {
        if (!compareFiles(new File(file1, name), new File(file2, name), compareLastModified)) {
          return false;
        }
      }
      return true;
    }
    if (file1.length() != file2.length()) {
      return false;
    }
    if (compareLastModified && file1.lastModified() != file2.lastModified()) {
      return false;
    }
    final InputStream is1 = new BufferedInputStream(new FileInputStream(file1));
    try {
      final InputStream is2 = new BufferedInputStream(new FileInputStream(file2));
      try {
        int b;
        do {
          b = is1.read();
          if (b != is2.read()) {
            return false;
          }
        } while (b != -1);
        return true;
      } finally {
        is2.close();
      }
    } finally {
      is1.close();
    }
  }

  /**
   * Deletes a file, or a directory with everything in it. A file that does not exist is ignored.
   */
  public static void deleteDirectory(final File file) {
    deleteDirectory(file, false);
  }

  /**
   * Deletes a file, or a directory with everything in it.
   *
   * @param deleteOnExit true to have what cannot be deleted now deleted when the VM exits.
   */
  public static void deleteDirectory(final File file, final boolean deleteOnExit) {
    if (file == null || !file.exists()) {
      return;
    }
    if (deleteOnExit) {
      // Registered before the children so that the VM deletes the children first.
      file.deleteOnExit();
    }
    if (file.isDirectory()) {
      final File[] children = file.listFiles();
      if (children != null) {
        for (final File child : children) {
          deleteDirectory(child, deleteOnExit);
        }
      }
    }
    file.delete();
  }

  /**
   * Returns <tt>file</tt> with its last extension (from the last '.' of its name) replaced by
   * <tt>extension</tt>, which includes its leading '.'. A name without '.' gets the extension
   * appended.
   */
  public static File changeFileExtension(final File file, final String extension) {
    final String name = file.getName();
    final int dot = name.lastIndexOf('.');
    final String base = dot < 0 ? name : name.substring(0, dot);
    return new File(file.getParentFile(), base + extension);
  }

  /**
   * Returns the id of an installer built from its name, target OS, OS version and architecture;
   * the parts that are not set are left out.
   */
  public static String computeInstallerID(final String name, final String os, final String osVersion,
      final String arch) {
    final StringBuilder id = new StringBuilder(name);
    for (final String part : new String[] {os, osVersion, arch}) {
      if (part != null && part.trim().length() > 0) {
        id.append('-').append(part.trim());
      }
    }
    return id.toString();
  }

  /**
   * Returns the id of an installer that a cartridge deploys: the same id the cartridge tool
   * checked for uniqueness when it built the cartridge.
   */
  public static String generateCartridgeComponentID(final Cartridge cartridge, final InstallerInfo info) {
    return computeInstallerID(info.getName(), info.getOs(), info.getOsVersion(), info.getArch());
  }

  /**
   * Returns the stack trace of <tt>t</tt> as printed by {@link Throwable#printStackTrace()}.
   */
  public static String getStackTrace(final Throwable t) {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Prints the tree under <tt>dir</tt>, one file a line with its size and modification time,
   * each level indented by <tt>indentIncrement</tt> more than its parent.
   */
  public static void directoryDiagnostic(final File dir, final PrintStream os, final String indent,
      final String indentIncrement) {
    final File[] children = dir.listFiles();
    if (children == null) {
      os.print(indent + dir.getAbsolutePath() + " cannot be listed\n");
      return;
    }
    Arrays.sort(children);
    for (final File child : children) {
      os.print(indent);
      os.print(child.getName());
      if (child.isDirectory()) {
        os.print("/\n");
        directoryDiagnostic(child, os, indent + indentIncrement, indentIncrement);
      } else {
        os.print("  ");
        os.print(child.length());
        os.print("  ");
        os.print(new Date(child.lastModified()));
        os.print("\n");
      }
    }
  }
}
