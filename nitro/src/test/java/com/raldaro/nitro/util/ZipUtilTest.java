package com.raldaro.nitro.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * {@link ZipUtil#unzipFile} extracts an archive into a folder.
 */
public class ZipUtilTest
{
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void archiveWithSubfolderIsExtracted() throws Exception
    {
        File zip = mFolder.newFile("script.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("sub/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("sub/run.sh"));
        out.write("echo ok".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        File dest = mFolder.newFolder("dest");

        File[] files = ZipUtil.unzipFile(zip, dest);

        assertEquals(1, files.length);
        assertEquals(new File(dest, "sub/run.sh"), files[0]);
        assertEquals("echo ok", FileUtils.readFileToString(files[0], "UTF-8"));
    }
}
