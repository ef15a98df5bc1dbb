package com.raldaro.nitro.service.recording;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CdtEventReplayTaskTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void setServerHome() {
        System.setProperty("jboss.home.dir", new File("../home").getAbsolutePath());
        System.setProperty("jboss.server.home.dir", new File("../home/server/default").getAbsolutePath());
    }

    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static final InvocationHandler NOTHING = new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    };

    private static UtilityThreadPoolServiceMBean threadPool() {
        return stub(UtilityThreadPoolServiceMBean.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("submit")) {
                    Thread thread = new Thread((Runnable) args[0]);
                    thread.setDaemon(true);
                    thread.start();
                }
                return null;
            }
        });
    }

    @Test
    public void failedReplayOfMissingOrBadFileLetsLaterReplaysRun() throws Exception {
        CdtEventReplayTask task = new CdtEventReplayTask(new ConcurrentHashMap<String, TreeDataTransform.Config>(),
                threadPool(), null, null, 100L, 0, null);
        try {
            task.replay(mFolder.getRoot().getPath(), "missing.rec", false, 1);
            fail("missing file replayed");
        } catch (RuntimeException expected) {
        }
        assertFalse(task.isReplaying());

        File bad = mFolder.newFile("bad.rec");
        PrintWriter writer = new PrintWriter(bad);
        writer.println("not a recording");
        writer.close();
        try {
            task.replay(bad.getParent(), bad.getName(), false, 1);
            fail("file with a bad header replayed");
        } catch (IllegalStateException expected) {
        }
        assertFalse(task.isReplaying());
    }

    @Test
    public void replayOfFileWithoutEndMarkerFinishes() throws Exception {
        File file = mFolder.newFile("truncated.rec");
        PrintWriter writer = new PrintWriter(file);
        writer.println("-00");
        writer.println("-v1.0");
        CdtEventRecorder batch = new CdtEventRecorder(null, 1, "cfg/a.xml", "Adapter", new AtomicLong(1));
        batch.close();
        batch.serializeEvents(writer);
        writer.close();

        ConcurrentHashMap<String, TreeDataTransform.Config> configs = new ConcurrentHashMap<String, TreeDataTransform.Config>();
        configs.put("Adapter::cfg/a.xml", stub(TreeDataTransform.Config.class, NOTHING));
        final CountDownLatch done = new CountDownLatch(1);
        CdtEventReplayTask task = new CdtEventReplayTask(configs, threadPool(), stub(AgentManagerMBean.class, NOTHING),
                null, 100L, 0, new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
        task.replay(file.getParent(), file.getName(), false, 1, false);
        assertTrue("replay still running", done.await(20, TimeUnit.SECONDS));
        assertFalse(task.isReplaying());
    }
}
