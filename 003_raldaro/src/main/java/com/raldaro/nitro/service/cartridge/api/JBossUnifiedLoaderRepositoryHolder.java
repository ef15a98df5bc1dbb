package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.service.util.JmxHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.jboss.mx.loading.UnifiedClassLoader3;
import org.jboss.mx.loading.UnifiedLoaderRepository3;
import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * Jboss Transitional ClassLoader Holder.
 * <p>
 * The "JBossUnifiedClassLoader" that is built here is a transitional approach.
 * It is attached to the default JBoss loader repository and its URL points at the
 * "state/pre55-cartridge-base" location, which is not expected to exist.
 */
public class JBossUnifiedLoaderRepositoryHolder {

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single instance, only
     * on the first call to getJBossClassLoader.
     */
    private static final class Singleton {
        private static JBossUnifiedLoaderRepositoryHolder sInstance = new JBossUnifiedLoaderRepositoryHolder();

    }

    private final ClassLoader mJBossClassLoader;

    private JBossUnifiedLoaderRepositoryHolder() {
        // Looked up by its fixed JMX object name. The cast assumes that the registered
        // implementation is a UnifiedLoaderRepository3.
        final UnifiedLoaderRepository3 repository = (UnifiedLoaderRepository3) JmxHelper
                .getMBeanImpl(MBeanServerLocator.locateJBoss(),
                        ObjectNameFactory.create("JMImplementation:name=Default,service=LoaderRepository"));
        final ClassLoader parent = getClass().getClassLoader();
        final File nonExistentFile = QuestHome.getInstallFile("state/pre55-cartridge-base");
        final URL url;
        try {
            url = nonExistentFile.toURI().toURL();
        } catch (MalformedURLException e) {
            // A file-derived URL is not expected to fail, so a failure here is treated as a broken
            // environment rather than a checked error.
            throw new IllegalStateException(e);
        }
        // Created inside doPrivileged so that creating the loader is checked against this class's
        // own permissions rather than those of every caller on the stack.
        this.mJBossClassLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
            @Override
            public ClassLoader run() {
                // The same URL is passed as both the loader URL and its origin. The loader is
                // attached to the default repository, with this class's loader as parent.
                return new UnifiedClassLoader3(url, url, parent, repository);
            }
        });
    }

    public static ClassLoader getJBossClassLoader() {
        return Singleton.sInstance.mJBossClassLoader;
    }
}
