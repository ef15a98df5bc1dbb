/*
 * Resolves classes and resources by walking a fixed chain of loaders: the parent, the public
 * loaders of the dependency cartridges, and this loader's own URLs. visitClassLoaders sets the
 * order of that walk. A visitor subclass decides what to do at each stop and when to stop.
 * Subclasses supply the local-first switch, the dependency collection and the per-class rule that
 * forces parent-first loading, and all class and resource lookups go through this walk.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.deployer.LocalClassLoader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

abstract class AbstractLocalClassLoader extends URLClassLoader implements LocalClassLoader {

    /**
     * Records the not-found exceptions that are swallowed while the search moves on, and the I/O
     * errors before they are rethrown.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AbstractLocalClassLoader.class);

    public AbstractLocalClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * @see java.lang.ClassLoader#findLoadedClass(java.lang.String)
     */
    @Override
    public Class<?> findLocalLoadedClass(String name) {
        // Returns only a class this loader has already defined, without delegating, so a visitor
        // can reuse it instead of defining it a second time through findClass.
        return this.findLoadedClass(name);
    }

    @Override
    public void addURL(URL url) {
        // Widens the inherited protected addURL to public, so URLs can be appended after
        // construction.
        super.addURL(url);
    }

    /**
     * @see java.lang.ClassLoader#getPackages()
     */
    @Override
    public Package[] getPackages() {
        return super.getPackages();
    }

    /**
     * @see java.lang.ClassLoader#getPackage(java.lang.String)
     */
    @Override
    public Package getPackage(final String name) {
        return super.getPackage(name);
    }

    /**
     * @see java.lang.ClassLoader#findResource(java.lang.String)
     */
    @Override
    public URL findResource(final String name) {
        return super.findResource(name);
    }

    /**
     * @see java.lang.ClassLoader#findResources(java.lang.String)
     */
    @Override
    public Enumeration<URL> findResources(final String pName) throws IOException {
        return super.findResources(pName);
    }

    /**
     * @see java.lang.ClassLoader#findClass(java.lang.String)
     */
    @Override
    public Class<?> findClass(final String name) throws ClassNotFoundException {
        // Public here, so a visitor walking another cartridge's loader can search that loader's
        // own URLs without going through its delegation.
        return super.findClass(name);
    }

    /**
     * Delegate to support combination of parent-first and local-first
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Synchronized on this loader, so concurrent requests for the same name run one at a time
        // through the chain.
        LoadClassVisitor loadClassVisitor = new LoadClassVisitor(name, resolve);
        visitClassLoaders(loadClassVisitor);
        // A null result means no stop in the chain produced the class.
        if (loadClassVisitor.getResultClass() == null) {
            throw new ClassNotFoundException(name);
        }
        // getResultClass also links the class when resolve was requested.
        return loadClassVisitor.getResultClass();
    }

    /**
     * With isLocalFirst false the order is parent, dependencies, self. With it true the order is
     * self, dependencies, parent. When local-first is on but a class is forced parent-first, the
     * order is parent, self, dependencies. Each step runs only while the visitor still needs to
     * continue.
     */
    protected void visitClassLoaders(ClassLoaderVisitor visitor) {
        // Read once, so the closing parent step mirrors the opening one and the parent is visited
        // at most once.
        boolean visitParentFirst = visitor.visitParentFirst();
        if (visitParentFirst) {
            // getParent may return null; each visitor decides how to treat that.
            visitor.visit(getParent());
        }
        // Dependencies come before this loader only in parent-first mode; in local-first mode they
        // come after it.
        if ((visitor.needContinue()) && !isLocalFirst()) {
            Iterator<CartridgeClassLoader> iterator = getClassloaderDependency().iterator();
            while (iterator.hasNext()) {
                CartridgeClassLoader classloader = iterator.next();
                visitor.visitLocal(classloader.getPublicClassLoader());
                if (!visitor.needContinue()) {
                    break;
                }
            }
        }
        if (visitor.needContinue()) {
            visitor.visitLocal(this);
        }
        // Local-first mode searches the dependencies after this loader, stopping at the first one
        // that satisfies the visitor.
        if (isLocalFirst() && visitor.needContinue()) {
            Iterator<CartridgeClassLoader> iterator = getClassloaderDependency().iterator();
            while (iterator.hasNext()) {
                CartridgeClassLoader classloader = iterator.next();
                visitor.visitLocal(classloader.getPublicClassLoader());
                if (!visitor.needContinue()) {
                    break;
                }
            }
        }
        // The parent goes last only if it was not already visited at the start.
        if ((visitor.needContinue()) && !visitParentFirst) {
            visitor.visit(getParent());
        }
    }

    /**
     * Strategy passed to visitClassLoaders. visit handles the parent, visitLocal handles each
     * cartridge loader, and needContinue ends the walk early.
     */
    protected abstract class ClassLoaderVisitor {

        /**
         * visit super classloader
         * 
         * @param cl
         */
        public abstract void visit(ClassLoader cl);

        /**
         * visit all dependency local classloader
         * 
         * @param cl
         */
        public abstract void visitLocal(LocalClassLoader cl);

        /**
         * should visit next classloader?
         */
        public abstract boolean needContinue();

        /**
         * @return true if the parent classloader should be visited before the local ones
         */
        public boolean visitParentFirst() {
            // By default the parent comes first exactly when the loader is not local-first.
            return !isLocalFirst();
        }
    }

    /**
     * Stops at the first stop that yields a class; a not-found at any stop only moves the search
     * on.
     */
    class LoadClassVisitor extends ClassLoaderVisitor {
        private Class<?> resultClass = null;
        private final String mClassName;
        private final boolean mResolve;

        public LoadClassVisitor(String className, boolean resolve) {
            mClassName = className;
            mResolve = resolve;
        }

        public Class<?> getResultClass() {
            // Links the class only once it has been found and the caller asked for resolution.
            if (resultClass != null && mResolve) {
                resolveClass(resultClass);
            }
            return resultClass;
        }

        @Override
        public void visit(ClassLoader cl) {
            try {
                if (cl == null) {
                    // A null parent means the bootstrap loader, so the lookup goes through
                    // findSystemClass instead.
                    resultClass = findSystemClass(mClassName);
                } else {
                    resultClass = cl.loadClass(mClassName);
                }
            } catch (ClassNotFoundException ex) {
                // Not-found is expected at most stops; resultClass stays null, so needContinue
                // keeps the walk going.
                CAT.ignoreException("Ignore exception and continue to search", ex);
            }
        }

        @Override
        public boolean visitParentFirst() {
            // Named classes are sent to the parent first even when this loader is local-first.
            return !isLocalFirst() || isForceParentFirstClassloading(mClassName);
        }

        @Override
        public boolean needContinue() {
            return resultClass == null;
        }

        @Override
        public void visitLocal(LocalClassLoader cl) {
            try {
                // Checks the already-defined classes first, then searches that loader's own URLs.
                resultClass = cl.findLocalLoadedClass(mClassName);
                if (resultClass == null) {
                    resultClass = cl.findClass(mClassName);
                }
            } catch (ClassNotFoundException ex) {
                CAT.ignoreException("Ignore exception and continue to search", ex);
            }
        }
    }

    /**
     * Stops at the first URL found. A null parent is skipped here rather than searched.
     */
    class LoadResourceVisitor extends ClassLoaderVisitor {
        private final String mResName;
        private URL mResourceURL = null;

        public LoadResourceVisitor(String resName) {
            mResName = resName;
        }

        public URL getResourceURL() {
            return mResourceURL;
        }

        @Override
        public void visit(ClassLoader cl) {
            if (cl != null) {
                mResourceURL = cl.getResource(mResName);
            }
        }

        @Override
        public boolean needContinue() {
            return mResourceURL == null;
        }

        @Override
        public void visitLocal(LocalClassLoader cl) {
            // findResource searches only that loader's own URLs, not its parent.
            mResourceURL = cl.findResource(mResName);
        }

    }

    /**
     * Collects URLs from every stop. needContinue turns false only after an IOException, so the
     * walk stops at the first failure.
     */
    class LoadAllResourceVisitor extends ClassLoaderVisitor {
        private final String mResName;
        private final ArrayList<URL> mAllResourceURL = new ArrayList<URL>();
        private IOException mError = null;

        public LoadAllResourceVisitor(String resName) {
            mResName = resName;
        }

        public ArrayList<URL> getAllResourceURL() throws IOException {
            if (mError != null) {
                // A recorded failure is rethrown here and the partial list is not returned.
                throw mError;
            }
            return mAllResourceURL;
        }

        @Override
        public void visit(ClassLoader cl) {
            if (cl != null) {
                try {
                    addAll(mAllResourceURL, cl.getResources(mResName));
                } catch (IOException ex) {
                    CAT.debug("Catching IOException, preparing to rethrow", ex);
                    mError = ex;
                }
            }
        }

        @Override
        public boolean needContinue() {
            return mError == null;
        }

        @Override
        public void visitLocal(LocalClassLoader cl) {
            try {
                addAll(mAllResourceURL, cl.findResources(mResName));
            } catch (IOException ex) {
                CAT.debug("Catching IOException, preparing to rethrow", ex);
                mError = ex;
            }
        }
    }

    /**
     * Drains the enumeration into the list in visit order; duplicate URLs from different stops are
     * kept.
     */
    protected void addAll(Collection<URL> list, Enumeration<URL> e) {
        while (e.hasMoreElements()) {
            list.add(e.nextElement());
        }
    }

    /**
     * @see java.lang.ClassLoader#getResource(java.lang.String)
     */
    @Override
    public URL getResource(String name) {
        // Returns null when no stop yields the resource.
        LoadResourceVisitor loadResourceVisitor = new LoadResourceVisitor(name);
        visitClassLoaders(loadResourceVisitor);
        return loadResourceVisitor.getResourceURL();
    }

    /**
     * @see java.lang.ClassLoader#getResources(java.lang.String)
     */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        // The enumeration follows the order of the walk, so in local-first mode this cartridge's
        // own URLs come before the parent's.
        LoadAllResourceVisitor loadResourceVisitor = new LoadAllResourceVisitor(name);
        visitClassLoaders(loadResourceVisitor);
        return Collections.enumeration(loadResourceVisitor.getAllResourceURL());
    }

    /**
     * Chooses between the two search orders described at visitClassLoaders.
     */
    protected abstract boolean isLocalFirst();

    /**
     * Consulted only when loading classes, and only when local-first is on.
     */
    protected abstract boolean isForceParentFirstClassloading(String className);

    /**
     * Iteration order of this collection is the order in which dependencies are searched.
     */
    protected abstract Collection<CartridgeClassLoader> getClassloaderDependency();

}
