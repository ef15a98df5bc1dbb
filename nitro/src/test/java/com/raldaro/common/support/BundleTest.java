package com.raldaro.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.raldaro.common.support.collectors.FileSystemCollector;
import com.raldaro.common.support.utils.DirectoryWalker;

public class BundleTest {

    private File mWork;

    @Before
    public void setUp() throws IOException {
        mWork = File.createTempFile("bundletest", "");
        mWork.delete();
        mWork.mkdirs();
    }

    @After
    public void tearDown() {
        delete(mWork);
    }

    @Test
    public void zipsCollectedDirectoryIntoBundle() throws Exception {
        File source = new File(mWork, "source");
        write(new File(source, "a.txt"), "alpha");
        write(new File(source, "logs/b.log"), "bravo\nline two");
        write(new File(source, "logs/deep/c.cfg"), "charlie");

        FileSystemCollector collector = new FileSystemCollector("test files", "files");
        DirectoryWalker walker = new DirectoryWalker(source);
        walker.addInclude("*");
        collector.addDirectoryWalker(walker);

        Bundle bundle = new Bundle("unit test");
        assertEquals("unittest", bundle.getBundleName());
        bundle.addCollector(collector);

        File dest = new File(mWork, "out");
        File zip = new File(mWork, "mybundle.zip");
        bundle.setBundleFile(zip);
        bundle.createBundle(dest);

        Map<String, String> entries = read(zip);
        assertEquals("alpha", entries.get("mybundle/files/a.txt"));
        assertEquals("bravo\nline two", entries.get("mybundle/files/logs/b.log"));
        assertEquals("charlie", entries.get("mybundle/files/logs/deep/c.cfg"));
        assertTrue(entries.containsKey("mybundle/bundleinfo.txt"));
        assertTrue(entries.get("mybundle/bundleinfo.txt").contains("test files"));
        assertTrue(entries.containsKey("mybundle/supportbundle.log"));
        for (String name : entries.keySet()) {
            assertTrue(name, name.startsWith("mybundle/"));
        }
        // the temporary bundle directory is removed once the zip is written
        assertFalse(new File(dest, "mybundle").exists());
    }

    private static Map<String, String> read(File zip) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        ZipFile zf = new ZipFile(zip);
        try {
            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                InputStream is = zf.getInputStream(entry);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                is.close();
                result.put(entry.getName(), bos.toString("UTF-8"));
            }
        } finally {
            zf.close();
        }
        return result;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(text.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
