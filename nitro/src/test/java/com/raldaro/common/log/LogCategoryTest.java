package com.raldaro.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Messages logged through a {@link LogCategory} arrive at a target of the {@link LogManager},
 * with the level and text of their message key and filtered by the target's threshold.
 */
public class LogCategoryTest {

    private static final String CATEGORY = "com.raldaro.common.log.testdata.Sample";

    /** A log target that keeps what it receives. */
    private static final class CollectingTarget extends LogTarget {

        final List<LogMessage> mMessages = Collections.synchronizedList(new ArrayList<LogMessage>());

        CollectingTarget() {
            super(LogLevel.ALL);
        }

        public void open() throws IOException {
        }

        public void close(long timeout) throws IOException {
        }

        public String getName() {
            return "LOG_CATEGORY_TEST";
        }

        protected void logImpl(LogMessage message) {
            if (message.getCategory().startsWith("com.raldaro.common.log.testdata")) {
                mMessages.add(message);
            }
        }
    }

    private static CollectingTarget sTarget;

    private final LogCategory mCat = new LogCategory(CATEGORY);

    @Before
    public void setUp() {
        synchronized (LogCategoryTest.class) {
            if (sTarget == null) {
                sTarget = new CollectingTarget();
                LogManager.getInstance().configure(null, null, sTarget);
            }
        }
        // The target is registered only if this test configured the LogManager first.
        assertSame(sTarget, LogManager.getInstance().getLogTarget(sTarget.getName()));
        sTarget.setThreshold(LogLevel.ALL);
        sTarget.mMessages.clear();
    }

    @After
    public void tearDown() {
        sTarget.setThreshold(LogLevel.OFF);
    }

    @Test
    public void debugMessagesReachTheTarget() {
        assertTrue(mCat.isDebugEnabled());
        RuntimeException cause = new RuntimeException("boom");
        mCat.debug("plain text");
        mCat.debug("with cause", cause);

        assertEquals(2, sTarget.mMessages.size());
        LogMessage first = sTarget.mMessages.get(0);
        assertEquals(CATEGORY, first.getCategory());
        assertEquals(LogLevel.DEBUG, first.getLevel());
        assertEquals("plain text", first.getMessage());
        assertEquals(Thread.currentThread().getName(), first.getThreadName());
        assertNull(first.getThrowable());
        assertSame(cause, sTarget.mMessages.get(1).getThrowable());
    }

    @Test
    public void keyedMessagesTakeTextAndLevelFromTheBundle() {
        IOException cause = new IOException("gone");
        mCat.log("fileMissing", new Object[] {"a.txt", new Integer(3)}, cause);
        mCat.log("started");

        assertEquals(2, sTarget.mMessages.size());
        LogMessage missing = sTarget.mMessages.get(0);
        assertEquals(LogLevel.WARN, missing.getLevel());
        assertEquals("The file a.txt is missing (3 tries).", missing.getMessage());
        assertSame(cause, missing.getThrowable());
        assertEquals(LogLevel.INFO, sTarget.mMessages.get(1).getLevel());
        assertEquals("Started.", sTarget.mMessages.get(1).getMessage());
    }

    @Test
    public void thresholdOfTheTargetFiltersMessages() {
        sTarget.setThreshold(LogLevel.INFO);
        mCat.debug("dropped");
        mCat.debug2("dropped too");
        mCat.ignoreException("ignored", new IllegalStateException());
        mCat.errorUnexpected("unexpected", new IllegalStateException("bad"));
        mCat.log("fileMissing", new Object[] {"b.txt", new Integer(2)}, new IOException());

        assertEquals(2, sTarget.mMessages.size());
        assertEquals(LogLevel.ERROR, sTarget.mMessages.get(0).getLevel());
        assertEquals("unexpected", sTarget.mMessages.get(0).getMessage());
        assertEquals(LogLevel.WARN, sTarget.mMessages.get(1).getLevel());
    }

    @Test
    public void logOnceLogsEachMessageOnce() {
        LogManager.getInstance().clearLogOnceMessagesCache();
        mCat.logOnce("fileMissing", "c.txt", new Integer(1));
        mCat.logOnce("fileMissing", "c.txt", new Integer(1));
        mCat.logOnce("fileMissing", "d.txt", new Integer(1));

        assertEquals(2, sTarget.mMessages.size());
        assertEquals("The file c.txt is missing (1 tries).", sTarget.mMessages.get(0).getMessage());
        assertEquals("The file d.txt is missing (1 tries).", sTarget.mMessages.get(1).getMessage());
    }

    @Test
    public void configMessagesListTheMap() {
        Map<String, Object> settings = new TreeMap<String, Object>();
        settings.put("port", new Integer(8080));
        settings.put("host", "localhost");
        mCat.config("settings", new Object[] {"server"}, settings);

        assertEquals(1, sTarget.mMessages.size());
        String text = sTarget.mMessages.get(0).getMessage();
        assertTrue(text, text.startsWith("Settings of server:"));
        assertTrue(text, text.indexOf("host = localhost") > 0);
        assertTrue(text, text.indexOf("port = 8080") > text.indexOf("host = localhost"));
        assertFalse(text, text.indexOf("{0}") >= 0);
    }
}
