package com.raldaro.common.config;

import com.raldaro.common.config.parser.ConfigFilter;
import com.raldaro.common.config.parser.ConfigLexer;
import com.raldaro.common.config.parser.ConfigParser;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.ClassList;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.MethodList;
import com.raldaro.common.util.QuestHome;
import com.raldaro.common.util.SystemProperties;
import com.raldaro.common.util.regexp.Regexp;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Config {

	/**
	 * The logger category class is resolved once through loadClass and cached in a static field; a
	 * missing class surfaces as NoClassDefFoundError during class initialisation.
	 */
	private final static LogCategory CAT = LogCategory.getInstance(Config.configClass == null ? (Config.configClass = loadClass("com.raldaro.common.config.Config")) : Config.configClass);

	/**
	 * Java system property config name prefix.  If there is a system property
	 * called "quest.config.<config-name>.<property-name>", then when reading
	 * configuration <config-name>, system property <property-name> will take
	 * precedence.
	 */
	public static final String CONFIG_PROPERTY_PREFIX = "quest.config.";

	/**
	 * Default suffix to the name of every configuration file.
	 */
	public static final String DEFAULT_CONFIG_FILE_SUFFIX = ".config";

	/**
	 * Name of this configuration file, <b>excluding</b> the
	 * {@link #DEFAULT_CONFIG_FILE_SUFFIX DEFAULT_CONFIG_FILE_SUFFIX} portion.
	 */
	private final String mName;

	/**
	 * Properties associated with this configuration.
	 */
	private final Map mProperties;

	/**
	 * Tracks the types used for validation; key is property name (as
	 * configured), and value is the type
	 */
	private final Map mValidatedTypes = new TreeMap( String.CASE_INSENSITIVE_ORDER );

	/**
	 * Digest of this configuration's properties. Allows
	 * other objects tied to the configuration to determine whether
	 * the configuration has changed. <b>Note that the digest value will
	 * not take into account any system properties that are overriding
	 * the configuration.</b>
	 */
	private byte[] mDigest;

	/**
	 * The config file used to initialize this Config object
	 */
	private final File mFile;

	/**
	 * The time (in milliseconds since the epoch) when the config file was last modified
	 */
  	private final long mLastModified;

	/**
	 * Loads a configuration from the given file, read as UTF-8.
	 */
	public Config( String name, File file )
		throws FileNotFoundException, InvalidConfigException
	{
		mName = name;
		mFile = file;
		// The modification time is read before the file is opened, so it reflects the file as it
		// stood just before parsing began.
		mLastModified = mFile.lastModified();
 

		// A missing file throws FileNotFoundException here, before any parsing; the finally block
		// below closes the stream on every later path, including parse failures.
		FileInputStream is = new FileInputStream( file );
		try {
			InputStreamReader input;
			try {
				// UTF-8 support is required of every Java platform, so this branch is logged as
				// unexpected; it is still turned into InvalidConfigException so callers see one
				// failure type.
				input = new InputStreamReader( is, "UTF-8" );
			} catch( UnsupportedEncodingException e ) {
				CAT.errorUnexpected( "UTF-8 encoding unsupported", e );
				throw new InvalidConfigException( file, e );
			}

			ConfigLexer				lexer = new ConfigLexer( input );

			// the lexer's tokens are filtered before they reach the parser
			ConfigFilter			filter = new ConfigFilter(
				lexer,
				tokenTypesClass == null ? (tokenTypesClass = loadClass("com.raldaro.common.config.parser.ConfigParserTokenTypes")) : tokenTypesClass );
			ConfigParser			parser = new ConfigParser( filter );
			try {
				// mProperties is final and assigned only here, so every failure path must throw
				// rather than fall through with it unset.
				mProperties = parser.properties();
			} catch( RecognitionException e ) {
				throw new InvalidConfigException( file, e );
			} catch( TokenStreamException e ) {
				throw new InvalidConfigException( file, e );
			}
		} finally {
			CommonFileUtil.close( is );
		}
		CAT.config( "loadedConfigFromFile",
			new Object[] { mName, mFile.getAbsolutePath() },
			mProperties );
		// Overrides are logged separately because they are not stored in mProperties; they are
		// looked up from system properties on every read.
		CAT.config( "overrides",
			new Object[] { mName },
			getSysPropOverrides() );


	}

	/**
	 * Loads a configuration from a reader. The "name" is used for
	 * error messages and system property overrides.
	 */
	public Config( String name, Reader input, long lastModified )
		throws InvalidConfigException
	{
		mName = name;
		mLastModified = lastModified;
		mFile = null;

		// The reader is never closed by this constructor; the caller keeps ownership of it.
		ConfigLexer				lexer = new ConfigLexer( input );

		// the lexer's tokens are filtered before they reach the parser
		ConfigFilter			filter = new ConfigFilter(
			lexer,
			tokenTypesClass == null ? (tokenTypesClass = loadClass("com.raldaro.common.config.parser.ConfigParserTokenTypes")) : tokenTypesClass );
		ConfigParser			parser = new ConfigParser( filter );
		try {
			mProperties = parser.properties();
		} catch( RecognitionException e ) {
			throw new InvalidConfigException( name, e );
		} catch( TokenStreamException e ) {
			throw new InvalidConfigException( name, e );
		}

		CAT.config( "loadedConfig",
			new Object[] { mName },
			mProperties );
		CAT.config( "overrides",
			new Object[] { mName },
			getSysPropOverrides() );
	}

	public String getName() {
		return mName;
	}

  	public File getFile() {
		return mFile;
  	}

  	public long getLastModified() {
		return mLastModified;
  	}

	/**
	 * Returns a digest (MD5) of the config's properties. The digest
	 * includes the Config's property names and values. Note that any overriding
	 * system properties are not included in the digest.
	 */
	public byte[] getDigest()
		throws NoSuchAlgorithmException
	{
		// The digest is computed once and cached, which is sound only while mProperties is not
		// changed after construction. System property overrides never affect it.
		if( mDigest == null ) {
			MessageDigest md = MessageDigest.getInstance("MD5" );

			// values are added to the digest through their toString()
			Iterator it = mProperties.keySet().iterator();
			while( it.hasNext() ) {
				String key = (String)it.next();
				md.update( key.getBytes() );

				Object value = mProperties.get( key );
				// A null value would throw NullPointerException here.
				md.update( value.toString().getBytes() );
			}
			mDigest = md.digest();
		}
		return mDigest;
	}

	public int size() {
		return mProperties.size();
	}

	/**
	 * The values as read from the file, in file order, without system property overrides.
	 */
	Map getFileProperties() {
		return java.util.Collections.unmodifiableMap( mProperties );
	}

	/**
	 * Returns set of the Config's names (e.g. property names) that are defined
	 * by the config file, and by System properties.
	 *
	 * @return			case-insensitive sorted Set of String names
	 */
	public Set getNames() {
		// The set ignores case, so a file name "Foo" and an override suffix "foo" count as one
		// name.
		Set names = new TreeSet(String.CASE_INSENSITIVE_ORDER);

		// add the names we load from the config file first
		names.addAll( mProperties.keySet() );

		// now handle property overrides
		String sysPropEmptyPrefix = getSystemPropertyName( mName, "" );
		Set allSysPropNames = SystemProperties.getProperties().keySet();
		for (Iterator it = allSysPropNames.iterator(); it.hasNext(); )
		{
		    String key = (String)it.next();
			// System property keys are case-sensitive and are not lowercased here, so only keys
			// written in lowercase match the lowercased prefix.
			if( key.startsWith(sysPropEmptyPrefix) ) {
                            names.add(key.substring(sysPropEmptyPrefix.length()));
                        }
		}
		return names;
	}

	/**
	 * Similar to {@link #getNames}, but only return elements starting with a
	 * certain value.
	 *
	 * @param	prefix	String that returned items should start with
	 */
	public Set getNamesStartingWith( String prefix ) {
		Set names = new TreeSet(String.CASE_INSENSITIVE_ORDER);

		// add the names we load from the config file first
		Iterator it = mProperties.keySet().iterator();
		while( it.hasNext() ) {
			String name = (String)it.next();
			// File names are matched case-sensitively against prefix, even though the result set
			// ignores case.
			if( name.startsWith( prefix ) ) {
                            names.add(name);
                        }
		}

		// now handle property overrides
		String sysPropEmptyPrefix = getSystemPropertyName( mName, "" );
		// The prefix is lowercased along with the config name, so prefix "Foo" matches the
		// override key "quest.config.x.foo...".
		String sysPropPrefix = getSystemPropertyName( mName, prefix );
		Set allSysPropNames = SystemProperties.getProperties().keySet();
		for (Iterator itTwo = allSysPropNames.iterator(); itTwo.hasNext()
		        ;)
		{
		    String key = (String)itTwo.next();
			if( key.startsWith(sysPropPrefix) ) {
                            // Only the config part is cut off, so returned names keep the
                            // requested prefix, just like the names taken from the file.
                            names.add(key.substring(sysPropEmptyPrefix.length()));
                        }
		}
		return names;
	}

	public boolean containsName( String name ) {
		String sysPropValue = SystemProperties.get(
			getSystemPropertyName( mName, name ) );
		// Lookup in mProperties uses the exact name, while the override key is the lowercased one.
		return mProperties.containsKey( name ) || sysPropValue != null;
	}

	/**
	 * A set override always wins over the file value. Strings are taken raw, ClassList and
	 * MethodList merge both sources, and every other type, including a null expectedType, is
	 * parsed as a config value.
	 */
	Object getObjectValue( String name, Class expectedType )
		throws ValueNotFoundException
	{
		Object sysPropValue;
		if( (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).equals(expectedType) ) {
			// strings are taken from the system property as-is, without parsing
			sysPropValue = SystemProperties.get(
				getSystemPropertyName( mName, name ) );
		}
		else if( (classListClass == null ? (classListClass = loadClass("com.raldaro.common.util.ClassList")) : classListClass).equals(expectedType) ) {
			// getClassList never returns null, so for this type the file fallback below is never
			// reached and a missing name does not throw.
			sysPropValue = getClassList( name, null, false );
		}
		else if( (methodListClass == null ? (methodListClass = loadClass("com.raldaro.common.util.MethodList")) : methodListClass).equals(expectedType) ) {
			sysPropValue = getMethodList( name, null, false );
		}
		else {
			// all other values are parsed from the system property
			sysPropValue = parseSystemProperty( name );
		}

		// A system property that fails to parse comes back as null here and so falls back to the
		// file value.
		if( sysPropValue != null ) {
			return sysPropValue;
		}
		else {
			return getObjectValueNoOverride( name );
		}
	}

	/**
	 * Returns value parsed according to this configuration file or an override
	 * from a Java system property.
	 *
	 * @param	name	name of property to retrieve
	 *
	 * @return	Value the configuration or overriding system property maps to
	 *
	 * @throws ValueNotFoundException if the name is not found in the config
	 */
	public Object getObjectValue( String name )
		throws ValueNotFoundException
	{
		// The validated-type map ignores case, so the type registered for a property is found
		// whatever the caller's casing.
		return getObjectValue( name, (Class) mValidatedTypes.get( name ) );
	}

	private Object getObjectValueNoOverride( String name ) {
		Object value = mProperties.get( name );
		if( value == null ) {
			// A key mapped to a null value is reported the same as an absent key.
			throw new ValueNotFoundException(
				mName, name );
		}
		return value;
	}
   	/**
	 * Returns string value for property. An overriding system property
	 * is returned as-is, without being parsed to some other value type.
	 *
	 * @param	name	name of property to retrieve
	 *
	 * @return	String this configuration or system property maps to
	 *
	 * @throws ValueNotFoundException if the name is not found
	 */
	public String getStringValue( String name )
		throws ValueNotFoundException
	{
		return (String)getObjectValue( name, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass );
	}

	public boolean getBooleanValue( String name )
		throws ValueNotFoundException
	{
		// Throws ClassCastException if the stored or parsed value is not a Boolean.
		return ((Boolean)getObjectValue(name, booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)).booleanValue();
	}

	public Number getNumberValue( String name )
		throws ValueNotFoundException
	{
		return (Number)getObjectValue( name, numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass );
	}

	public int getIntValue( String name )
		throws ValueNotFoundException
	{
		return getNumberValue( name ).intValue();
	}

	public long getLongValue( String name )
		throws ValueNotFoundException
	{
		return getNumberValue( name ).longValue();
	}

	public double getDoubleValue( String name )
		throws ValueNotFoundException
	{
		return getNumberValue( name ).doubleValue();
	}

	public Unit getUnitValue( String name )
		throws ValueNotFoundException
	{
		// The value is always read as a string, so an override is passed to Unit.getUnit unparsed.
		return Unit.getUnit( getStringValue( name ) );
	}

	public File getFileValue( String name )
		throws ValueNotFoundException
	{
		// The path is resolved through QuestHome rather than the working directory.
		return QuestHome.getAbsoluteOrRelativeStateFile(
			getStringValue( name ) );
	}

	public Regexp getRegexpValue( String name )
		throws ValueNotFoundException
	{
		return (Regexp)getObjectValue( name, regexpClass == null ? (regexpClass = loadClass("com.raldaro.common.util.regexp.Regexp")) : regexpClass );
	}

	public List getList( String name )
		throws ValueNotFoundException
	{
		return (List)getObjectValue( name,
					     listClass == null ? (listClass = loadClass("java.util.List")) : listClass);
	}

	public ClassList getClassList( String name, List defaultList,
		boolean defaultIncluded )
	{
		// find config option
		ClassList listFromConfig = null;
		try {
			// Only the file value is read here; the raw override string is passed to the ClassList
			// constructor separately.
			listFromConfig = (ClassList)getObjectValueNoOverride( name );
		}
		catch( ValueNotFoundException e ) {
			// value wasn't found, use default
                    CAT.ignoreException( "No " + name + " in config", e );
		}

		return new ClassList( defaultIncluded,
			SystemProperties.get(
				getSystemPropertyName( mName, name ) ),
			listFromConfig, defaultList );
	}

	public MethodList getMethodList( String name, List defaultList,
		boolean defaultIncluded )
	{
		// find config option
		MethodList listFromConfig = null;
		try {
			listFromConfig = (MethodList)getObjectValueNoOverride( name );
		}
		catch( ValueNotFoundException e ) {
			// value wasn't found, use default
                    CAT.ignoreException( "No " + name + " in config", e );
		}

		return new MethodList( defaultIncluded,
			SystemProperties.get(
				getSystemPropertyName( mName, name ) ),
			listFromConfig, defaultList );
	}

	public Map getMapValue( String name )
	{
		return (Map)getObjectValue( name,
					    mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass);
	}

       /**
        * Return the single value that matches a particular key.
        * If the map has more than 1 matching entry, the first one found
        * while iterating the map is returned.
        */
       public Object getMappedValueByKey(String name, String key) {
               // Throws ValueNotFoundException if the property is missing, rather than returning
               // null.
               Map map = getMapValue(name);
               
              Set entries = map.entrySet();

              Iterator it = entries.iterator();
              while( it.hasNext() ) {
                      Map.Entry entry = (Map.Entry)it.next();
       		
                      // String keys must match exactly. Regexp keys match when match() returns
                      // non-null. Keys of any other type are skipped.
                      if (entry.getKey() instanceof String) {
                              String pattern = (String)entry.getKey();
       			
                              if( pattern.equals( key ) ) {                                      
                                        return entry.getValue();
                              }
                      }
                      else if (entry.getKey() instanceof Regexp) {
                              Regexp pattern = (Regexp) entry.getKey();
                              if( pattern.match( key ) != null ) {
                                      return entry.getValue();
                              }
                      }
              }
              // Null means no entry matched, which cannot be told apart from a matching entry
              // whose value is null.
              return null;
       }
       /**
        * Return all values that match a particular key.
        * @param name name of property
        * @param key key that should match map key using either exact match 
        *      (String) or regular expression match
        * @return all matches (order may be unpredictable)
        */
       public List getAllMappedValuesByKey(String name, String key) {
               Map map = getMapValue(name);
               List result = new ArrayList(map.size());
		
              Set entries = map.entrySet();
              Iterator it = entries.iterator();
              while( it.hasNext() ) {
                      Map.Entry entry = (Map.Entry)it.next();
       		
                      if (entry.getKey() instanceof String) {
                              String pattern = (String)entry.getKey();
       			
                              if( pattern.equals( key ) ) {
                                        result.add(entry.getValue());
                              }
                      }
                      else if (entry.getKey() instanceof Regexp) {
                              Regexp pattern = (Regexp) entry.getKey();
                              if( pattern.match( key ) != null ) {
                                      result.add(entry.getValue());
                              }
                      }
              }
              return result;
       }

	void addValidatedType( String name, Class type ) {
		mValidatedTypes.put( name, type );
	}

	public static String getSystemPropertyName( String configName, String name ) {
	      // Both the config name and the property name are lowercased with a fixed locale, and '/'
	      // in the config name becomes '.'. For config "Agent/Core" and name "Port" this gives
	      // "quest.config.agent.core.port".
	      return new StringBuffer().append("quest.config.").append(configName.toLowerCase(Locale.ENGLISH).replace('/', '.')).append('.').append(name.toLowerCase(Locale.ENGLISH)).toString();
	}
	// this allows values parsed from system properties to support lists, numbers, etc.
	private Object parseSystemProperty( String name ) {
		String sysPropValue = SystemProperties.get( getSystemPropertyName( mName, name ) );
		if( sysPropValue == null ) {
			return null;
		}

		try {
			StringReader reader = new StringReader( sysPropValue );
			// Unlike the constructors, no ConfigFilter sits between the lexer and the parser here,
			// and only a single value is parsed rather than a whole property list.
			ConfigParser parser = new ConfigParser( new ConfigLexer( reader ) );
			return parser.value();
		}
		// error parsing value, log a warning then return null so it's treated
		// as if no system property was set at all
		catch( TokenStreamException e ) {
                    CAT.log( "ignoringInvalidSystemPropertyValue",new Object[] { mName, name, sysPropValue }, e );
		}
		catch( RecognitionException e ) {
                    CAT.log( "ignoringInvalidSystemPropertyValue",new Object[] { mName, name, sysPropValue }, e );
		}
		return null;
	}

	/**
	 * Dump the entire config
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "'" );
		sb.append( mName );
		sb.append( "': " );
		sb.append( mProperties.toString() );
		return sb.toString();
	}

	/**
	 * Given a set of names, strip the common prefix from each name that
	 * starts with it and place all the names in a new set.
	 *
	 * @param	prefix	common name prefix
	 * @param	names	Set of String containing a name with the common prefix.
	 *               	Is unaffected by the operation.
	 *
	 * @return	Returns a set of names with the prefix stripped out
	 */
	public static Set stripPrefixFromNames( String prefix, Set names ) {
		Set strippedNames = new HashSet( names.size() );
		Iterator it = names.iterator();

		while( it.hasNext() ) {
			String name = (String)it.next();
			// The result is a HashSet, so its order is unspecified and names that become equal
			// after stripping collapse into one. Names without the prefix are kept unchanged.
			if( name.startsWith( prefix ) ) {
				strippedNames.add( name.substring( prefix.length() ) );
			}
			else {
				strippedNames.add( name );
			}
		}
		return strippedNames;
	}

	private Map getSysPropOverrides() {
	    Map overrides = new HashMap();

	    String sysPropPrefix = getSystemPropertyName(mName, "");
	    Properties sysProps = SystemProperties.getProperties();
	    for (Iterator it = sysProps.keySet().iterator(); it.hasNext();) {
		String key = (String) it.next();
		// Keys are kept in full, prefix included, so the logged overrides show the exact system
		// property names.
		if (key.startsWith(sysPropPrefix)) {
		    overrides.put(key, sysProps.getProperty(key));
		}
	    }

	    return overrides;
	}
      
    static Class configClass;
    static Class tokenTypesClass;
    static Class stringClass;
    static Class classListClass;
    static Class methodListClass;
    static Class booleanClass;
    static Class numberClass;
    static Class regexpClass;
    static Class listClass;
    static Class mapClass;    
   
    /**
     * A missing class becomes NoClassDefFoundError, an Error that the RuntimeException handlers in
     * ConfigManager do not catch.
     */
    static Class loadClass(String className) {
              try {
                           return Class.forName(className);
              } catch (java.lang.ClassNotFoundException ex) {
                           throw new java.lang.NoClassDefFoundError(ex.getMessage());
              }
    }    
 
}
