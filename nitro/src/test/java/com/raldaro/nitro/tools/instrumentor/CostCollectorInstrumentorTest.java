package com.raldaro.nitro.tools.instrumentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;
import com.raldaro.nitro.service.performance.RequestContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A compiled class (as a Java 6 class file) is rewritten by {@link CostCollectorInstrumentor}, loaded and run: the
 * configured methods enter a SCRIPT cost frame before their body and leave it on return and on
 * throw; other methods stay as they were.
 */
public class CostCollectorInstrumentorTest
{
    private static final String SAMPLE = CostSample.class.getName();

    private static final String CONFIG =
        "SCRIPT.Classes = ClassList ( include \"" + SAMPLE + "\" );\n"
        + "SCRIPT.Methods = {\n"
        + "    \"public static " + SAMPLE + ".work(Ljava/lang/String;)Ljava/lang/String;\" : true,\n"
        + "    /CostSample\\.fail\\(/ : true,\n"
        + "    \"public static " + SAMPLE + ".untouched()Ljava/lang/String;\" : false\n"
        + "};\n";

    private File mDir;

    @Before
    public void setUp() throws IOException
    {
        mDir = File.createTempFile("instrumentor", "");
        mDir.delete();
        mDir.mkdirs();
    }

    @After
    public void tearDown() throws IOException
    {
        FileUtils.deleteDirectory(mDir);
    }

    @Test
    public void rewrittenMethodsEnterAndExitTheirCostFrame() throws Exception
    {
        File classes = new File(mDir, "classes");
        File classFile = new File(classes, SAMPLE.replace('.', '/') + ".class");
        // BCEL 5.2 leaves the StackMapTable of a rewritten method as it was, so the class is
        // given the Java 6 class file version, whose verifier does without one.
        InputStream in = CostSample.class.getResourceAsStream("CostSample.class");
        JavaClass sample;
        try
        {
            sample = new ClassParser(in, "CostSample.class").parse();
        }
        finally
        {
            in.close();
        }
        sample.setMajor(50);
        sample.setMinor(0);
        classFile.getParentFile().mkdirs();
        sample.dump(classFile);
        File config = new File(mDir, "instrumentation.config");
        FileUtils.writeStringToFile(config, CONFIG);

        CostCollectorInstrumentor instrumentor = new CostCollectorInstrumentor(config);
        List<ClassInfo> matched = instrumentor.getMatchedClassInfo(classes);
        assertEquals(1, matched.size());
        assertEquals(2, matched.get(0).getInstrumentMethodList().size());
        instrumentor.instrumentMethods(matched.get(0));

        Class<?> rewritten = new FileClassLoader(SAMPLE, classFile).loadClass(SAMPLE);
        long calls = RequestContext.getCallCount(CostComponentType.SCRIPT);

        Method work = rewritten.getMethod("work", String.class);
        assertEquals("x:SCRIPT", work.invoke(null, "x"));
        assertNull(RequestContext.getCurrentFrame());
        assertEquals(calls + 1, RequestContext.getCallCount(CostComponentType.SCRIPT));

        try
        {
            rewritten.getMethod("fail", String.class).invoke(null, "boom");
            fail("fail() must throw");
        }
        catch (InvocationTargetException e)
        {
            assertEquals("boom", e.getCause().getMessage());
        }
        assertNull(RequestContext.getCurrentFrame());
        assertEquals(calls + 2, RequestContext.getCallCount(CostComponentType.SCRIPT));

        assertEquals("none", rewritten.getMethod("untouched").invoke(null));
        assertEquals(calls + 2, RequestContext.getCallCount(CostComponentType.SCRIPT));

        // The original, not rewritten class runs without a frame.
        assertEquals("x:none", CostSample.work("x"));
    }

    @Test
    public void classListPatternIsMatchedAgainstThePlainClassName() throws Exception
    {
        File classes = new File(mDir, "classes");
        FileUtils.copyInputStreamToFile(CostSample.class.getResourceAsStream("CostSample.class"),
                                        new File(classes, SAMPLE.replace('.', '/') + ".class"));
        File config = new File(mDir, "instrumentation.config");
        FileUtils.writeStringToFile(config, CONFIG.replace("include \"" + SAMPLE + "\"", "include /CostSample$/"));

        List<ClassInfo> matched = new CostCollectorInstrumentor(config).getMatchedClassInfo(classes);
        assertEquals(1, matched.size());
        assertEquals(2, matched.get(0).getInstrumentMethodList().size());
    }

    /** Defines one class from the given class file; everything else comes from the test's loader. */
    private static class FileClassLoader extends ClassLoader
    {
        private final String mName;
        private final File mFile;

        FileClassLoader(String name, File file)
        {
            super(CostCollectorInstrumentorTest.class.getClassLoader());
            mName = name;
            mFile = file;
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            if (!mName.equals(name))
            {
                return super.loadClass(name, resolve);
            }
            Class<?> c = findLoadedClass(name);
            if (c == null)
            {
                try
                {
                    byte[] bytes = FileUtils.readFileToByteArray(mFile);
                    c = defineClass(name, bytes, 0, bytes.length);
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }
    }
}
