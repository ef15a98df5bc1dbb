package com.raldaro.nitro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{

    private static final int BUFFER_SIZE = 2048;

    public ZipUtil()
    {
    }

    /**
     * @param files is a list of all files/directories to include in the zip file created.
     * @param out is the stream which will be used to write data to a file.
     * @param zipEntryDir is the logical path in which the files will be written.
     * @param isRecursive is true if the files/directories in files should be recursively added to
     *        the ZipOutputStream. False otherwise
     */
    public static void addFilesToZip(File[] files, ZipOutputStream out, String zipEntryDir,
        boolean isRecursive) throws IOException
    {

        // With a null stream this throws before anything is written; a null files array does
        // nothing.
        if (out == null) { throw new IllegalArgumentException("ZipOutputStream is null"); }
        BufferedInputStream in = null;
        String zipEntryName = null;
        byte data[] = null;

        if ((files != null) && (out != null))
        { // we have something to do
            for (int i = 0; i < files.length; i++)
            {
                // Each file gets a new buffer, though the old one would be overwritten anyway.
                data = new byte[BUFFER_SIZE]; // reset the data array and start fresh
                if (zipEntryDir == null)
                {
                    zipEntryName = files[i].getName(); // set the name to just the name of the
                                                      // direct child
                }
                else
                {
                    // Entry names always use "/", whatever the platform separator.
                    zipEntryName = zipEntryDir + "/" + files[i].getName();
                }
                ZipEntry entry = new ZipEntry(zipEntryName);
                // Anything that is not a regular file is treated as a directory; with isRecursive
                // false, directories are skipped and no entry is written for them.
                if (files[i].isFile())
                {
                    try
                    {
                        int count;
                        in = new BufferedInputStream(new FileInputStream(files[i]));
                        out.putNextEntry(entry); // write the entry
                        while ((count = in.read(data)) != -1)
                        {
                            out.write(data, 0, count);
                        }
                    }
                    finally
                    {
                        // Only the input file is closed; the caller must close the entry and the
                        // zip stream.
                        if (in != null)
                        {
                            in.close();
                        }
                    }
                }
                else
                {
                    if (isRecursive)
                    {
                        // recursively add all of the files to the ZipOutputStream using the zip
                        // entry dir as the name of this directory
                        addDirToZip(files[i].getAbsolutePath(), out, zipEntryName, isRecursive);
                    }
                }
            }
        }
    }

    /**
     * Adds a file represented by the {@link InputStream} to the given {@link ZipOutputStream}.
     * @param iStream the file represented by a {@link InputStream}
     * @param out the zip stream to hold the file
     * @param zipEntryName the file path in the zip stream
     * @throws IllegalArgumentException if given InputStream is null.
     */
    public static void addFileToZip(InputStream iStream, ZipOutputStream out, String zipEntryName)
        throws IOException
    {

        if (iStream == null) { throw new IllegalArgumentException("InputStream is null"); }
        if (out == null) { throw new IllegalArgumentException("ZipOutputStream is null"); }
        byte data[] = null;
        BufferedInputStream in = null;

        data = new byte[BUFFER_SIZE];

        ZipEntry entry = new ZipEntry(zipEntryName);

        in = new BufferedInputStream(iStream);

        // The caller's stream is read to its end but never closed here.
        out.putNextEntry(entry); // write the entry
        int count;
        while ((count = in.read(data)) != -1)
        {
            out.write(data, 0, count);
        }
    }
    
    /**
     * Adds a file to a ZipOutputStream which can be represented by a File object
     * @param file the file to add to the ZipOutputStream
     * @param out the ZipOutputStream which store the information of File file
     * @param zipEntryDir is the logical path which will be used to write the file.
     */
    public static void addFileToZip(File file, ZipOutputStream out, String zipEntryDir) throws IOException
    {

        if (out == null) { throw new IllegalArgumentException("ZipOutputStream is null"); }
        File[] files = new File[1];
        files[0] = file;
        // Not recursive, so a directory passed here adds nothing.
        addFilesToZip(files, out, zipEntryDir, false);

    }

    /**
     * Adds all files contained in the specified directory to the specified path of the zip.  This
     * method is just a helper method to populate a list of files to give to addFilesToZip().
     * @param dirName is the directory which contains the files you want to add.  This method will
     *        NOT add the actual directory, just its children, to the zip file children.
     * @param out to store the values in dirName
     * @param zipEntryDir is the logical path in which the dirName directories will be added.  For
     *        example passing a zipEntryDir of "dir" will place all of the children of dirName in a
     *        directory called "dir" directly under the root of the zip file.
     * @param isRecursive True if dirName's children recursively should be added to out.
     *
     * @throws IOException
     */
    public static void addDirToZip(String dirName, ZipOutputStream out, String zipEntryDir,
        boolean isRecursive) throws IOException
    {
        File f = new File(dirName);
        // listFiles returns null for a missing or unreadable directory, which addFilesToZip treats
        // as nothing to add.
        File[] files = f.listFiles();

        // call to add all of the files to the zip
        addFilesToZip(files, out, zipEntryDir, isRecursive);
    }

    /**
     * extract a zip file into the destination directory
     * @param zipFile is the zip file that has to be extracted
     * @param destDir is the destination directory that hosts the result file
     * @return File[] which contains all the files from the zip file.
     * @throws IOException
     */
    public static File[] unzipFile(File zipFile, File destDir) throws IOException
    {
        List<File> fileList = new ArrayList<File>();
        ZipInputStream zis = null;
        try
        {
            FileInputStream fis;
            int count;
            BufferedOutputStream dest = null;
            // entries must stay inside the destination directory
            String destDirPath = (destDir != null ? destDir : new File("")).getCanonicalPath();
            if (!destDirPath.endsWith(File.separator))
            {
                destDirPath = destDirPath + File.separator;
            }
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                byte data[] = new byte[BUFFER_SIZE];
                // write the files to the disk
                File extractedFile = new File(destDir, entry.getName());
                // Rejects entries such as "../x" whose canonical path falls outside the
                // destination.
                if (!extractedFile.getCanonicalPath().startsWith(destDirPath))
                {
                    throw new IOException("Zip entry is outside of the target directory: "
                        + entry.getName());
                }
                // Directory entries are created as folders; for file entries, missing parent
                // folders are created before the file is written.
                if (entry.isDirectory())
                {
                    extractedFile.mkdirs();
                    continue;
                }
                File parentDir = extractedFile.getParentFile();
                if (parentDir != null)
                {
                    parentDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(extractedFile);
                dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1)
                {
                    dest.write(data, 0, count);
                }
                // If a write fails, this entry's output stream is left open; only the zip stream
                // is closed in finally.
                dest.flush();
                dest.close();
                // add this file to the list of extracted files
                fileList.add(extractedFile);
            }
        }
        finally
        {
            if (zis != null)
            {
                zis.close();
            }
        }
        return fileList.toArray(new File[fileList.size()]);

    }

}
