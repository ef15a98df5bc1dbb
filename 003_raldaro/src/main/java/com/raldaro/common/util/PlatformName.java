package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Gets the canonical OS and arch name as defined by the 
 * values in /com/raldaro/build/platformnames.properties.
 */
public final class PlatformName 
{
    private final Properties NAMES = new Properties();
    private final List mOSNames = new ArrayList( 5 );
    private final List mArchNames = new ArrayList( 5 );

    /**
     * Returned when a lookup fails.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Returns the canonical platform name.
     */
    public static String getPlatformName()
    {
        return getOSName() + "-" + getArchName();
    }

    /**
     * Gets the canonical OS Name.
     *
     * @return the canonical OS name.
     */
    public static String getOSName()
    {
        return getOSName( SystemProperties.get( "os.name" ) );
    }

    /**
     * Gets the string format of the canonical OS name for the 
     * passed OS name.
     */
    public static String getOSName( String name )
    {
        // When the override is set, it wins over os.name. For example "linux-x86" gives OS "linux"
        // here, and an override with no '-' is used as the OS name whole.
        String canonicalName = SystemProperties.get( OVERRIDE_PROPERTY );
        if( canonicalName == null )
        {
            // Keys are looked up in lower case, so "os.windows xp" needs a lower-case key in the
            // properties file.
            String key = "os." + name.toLowerCase( Locale.ENGLISH );
            canonicalName = instance().NAMES.getProperty( key );
        }
        else if( canonicalName.indexOf( '-' ) != -1 ) 
        {
            // Only the text before the first '-' is kept, so any later '-' stays with the arch
            // part.
            canonicalName = canonicalName.substring( 0, canonicalName.indexOf( '-' ) );
        }

        if( canonicalName == null )
        {
            canonicalName = UNKNOWN;
            CAT.log( "noOSNameMapping", new Object[]{
                     name, canonicalName, OVERRIDE_PROPERTY } );            
        }
        return canonicalName;
    }

    /**
     * A convenient bean-like accessor for the value.
     */
    public static String getArchName()
    {
        return getArchName( SystemProperties.get( "os.arch" ) );
    }

    /**
     * Gets the string format of the canonical OS architecture for the 
     * passed value.
     */
    public static String getArchName( String name )
    {
        String canonicalName = SystemProperties.get( OVERRIDE_PROPERTY );
        if( canonicalName == null )
        {
            String key = "arch." + name.toLowerCase( Locale.ENGLISH );
            canonicalName = instance().NAMES.getProperty( key );
        }
        else if( canonicalName.indexOf( '-' ) != -1 ) 
        {
            // Everything after the first '-' is kept, so "win-x86-64" gives arch "x86-64". An
            // override with no '-' is returned whole as the arch as well.
            canonicalName = canonicalName.substring( canonicalName.indexOf( '-' ) + 1 );
        }
        
        if( canonicalName == null )
        {
            canonicalName = UNKNOWN;
            CAT.log( "noArchNameMapping", new Object[]{
                     name, canonicalName, OVERRIDE_PROPERTY } );
            
        }
        return canonicalName;
    }

    /**
     * Provides a convenient way to get the canonical list of OS names.
     */
    public static List getCanonicalOSNames(){ return Collections.unmodifiableList( instance().mOSNames ); }

    /**
     * Provides a convenient way to get the canonical list of arch names.
     */
    public static List getCanonicalArchNames(){ return Collections.unmodifiableList( instance().mArchNames ); }

    /**
     * If loading fails, the maps stay empty. Every lookup then returns UNKNOWN, and the canonical
     * lists are empty.
     */
    private PlatformName()
    {
        // Load the mapping
        try 
        {
            loadMappings();
        }
        catch( IOException ioe )
        {
            CAT.log( "couldNotLoadCanonicalNames", ioe );
        }
    }

    /**
     * Load the canonical values.
     */
    private void loadMappings() throws IOException
    {
        InputStream in = getClass().getResourceAsStream( PLATFORM_FILE_NAME );
        if( in == null )
        { throw new IOException( "Could not find resource " + PLATFORM_FILE_NAME + " in the jar file." ); }

        try
        { NAMES.load( in ); }
        finally
        { 
            CommonFileUtil.close( in );
        }

        for( Iterator iter = NAMES.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            List list = null;
            if( key.startsWith( "os." ) )
            {
                list = mOSNames;
            }
            else if( key.startsWith( "arch." ) )
            {
                list = mArchNames;
            }
            else
            {
                CAT.log( "unknownKey", new Object[]{ key, value } );
                // Keys without an "os." or "arch." prefix are removed, so that a lookup cannot
                // match them.
                iter.remove();
                continue;
            }
            // Several keys can map to one canonical value, and each value is listed only once.
            if( !list.contains( value ) )
            {
                list.add( value );
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls load the properties file only once.
     */
    private static synchronized PlatformName instance()
    {
        if( sInstance == null )
        {
            sInstance = new PlatformName();
        }
        return sInstance;
    }

    private static PlatformName sInstance = null;

    private static final LogCategory CAT = LogCategory.getInstance(PlatformName.class);
    private static final String PLATFORM_FILE_NAME = "/com/raldaro/build/platformnames.properties"; 
    private static final String OVERRIDE_PROPERTY = "quest.platform.name";

}
