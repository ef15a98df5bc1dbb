package com.raldaro.nitro.service.recording;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CdtRecordingServiceTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void setServerHome() {
        System.setProperty("jboss.home.dir", new File("../home").getAbsolutePath());
        System.setProperty("jboss.server.home.dir", new File("../home/server/default").getAbsolutePath());
    }

    @Test
    public void recordingIntoMissingDirectoryLeavesRecordingStartable() throws Exception {
        final Set<Object> subscribers = new HashSet<Object>();
        CdtRecordingService service = new CdtRecordingService();
        service.setIdleWaitMillis(100);
        service.setTreeDataTransformFactory((TreeDataTransformFactoryMBean) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {TreeDataTransformFactoryMBean.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("addCdtDataSubscriber")) subscribers.add(args[0]);
                        if (method.getName().equals("removeCdtDataSubscriber")) subscribers.remove(args[0]);
                        return null;
                    }
                }));
        service.setThreadPoolService((UtilityThreadPoolServiceMBean) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {UtilityThreadPoolServiceMBean.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("submit")) {
                            Thread thread = new Thread((Runnable) args[0]);
                            thread.setDaemon(true);
                            thread.start();
                        }
                        return null;
                    }
                }));

        File missingDir = new File(mFolder.getRoot(), "missing");
        try {
            service.startRecording(missingDir.getPath(), "run.rec", false, 1);
            fail("recording started in a missing directory");
        } catch (RuntimeException expected) {
        }
        assertFalse(service.isRecording());
        assertTrue(subscribers.isEmpty());

        service.startRecording(mFolder.getRoot().getPath(), "run.rec", false, 1);
        assertTrue(service.isRecording());
        service.stopRecording();
        assertTrue(new File(mFolder.getRoot(), "run.rec").length() > 0);
    }

    @Test
    public void failedReplayOfMissingFileLeavesServiceIdle() throws Exception {
        CdtRecordingService service = new CdtRecordingService();
        try {
            service.replay(mFolder.getRoot().getPath(), "missing.rec", false, 1);
            fail("missing file replayed");
        } catch (RuntimeException expected) {
        }
        assertFalse(service.isReplaying());
    }
}
