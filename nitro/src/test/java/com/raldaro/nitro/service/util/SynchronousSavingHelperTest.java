package com.raldaro.nitro.service.util;

import com.raldaro.nitro.service.Versionable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/**
 * A saver waits for the notice that its version was saved; the notice may come before or after
 * the wait.
 */
public class SynchronousSavingHelperTest {

    @Test
    public void aWaitRetriedAfterATimeoutSeesTheLateNotice() throws Exception {
        SynchronousSavingHelper helper = SynchronousSavingHelper.getInstance();
        Versionable saved = version("late-notice-" + System.nanoTime());
        try {
            helper.waitOn(saved, 10);
            org.junit.Assert.fail("no notice came, but the wait did not time out");
        } catch (TimeoutException expected) {
            // the notice is late
        }
        helper.notifyAll(saved);

        // the notice has come, so the retried wait returns at once
        helper.waitOn(saved, 10);
    }

    private static Versionable version(final String versionId) {
        return (Versionable) Proxy.newProxyInstance(Versionable.class.getClassLoader(),
                new Class<?>[] { Versionable.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getVersionID".equals(method.getName()) ? versionId : null;
                    }
                });
    }
}
