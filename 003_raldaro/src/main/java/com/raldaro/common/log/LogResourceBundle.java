package com.raldaro.common.log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Wraps the "<package>.LogResources" bundle for one package. Instances are cached by package name,
 * and all static state is guarded by the class lock.
 */
public class LogResourceBundle
{
    private static final String LOG_RESOURCES_NAME = "LogResources";
    
    /**
     * Registered loaders are searched in this order, before the default bundle lookup.
     */
    private static final List sBundleLoaders = new ArrayList();
    private static final Map sLoadedBundles = new HashMap();
    
    /**
     * A single locale is shared by every cached bundle.
     */
    private static Locale sCurrentLocale = Locale.getDefault();
    
    private final String mPackageName;
    private final ResourceBundle mBundle;
    private final ClassLoader mClassLoader;
    private final MessageFormat mFormat;

    public static synchronized Locale getCurrentLocale()
    {
        return sCurrentLocale;
    }
    
    /**
     * Sets the current locale. Note that this will cause every cached LogResourceBundle
     * to be replaced by a new instance loaded for the new locale.
     */
    
    public static synchronized void setCurrentLocale(Locale currentLocale)
    {
        sCurrentLocale = currentLocale;
        
        // Putting values for existing keys does not change the key set, so this iteration is not
        // disturbed. The rebuilt bundles use only the registered loaders, so any loader once
        // passed to getInstance is dropped.
        Set packageNames = sLoadedBundles.keySet();
        Iterator it = packageNames.iterator();
        while (it.hasNext())
        {
            String packageName = (String)it.next();
            sLoadedBundles.put(packageName,
                               new LogResourceBundle(packageName, sCurrentLocale, sBundleLoaders));
        }
    }
    
    /**
     * Returns an instance of LogResourceBundle for the given class and the current locale.
     * Note that if the given class name contains a dot, only the prefix before the last dot
     * is used to determine the resource bundle package. In other words, the given class
     * name is assumed to be of the form "<package_name>.<class_name>" where only <package_name>
     * is used.
     * 
     * <p> This method is functionally equivalent to getInstance(className, (ClassLoader)null).
     */
    
    public static LogResourceBundle getInstance(String className)
    {
        return getInstance(className, null);
    }

    /**
     * Returns an instance of LogResourceBundle for the given class and the current locale.
     * Note that if the given class name contains a dot, only the prefix before the last dot
     * is used to determine the resource bundle package. In other words, the given class
     * name is assumed to be of the form "<package_name>.<class_name>" where only <package_name>
     * is used.
     * 
     * <p> LogResourceBundles returned by this method will be loaded using the specified
     * classLoader, plus all classloaders that have been registered via addBundleLoader().
     * If this behavior is not desired, the application should pass <code>null</code> for the
     * classLoader parameter.
     * 
     * <p> If the resource bundle has previously been created for the same class name,
     * the previous bundle instance is returned. If a classLoader was specified, a check
     * is made to ensure that the classLoader of the previous bundle matches the given
     * classLoader. If it does not, then a new bundle is created, preserving the semantics
     * that two bundles created with different classLoaders are distinct.
     */
    
    public static LogResourceBundle getInstance(String className, ClassLoader classLoader)
    {
        // Strip the class portion of the class name, if it exists
        
        String packageName = className;
        // For example, "com.example.Foo" gives "com.example". A name with no dot is used whole.
        int index = packageName.lastIndexOf('.');
        if (index != -1)
            packageName = packageName.substring(0, index);
        
        LogResourceBundle bundle;
        List classLoaders;
        
        synchronized (LogResourceBundle.class)
        {
            // See if we've already loaded this resource bundle
            
            bundle = (LogResourceBundle)sLoadedBundles.get(packageName);
            if (bundle != null)
            {
                // If no classloader is being specified, or if it matches that
                // of the bundle, then we can reuse it
                
                if ((classLoader == null) || classLoader.equals(bundle.getClassLoader()))
                    return bundle;
                
                // Otherwise we discard the previous bundle and create a new
                // one. This semantic is necessary, because we treat two
                // LogResourceBundles with the same name but different
                // classLoaders as distinct.
                
                sLoadedBundles.remove(packageName);
                
                InternalLog.info("Cached ResourceBundle '" + bundle.getBundleName()
                                   + "' loaded using different classloader; reloading using new "
                                   + "classloader; original=" + bundle.getClassLoader()
                                   + " new=" + classLoader);
            }
            
            // Nope, we haven't, so figure out where we'll look for the bundle
            
            classLoaders = new ArrayList(sBundleLoaders);
        }
        
        // The caller's loader is searched before the registered ones.
        if (classLoader != null)
            classLoaders.add(0, classLoader);
        
        // Create the bundle outside the lock, then insert it into the loaded
        // bundles map unless another thread has already inserted one
        
        bundle = new LogResourceBundle(packageName, getCurrentLocale(), classLoaders);
        
        synchronized (LogResourceBundle.class)
        {
            if (sLoadedBundles.containsKey(packageName))
            {
                // somebody beat us to the punch, so use their bundle
                bundle = (LogResourceBundle)sLoadedBundles.get(packageName);
            }
            else
            {
                // no one else has put one in, so we'll put ours in
                sLoadedBundles.put(packageName, bundle);
            }
        }
        
        return bundle;
    }
    
    /**
     * Adds a classloader to the list of bundle loaders. If the list does not already
     * contain the same classloader instance, the classloader is added, and all currently
     * loaded bundles with null classloaders are discarded so that they can be reloaded
     * using the given loader.
     */
    
    public static synchronized void addBundleLoader(ClassLoader loader)
    {
        // A duplicate registration changes nothing. Only bundles whose lookup failed entirely, and
        // so have a null loader, are dropped so that the next getInstance retries with the new
        // loader.
        if (!sBundleLoaders.contains(loader))
        {
            sBundleLoaders.add(loader);
            
            Iterator it = sLoadedBundles.entrySet().iterator();
            while (it.hasNext())
            {
                LogResourceBundle bundle = (LogResourceBundle)((Map.Entry)it.next()).getValue();
                if (bundle.getClassLoader() == null)
                    it.remove();
            }
        }
    }
    
    /**
     * Removes a classloader from the list of bundle loaders, and unloads all bundles whose
     * classloader is the one given (which may be null).
     */
    
    public static synchronized void removeBundleLoader(ClassLoader loader)
    {
        // Passing null also unloads every bundle whose lookup found nothing.
        sBundleLoaders.remove(loader);
        
        Iterator it = sLoadedBundles.entrySet().iterator();
        while (it.hasNext())
        {
            LogResourceBundle bundle = (LogResourceBundle)((Map.Entry)it.next()).getValue();
            if (bundle.getClassLoader() == loader)
                it.remove();
        }
    }
    
    /**
     * The first loader that finds the bundle wins, and the default lookup runs only if all of them
     * fail. If nothing is found, mBundle and mClassLoader stay null and the getters fall back.
     */
    private LogResourceBundle(String packageName, Locale locale, List classLoaders)
    {
        mPackageName = packageName;
        
        ResourceBundle bundle = null;
        ClassLoader bundleLoader = null;
        
        Iterator it = classLoaders.iterator();
        while (it.hasNext())
        {
            ClassLoader loader = (ClassLoader)it.next();
            try
            {
                bundle = ResourceBundle.getBundle(getBundleName(), locale, loader);
                bundleLoader = loader;
                
                InternalLog.debug("Loaded resource bundle for " + mPackageName
                                   + " using " + bundleLoader);
                break;
            }
            catch (MissingResourceException e)
            {
                InternalLog.ignoreException("Log resource bundle for " + mPackageName
                                              + " not found by loader " + loader,
                                            e);
            }
        }
        
        // if we haven't found it yet, try the default classloader
        
        if (bundle == null)
        {
            try
            {
                bundle = ResourceBundle.getBundle(getBundleName(), locale);
                bundleLoader = getClass().getClassLoader();
                
                InternalLog.debug("Loaded resource bundle for " + mPackageName
                                   + " using default classloader " + bundleLoader);
            }
            catch (MissingResourceException e)
            {
                InternalLog.ignoreException("Could not find log resource bundle for "
                                              + mPackageName,
                                            e);
            }
        }
        
        mBundle = bundle;
        mClassLoader = bundleLoader;
        
        // The pattern is empty here because each message's pattern is applied at format time.
        mFormat = new MessageFormat("");
        mFormat.setLocale(locale);
    }
    
    public LogLevel getLevel(String className, String token)
    {
        if (mBundle != null)
        {
            String levelToken = getLevelToken(className, token);
            try
            {
                // Any failure, whether a missing key or unparsable text, is logged and the level
                // falls back to ERROR.
                return LogLevel.valueOf(mBundle.getString(levelToken));
            }
            catch (Exception ex)
            {
                InternalLog.error("Unable to determine log level for " + levelToken, ex);
            }
        }
        
        return LogLevel.ERROR;
    }

    public String getMessage(String className, String token, Object[] params)
    {
        if (mBundle != null)
        {
            String messageToken = getMessageToken(className, token);
            try
            {
                String message = mBundle.getString(messageToken);
                // With null params the text is returned raw, so MessageFormat quoting is not
                // applied; a doubled quote '' stays doubled.
                if (params != null)
                {
                    // The single shared formatter must not have applyPattern and format interleave
                    // across threads.
                    synchronized (mFormat)
                    {
                        // Synchronized because MessageFormat is not thread-safe
                        
                        mFormat.applyPattern(message);
                        
                        StringBuffer sb = new StringBuffer(message.length());
                        mFormat.format(params, sb, null);
                        
                        message = sb.toString();
                    }
                }
                return message;
            }
            catch (Exception ex)
            {
                InternalLog.error("Unable to construct log message for " + messageToken, ex);
            }
        }
        
        // fall back to outputting the token and parameters
        
        return new StringBuffer().append(className).append('.').append(token).append(": ")
            .append(params != null ? Arrays.asList(params).toString() : "[]").toString();
    }
    
    public String getMessageToken(String className, String token)
    {
        return new StringBuffer().append(className).append('.').append(token).toString();
    }
    
    /**
     * For example, "a.B" and "x" give the key "a.B.x.level".
     */
    public String getLevelToken(String className, String token)
    {
        return new StringBuffer().append(className).append('.').append(token).append(".level").toString();
    }

    public String getBundleName()
    {
        // For example, package "com.example" gives "com.example.LogResources".
        return new StringBuffer().append(mPackageName).append('.').append(LOG_RESOURCES_NAME).toString();
    }
    
    /**
     * Returns the resource bundle that this instance is wrapping.
     */
    
    public ResourceBundle getResourceBundle()
    {
        return mBundle;
    }
    
    /**
     * Returns the classloader that the resource bundle was loaded using.
     * If the resource bundle was found by the default lookup, this is the
     * classloader of this class. If the resource bundle could not be found
     * (and getResourceBundle returns null), then this method will return null.
     */
    
    public ClassLoader getClassLoader()
    {
        return mClassLoader;
    }
}
