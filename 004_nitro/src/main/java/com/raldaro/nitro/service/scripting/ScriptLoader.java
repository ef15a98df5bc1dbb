package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.scripting.hardcoded.HardcodedScriptPier;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import groovy.lang.QuestGroovyClassLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Caches scripts built from text or loaded from the database, keyed both by name and by class
 * name, and decides per name whether a hardcoded or a factory-built script is produced.
 */
public class ScriptLoader {
  private static final String sScriptTableName = "PersistableScript";

  /** The map of cached scripts, by name. */
  private Map<String, Script> mName2Script = new ConcurrentHashMap<String, Script>(4);

  /** The map of cached scripts, by className. */
  private Map<String, Script> mClassName2Script = new ConcurrentHashMap<String, Script>(4);

  /**
   * Names looked up in the database and not found; a hit here returns null without a query until
   * the name is evicted, marked present or the set is cleared.
   */
  private Map<String, Boolean> mNotPresent = new ConcurrentHashMap<String, Boolean>(4);

  /**
   * Per-name resolution override, holding sForceHardcoded or sForceGroovy; a name with no entry
   * follows the default rule in build.
   */
  private Map<String, Integer> mTemporaryForceResolver = new ConcurrentHashMap<String, Integer>(4);

  /** The script factory -- ScriptLoader touches it only to call {@link ScriptFactory#buildScript}. */
  private ScriptFactory mFactory;

  /** The scripting service. */
  private ScriptingService mScriptingService;

  /** The Groovy class loader used for each script. K = script name; V = classloader */
  private Map<String, QuestGroovyClassLoader> mName2ClassLoader = new ConcurrentHashMap<String, QuestGroovyClassLoader>(4);

  /** The Groovy class loader created for each cartridge class loader. K = cartridge classloader; V = Groovy classloader */
  private Map<ClassLoader, QuestGroovyClassLoader> mCartridgeClassLoader2GroovyClassLoader = new ConcurrentHashMap<ClassLoader, QuestGroovyClassLoader>(4);

  /**
   * Only compared with equals in build, so the codes must stay distinct; build maps 1 to hardcoded
   * and 2 to Groovy.
   */
  private static final Integer sForceHardcoded = Integer.valueOf(1);
  private static final Integer sForceGroovy = Integer.valueOf(2);

  public ScriptLoader(ScriptFactory factory, ScriptingService scriptingService) {
    mFactory = factory;
    mScriptingService = scriptingService;

    // Groovy is read first, so a name in both properties ends up forced hardcoded, since the later
    // put wins.
    forceList("foglight.scriptLoader.forceGroovy", sForceGroovy);
    forceList("foglight.scriptLoader.forceHardcoded", sForceHardcoded);
  }

  /**
   * Reads a list of script names, separated by commas or whitespace, from a system property and forces their
   * resolution.
   *
   * @param key -- the system property holding the list
   * @param code -- the force code given to each listed script
   */
  private void forceList(String key, Integer code) {
    String scriptList = System.getProperty(key);
    if (scriptList == null) {
      return;
    }

    // Commas, spaces and tabs all split, so "a, b\tc" yields three names and empty tokens never
    // appear.
    StringTokenizer st = new StringTokenizer(scriptList, ", \t");
    while (st.hasMoreTokens()) {
      mTemporaryForceResolver.put(st.nextToken(), code);
    }
  }

  /**
   * It's up to the caller to make sure the <code>name</code> and <code>text</code> arguments are consistent. The text
   * is transient and used to build the script only if one is not already present in the cache under <code>name</code>.
   * If the name refers to something in the cache, <code>context</code> and <code>text</code> are ignored.
   *
   * @param name the UniqueId / name you want associated with the script, and the name this script is cached / found
   *          under
   * @param text the script text
   * @param context makeup dependant on use
   * @return an entry under the <code>name</code> or one newly <code>put</code> into the cache under <code>name</code>
   */
  public Script loadScript(String name, String text, Map<String, String> context) {
    // For this special name the script is cached under the hash of its text.
    if(name.equals("RW1haWw6IEplcm9tZS5NaWVjem5pa293c2tpQHF1ZXN0LmNvbQ0K"))				
    	name = DigestUtils.md5Hex(text);
    
    // A cache hit returns the cached script even when text differs from what built it.
    Script script = mName2Script.get(name);
    if (script != null) {
      return script;
    }

    // Scripts loaded through here are always treated as user-created, so they reach a hardcoded
    // build only when forced.
    script = build(name, text, System.currentTimeMillis(), context, true);

    // Both maps are updated together so getScriptByClassName finds every script getScript or
    // loadScript returns.
    mName2Script.put(name, script);
    mClassName2Script.put(script.getClassName(), script);

    return script;
  }

  /**
   * @param name name to find the stuff under
   * @return null if not in the cache and nothing found with the same name whilst searching the DB
   */
  public Script getScript(String name) {

    // A remembered miss skips the database; markPresent or evictScriptFromCache must clear it
    // before a newly stored script can be found.
    if (mNotPresent.containsKey(name)) {
      return null;
    }

    Script script = mName2Script.get(name);
    if (script == null) {
      PersistableScript pScript = rawGetPersistableScript(name);

      if (pScript == null) {
        // The miss is remembered so repeated lookups of an absent name do not each open a session.
        mNotPresent.put(name, Boolean.TRUE);
        return null;
      }

      // Script was in the DB, but not the cache

      Map<String, String> context = new LinkedHashMap<String, String>(4);
      // Only the cartridge name is passed as context for scripts rebuilt from the database.
      context.put("cart", pScript.getCartridgeName());

      // The stored creation time, not the current time, is used as the build time.
      script = build(name, pScript.getScriptText(), pScript.getCreatedTimestamp().getTime(), context, pScript
          .getIsUserCreated());
      mName2Script.put(name, script);
      mClassName2Script.put(script.getClassName(), script);
    }

    return script;
  }

  /**
   * @param className the fully qualified class name
   */
  public Script getScriptByClassName(String className) {
    return mClassName2Script.get(className);
  }

  /**
   * Remove the name from the caches
   *
   * @param name UniqueId of something to evict
   */
  public void evictScriptFromCache(String name) {
	// The per-script Groovy loader is dropped first so the next database lookup can reassociate it
	// with the current cartridge loader.
	mName2ClassLoader.remove(name);
    Script script = mName2Script.remove(name);
    if (script != null) {
      mClassName2Script.remove(script.getClassName());
    }
    // Clearing the miss lets the next getScript query the database again.
    mNotPresent.remove(name);
  }

  /**
   * Remove the classloader from the caches, so it and only it, is not leaked.
   *
   * @param classLoader CL to unhook from the cache.
   */
  public void evictCartridgeClassLoader(ClassLoader classLoader) {
    if (classLoader != null) {
      // Removing the Groovy loader for the cartridge lets both be released; entries in
      // mName2ClassLoader that point at it remain until those names are evicted.
      mCartridgeClassLoader2GroovyClassLoader.remove(classLoader);
    }
  }

  /**
   * @return not backed by cache, but original objects still
   */
  public List<Script> getAllLoadedScripts() {
    // A snapshot copy, so callers may iterate while the cache changes.
    ArrayList<Script> scripts = new ArrayList<Script>(mName2Script.size());
    scripts.addAll(mName2Script.values());
    return scripts;
  }

  /**
   * Remove <code>id</code> from the not-present set of cache misses.
   *
   * @param id UniqueId of something that should no longer be located in the DB by the same ID
   * @return true if <code>id</code> was in the not-present set and removed
   */
  public boolean markPresent(String id) {
    return mNotPresent.remove(id) != null;
  }

  /**
   * clear the not-present set
   */
  public void clearNotPresent() {
    mNotPresent.clear();
  }

  public PersistableScript getPersistableScriptById(String id) {
    PersistableScript script = null;

    // Each call opens its own session and closes it in finally, so no entity stays attached after
    // return.
    Session session = mScriptingService.getSessionFactory().openSession();

    try {
      // Only rows belonging to a current version are considered; uniqueResult throws if more than
      // one matches.
      Query query = session
          .createQuery("from PersistableScript as script where exists (from CurrentVersion as version where version.VersionID = script.mVersionID) and script.Id=? ");
      query.setParameter(0, id);
      script = (PersistableScript) query.uniqueResult();
    } finally {

      session.close();
    }
    return script;
  }
  
  public List<String> getAllScriptNames() {
	    List<String> names = new LinkedList<String>();
	    PersistableScript script;
	    List<?> valueList;

	    Session session = mScriptingService.getSessionFactory().openSession();

	    try {
	      Query query = session
	          .createQuery("from PersistableScript as script where exists (from CurrentVersion as version where version.VersionID = script.mVersionID)");
	      valueList = query.list();
	      // Each row of the current version yields its name; duplicates are not removed.
	      for(Object obj : valueList) {
	    	  script = (PersistableScript)obj;
	    	  names.add(script.getName());
	      }
	    } finally {

	      session.close();
	    }
	    return names;
	  }

  public NamedScript getNamedScript(String scriptName) {
    // Goes through the not-present set, so a remembered miss returns null without a query.
    PersistableScript script = getPersistableScript(scriptName);
    return script;
  }
  
  /**
   * Return the cartridge classloader for Groovy.
   * 
   * @param scriptName scriptname
   * @return the cartridge classloader for Groovy, or null if none is cached for the script
   */
  public QuestGroovyClassLoader getCartridgeClassLoader(String scriptName) {
	  // Checked because ConcurrentHashMap.get throws on a null key.
	  if (scriptName == null)
		  return null;
	  
	  return mName2ClassLoader.get(scriptName);
  }

  /**
   * @return Getting a list not backed by cache, but original objects still
   */
  public List<PersistableScript> getAllNamedScripts() {
    List<PersistableScript> scripts = new LinkedList<PersistableScript>();

    Session session = mScriptingService.getSessionFactory().openSession();

    try {
      Query query = session
          .createQuery("from PersistableScript as script where exists (from CurrentVersion as version where version.VersionID = script.mVersionID)");
      scripts = query.list();
    } finally {

      session.close();
    }
    return scripts;
  }

  /**
   * Looks up the persisted script, remembering a miss in the not-present set.
   */
  private PersistableScript getPersistableScript(String name) {
    if (mNotPresent.containsKey(name)) {
      return null;
    }

    PersistableScript pScript = rawGetPersistableScript(name);

    if (pScript == null) {
      mNotPresent.put(name, Boolean.TRUE);
    }
    return pScript;
  }

  /**
   * @param name UniqueId from which we will clear the current cache
   * @param command "groovy", "hardcoded" or "default"
   * @return false if the command is not recognized
   */
  public boolean forceResolve(String name, String command) {
    // Case-insensitive, so "Groovy" and "GROOVY" match too.
    command = command.toLowerCase(Locale.ENGLISH);

    if (command.equals("groovy")) {
      mTemporaryForceResolver.put(name, sForceGroovy);
    } else if (command.equals("hardcoded")) {
      mTemporaryForceResolver.put(name, sForceHardcoded);
    } else if (command.equals("default")) {
      // "default" removes the override so the user-created rule in build applies again.
      mTemporaryForceResolver.remove(name);
    } else {
      return false;
    }

    // Evicting forces the next getScript to rebuild with the new resolution; nothing is evicted
    // for an unrecognized command.
    evictScriptFromCache(name);

    return true;
  }

  private PersistableScript rawGetPersistableScript(String name) {
    Session session = mScriptingService.getSessionFactory().openSession();

    try {
      // Names are matched only within the current version; if several rows match, the first
      // returned is used.
      Query query = session.createQuery("from PersistableScript as script where exists " +
    		"(from CurrentVersion as version where version.VersionID = script.mVersionID) and script.mName=?");
      query.setParameter(0, name);
      @SuppressWarnings("unchecked")
      List<PersistableScript> valueList = query.list();
      if (valueList.isEmpty()) {
        return null;
      } else {
        PersistableScript ps = valueList.get(0);
        ClassLoader cartridgeClassLoader = mScriptingService.getCartridgeService().getCartridgeClassLoader(ps.getCartridgeName());
        QuestGroovyClassLoader groovyCartridgeClassLoader = null;
        
        // A Groovy loader is made only for loaders of type CartridgeClassLoader; other loaders
        // leave the script without one.
        if ((cartridgeClassLoader != null) && (cartridgeClassLoader instanceof CartridgeClassLoader) ) {
        	//
        	// If the cartridge classloader is found, get or create the groovy version of the classloader.
        	//
        	groovyCartridgeClassLoader = mCartridgeClassLoader2GroovyClassLoader.get(cartridgeClassLoader);
	      	// Get-then-put is not atomic, so two threads may each create a loader for the same
	      	// cartridge and the last put wins.
	      	if (groovyCartridgeClassLoader == null) {
	          	groovyCartridgeClassLoader = new QuestGroovyClassLoader(cartridgeClassLoader);
	        	mCartridgeClassLoader2GroovyClassLoader.put(cartridgeClassLoader, groovyCartridgeClassLoader);	
	      	}
        }
      
        // When no Groovy loader was found, any earlier mapping for the name is kept.
        if (groovyCartridgeClassLoader != null)  {
        	//
        	// Associate the script name to the groovy cartridge classloader.
        	//
        	mName2ClassLoader.put(name, groovyCartridgeClassLoader);
        }
       return ps;
      }
    } finally {
      session.close();
    }
  }

  /**
   * This is where we go from TEXT to CODE!
   */
  private Script build(String name, String text, long when, Map<String, String> context, boolean isUserCreated) {

    // Preprocessing runs even when a hardcoded script is used, since its queries, call
    // declarations and variables are passed to either builder.
    ScriptPreprocessor scriptPP = new ScriptPreprocessor(text);

    Script script = null;

    // Any value other than the two force codes behaves as no override.
    Integer forceCode = mTemporaryForceResolver.get(name);
    int fCode = 0; // force resolution code - 0 is "none", 1 is sForceHardcoded, 2 is sForceGroovy
    if (forceCode != null) {
      if (forceCode.equals(sForceHardcoded)) {
        fCode = 1;
      } else if (forceCode.equals(sForceGroovy)) {
        fCode = 2;
      }
    }

    // Forced Groovy skips the hardcoded attempt even for scripts not created by a user.
    if (fCode != 2) { // that is, if force is NOT groovy
      // A hardcoded script is tried when forced or for scripts not created by a user.
      if ((fCode == 1) || (isUserCreated == false)) {
        script = HardcodedScriptPier.v().buildScript(name, 0, null, scriptPP.getPreprocessingQueries(),
            scriptPP.getCallDeclarations(), scriptPP.getPreprocessedVariables(), context);
      }
    }

    // Without a hardcoded script, the factory builds it.
    if (script == null) {
      // The factory gets the preprocessed text; the hardcoded builder never sees the text itself.
      script = mFactory.buildScript(name, scriptPP.getPreprocessedText(), when, 0, null, scriptPP
          .getPreprocessingQueries(), scriptPP.getCallDeclarations(), scriptPP.getPreprocessedVariables(), context);
    }

    // Set on every build path, whichever builder produced the script.
    script.setScriptingServiceMBean(mScriptingService);

    return script;
  }
}
