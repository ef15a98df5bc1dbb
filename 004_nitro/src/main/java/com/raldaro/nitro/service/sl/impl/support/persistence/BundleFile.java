package com.raldaro.nitro.service.sl.impl.support.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.CommonFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;

/**
 * A zip archive holding the files of a support bundle, all placed under a common base directory.
 */
public class BundleFile {

    /**
     * The underlying zip file.
     */
    private File bundleFile;

    /**
     * The base directory that holds the files in the bundle.
     */
    private String basename;

    /**
     * The stream used for all compression, etc. needed by this file.
     */
    private SupportBundleZipOutputStream outputStream;

    /**
     * The category for errors, logging, etc. in this class.
     */
    private static final LogCategory CAT = LogCategory.getInstance(BundleFile.class);

    public BundleFile(String path, String basename) throws IOException {
        bundleFile = new File(path);
        // Backslashes become forward slashes because zip entry names use "/" as the separator.
        this.basename = basename.replace('\\', '/');

        // create the new file if it does not exist yet
        bundleFile.createNewFile();

        // The stream truncates any existing file, so this always starts a new archive.
        outputStream = new SupportBundleZipOutputStream(new FileOutputStream(bundleFile));
    }

    /**
     * Adds the contents of the given file to the bundle.
     *
     * @param path the path (and name) to give the file inside the bundle
     * @param file the file whose data is copied
     * @throws IOException
     */
    public void addFromFile(String path, File file) throws IOException {
        // create a ZipEntry 
        ZipEntry entry = new ZipEntry(getEntryPath(path));
        // Opening a new entry closes any entry still open on the shared stream.
        outputStream.putNextEntry(entry);

        // copy data from the file into the entry
        FileInputStream inputStream = new FileInputStream(file);

        try {
            // copy data from the input stream into the output stream
            byte buffer[] = new byte[1024];
            int bytesRead;
            // Stops on a return of 0 or -1.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            // close the file input stream we opened
            CommonFileUtil.close(inputStream);
        }

        // close the entry
        outputStream.closeEntry();

        // don't close output stream; it belongs to the bundle.
    }

    /**
     * Adds a file containing the given string.
     *
     * @param path   the path (and name) to give the file inside the bundle
     * @param source the new file's data
     * @throws IOException
     */
    public void addFromString(String path, String source) throws IOException {
        if (null != source) {
            // create a ZipEntry 
            ZipEntry entry = new ZipEntry(getEntryPath(path));
            outputStream.putNextEntry(entry);

            // don't close this! Closing it would close our zip output stream.
            Writer out = new OutputStreamWriter(outputStream);

            // write out the string (throws IOException)
            out.write(source);
            // The flush is needed because the writer buffers, and the entry must not be closed
            // before its data reaches the zip stream.
            out.flush();

            // close the entry
            outputStream.closeEntry();
        } else {
            // A null source adds no entry; it is only logged.
            CAT.log("null.source", path);
        }
    }

    /**
     * Starts a file and returns an outputstream tied to that file.
     *
     * @param path the path (and name) to give the file inside the bundle
     */
    public OutputStream startFile(String path) throws IOException {
        // create a ZipEntry 
        ZipEntry entry = new ZipEntry(getEntryPath(path));
        // The caller must write to the returned stream, must not close it, and must call
        // finishFile before starting another entry.
        outputStream.putNextEntry(entry);

        // return the bundle's stream positioned at the new entry
        return outputStream;
    }

    /**
     * Finishes previously started file.
     */
    public void finishFile() throws IOException {
        outputStream.closeEntry();
    }

    /**
     * Closes up the zip file and insures that everything is safely written to disk.
     */
    public void close() throws IOException {
        // close the underlying zip file
        outputStream.closeZipOutputStream();
    }

    /**
     * Returns a path inside the bundle.
     */
    private String getEntryPath(String path) {
        // Every entry goes under the base directory, e.g. basename "b" and path "logs\\a.txt"
        // gives "b/logs/a.txt".
        return basename + "/" + path.replace('\\', '/');
    }
}
