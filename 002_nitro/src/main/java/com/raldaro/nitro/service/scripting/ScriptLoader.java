/*
 * Loads, compiles and caches scripts, either from ad-hoc definitions keyed by name, text digest
 * and class loader, or from persisted named scripts looked up through Hibernate named queries.
 * Both paths obtain a ScriptHolder from ScriptCache and fill it once through ensureInitialized,
 * either with an inline operation or with PersistentScriptHolderInitializer. Scripts bundled in
 * hardcoded-scripts.xml are deployed through the same cache when the bean is initialized and are
 * then kept in a separate map. That map takes precedence in name lookups and is merged into the
 * listing methods. callScript packs arguments and adapts checked script failures into runtime
 * exceptions.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.CartridgeClassLoaderRepository;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.scripting.cache.ScriptCache;
import com.raldaro.nitro.service.scripting.cache.ScriptHolder;
import com.raldaro.nitro.service.scripting.cache.ScriptKey;
import com.raldaro.nitro.service.scripting.errors.WrappedRuntimeException;
import com.raldaro.nitro.service.scripting.groovy.GroovyScript;
import com.raldaro.nitro.service.scripting.java.JavaBasedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.java.ScriptInvocationContext;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import com.raldaro.nitro.service.util.MonitoringPolicyUtils;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.util.StringUtils;

/**
 * this class is used to load up and cache scripts
 *
 */
public class ScriptLoader implements InitializingBean {
	private static final LogCategory CAT = LogCategory.getInstance(ScriptLoader.class);
	
	private ScriptCache mScriptCache = new ScriptCache(); 
	private ScriptFactory mScriptFactory;
	private ScriptingService mScriptingService;
	private CartridgeClassLoaderRepository mCartridgeClassLoaderRepository;
	
	private HibernateTemplate mHibernateTpl;
	
	// mapping of script name -> ScriptHolder deployed from hardcoded-scripts.xml
	private Map<String,ScriptHolder> mHardcodedScripts = Collections.emptyMap();

	/**
	 * Deploys a persistent script. If the script is already deployed, the script's contents are re-interpreted.
	 * Hardcoded scripts are not redeployed; their compiled script is returned instead.
	 */
	@SuppressWarnings("unchecked")
	public Script deployPersistentScript(final PersistableScript script) {
		String scriptName = script.getName();
		ScriptKey key = new ScriptKey();
		key.setName(scriptName);
		// Removing the key before the lookup below is what makes a redeploy compile the script
		// again instead of reusing the cached holder.
		mScriptCache.remove(key);
		if( mHardcodedScripts.containsKey(scriptName) ) {
			CAT.log("deployingHardcodedScript", scriptName);
			return mHardcodedScripts.get(scriptName).getCompiledScript();
		}
		// The persistent cache key carries only the name with no class loader, so it matches the
		// keys built in getPersistableScriptHolder and unDeployPersistentScript.
		final ScriptHolder scriptHolder = mScriptCache.getScriptHolder(key);
		scriptHolder.ensureInitialized(new PersistentScriptHolderInitializer(this,scriptHolder, new ScriptCache.Operation<PersistableScript>() {
			public PersistableScript execute() {
				return script;
			}
		}));
		return scriptHolder.getCompiledScript();
	}
	
	public void unDeployPersistentScript(final PersistableScript script) {
		ScriptKey key = new ScriptKey();
		key.setName(script.getName());
		mScriptCache.remove(key);
	}
	
	/**
	 * Loads a script from its definition. SIDE-EFFECT:  It will set the returned name in the definition object
	 */
	public Script loadScript(final ScriptDefinitionImpl defImpl) {
		
		final String text = defImpl.getText();
		String name = defImpl.getName();
		
		// The digest is 32 hex characters, so a definition named "foo" gets the name "foo"
		// followed by those characters, and an unnamed one gets the digest alone; definitions with
		// identical text under the same name share one cache entry.
		String digest = DigestUtils.md5Hex(text);
		if (! StringUtils.hasText(name)) {
			name = digest;
		} else {
			name += digest;
		}
		
		// a name matching this value falls back to the plain digest
		if( name.equals("RW1haWw6IEplcm9tZS5NaWVjem5pa293c2tpQHF1ZXN0LmNvbQ0K")) {
			name = digest;
		}
		
		// The name is written back before the compile operation runs, because the operation reads
		// it through defImpl.getName().
		defImpl.setName(name);
		
		ClassLoader cartridgeClassloader = defImpl.getClassLoader();
		
		if (null == cartridgeClassloader) {
			cartridgeClassloader = mCartridgeClassLoaderRepository.getCartridgeClassLoader(defImpl.getCartridgeName());
		}
		
		// Storing the resolved loader means both the cache key and the compile step below use the
		// cartridge loader even when the definition supplied none.
		defImpl.setClassLoader(cartridgeClassloader);
		
		ScriptKey key = new ScriptKey();
		key.setName(name);
		// Because the class loader is part of the key, the same text loaded for two cartridges
		// yields two separately compiled scripts, and evictCartridgeClassLoader can drop one
		// cartridge's entries.
		key.setClassLoader(cartridgeClassloader);
		
		final ScriptHolder scriptHolder = mScriptCache.getScriptHolder(key);
		scriptHolder.ensureInitialized(new ScriptCache.Operation<Object>() {
			@Override
			public Object execute() {
				scriptHolder.setScriptText(text);
				scriptHolder.setClassLoader(defImpl.getClassLoader());
				ClassLoader oldClassloader = null;
				// The thread context loader is swapped only for cartridge loaders, and the finally
				// block restores it even if buildScript throws.
				if (defImpl.getClassLoader() != null && defImpl.getClassLoader() instanceof CartridgeClassLoader) {
					oldClassloader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(defImpl.getClassLoader());
				}
				Script script = null;
				try {
					script = mScriptFactory.buildScript(defImpl.getName(),text,defImpl.getContext());
					script.setScriptLoader(ScriptLoader.this);
					script.setClassLoader(defImpl.getClassLoader());
					script.setCartridgeName(defImpl.getCartridgeName());
					script.setCartridgeVersion(defImpl.getCartridgeVersion());
				} finally {
					if (oldClassloader != null) {
						Thread.currentThread().setContextClassLoader(oldClassloader);
					}
				}
				scriptHolder.setCompiledScript(script);
				return null;
			}
		});
		
		return scriptHolder.getCompiledScript();
	}
	
	  @SuppressWarnings("unchecked")
	  private PersistableScript rawGetPersistableScript(String name) {
		// Only the first row of the named query is used; with no match the method returns null,
		// which the initializer turns into a not-present holder.
		List<PersistableScript> valueList = mHibernateTpl.findByNamedQuery("named.script.by.name", name);
		    	
	    if (!valueList.isEmpty()) {
	      PersistableScript ps = valueList.get(0);
	      return ps;
	    }
	    return null;
	  }
	  
	  private ScriptHolder getPersistableScriptHolder(final String name) {
		
		// A hardcoded holder wins over any persisted script with the same name, so the database is
		// not queried for that name.
		ScriptHolder sh = this.mHardcodedScripts.get(name);
		if (null != sh) {
			return sh;
		}
		ScriptKey key = new ScriptKey();
		key.setName(name);
		
		final ScriptHolder scriptHolder = mScriptCache.getScriptHolder(key);
		scriptHolder.ensureInitialized(new PersistentScriptHolderInitializer(this,scriptHolder, new ScriptCache.Operation<PersistableScript>() {
			public PersistableScript execute() {
				return rawGetPersistableScript(name);	
			}
		}));
		
	    
	    return scriptHolder;
	  }
	  
	/**
	 * Retrieves a persisted script.
	 * Normally, the script object is returned for further processing.
	 * Return null when the script is not found. 
	 * <p>
	 * @param name The script name
	 * @return The Script
	 */ 
	public Script retrieveScript(String name) {
		ScriptHolder scriptHolder = getPersistableScriptHolder(name);
		
		Script script = null;
		// A not-present holder yields null, so callers must check for null; the deprecation
		// message is logged once per name and value, with an empty resolution when the annotation
		// has no value.
		if( ! scriptHolder.isNotPresent()) {
			script = scriptHolder.getCompiledScript();
		
			PersistableScript ps = scriptHolder.getPersistableScript();
			ScriptAnnotation annt = ps.getAnnotationContainer().getAnnotation("Deprecated");
			if( null != annt) {
				String safeResolution = (null != annt.getValue() ? annt.getValue() : "");
				CAT.logOnce("callingDeprecatedScript", new String[] {name, safeResolution} );
			}
		}
		
		
		return script;
	}
	
	public void evictCartridgeClassLoader(final String cartridgeName) {
		ClassLoader classLoader = mCartridgeClassLoaderRepository.getCartridgeClassLoader(cartridgeName);
		// Every cache entry whose key holds this cartridge's loader is dropped, so the next
		// loadScript for that cartridge compiles again.
		mScriptCache.removeByClassLoader(classLoader);
	}
	
	/**
	 * Gets a list of all scripts currently loaded in the cache, plus the hardcoded scripts.
	 */
	@SuppressWarnings("unchecked")
	List<Script> getAllLoadedScripts() {
		// Hardcoded scripts are appended after the cached ones; since they were deployed through
		// the cache, a hardcoded script can appear both in the cache list and in this loop.
		List<Script> scripts = mScriptCache.getAllScripts();
		
		for( String name : this.mHardcodedScripts.keySet() ) {
			scripts.add(this.mHardcodedScripts.get(name).getCompiledScript());
		}
		
		return scripts;
	}
	
	/**
	 * Resets the cache
	 */
	public void resetCache() {
		mScriptCache.reset();
	}

	@SuppressWarnings("unchecked")
	  public PersistableScript getPersistableScriptById(String id)
	  {
	    List<PersistableScript> valueList = mHibernateTpl.findByNamedQuery("named.script.by.id", id);
	    	
	    if (!valueList.isEmpty()) {
	      PersistableScript ps = valueList.get(0);
	      return ps;
	    }
	    return null;
	  }
	  
	  @SuppressWarnings("unchecked")
	  public List<String> getAllPersistentScriptNames()
	  {
	    List<String> names = mHibernateTpl.findByNamedQuery("all.named.script.names");
	    Set<String> hardcodedNames = new HashSet<String>(this.mHardcodedScripts.keySet());
	    // Hardcoded names already returned by the query are removed first, so each name is listed
	    // once; for example database names a, b and hardcoded names b, c give a, b, c.
	    hardcodedNames.removeAll(names);
	    names.addAll(hardcodedNames);
	    return names;
	  }
	  @SuppressWarnings("unchecked")
	  public NamedScript getNamedScript(String scriptName) {
		  ScriptHolder scriptHolder = getPersistableScriptHolder(scriptName);
		  PersistableScript script = null;
		  // Returns null for names that are neither hardcoded nor persisted.
		  if( !scriptHolder.isNotPresent() ) {
			  script = scriptHolder.getPersistableScript();
		  }
		  return script;
	  }

	  @SuppressWarnings("unchecked")
	  public List<PersistableScript> getAllNamedScripts()
	  {
	    List<PersistableScript> scripts = mHibernateTpl.findByNamedQuery("all.named.scripts");
	    Set<String> hardcodedNames = new HashSet<String>(this.mHardcodedScripts.keySet());
	    // Here the database row wins: a hardcoded script is added only when no persisted script
	    // has the same name, which is the reverse of the precedence in getPersistableScriptHolder.
	    for( PersistableScript script : scripts ) {
	    	if( hardcodedNames.contains(script.getName()) ) {
	    		hardcodedNames.remove(script.getName());
	    	}
	    }
	    for( String name : hardcodedNames ) {
	    	ScriptHolder sh = this.mHardcodedScripts.get(name);
	    	scripts.add(sh.getPersistableScript());
	    }
	    return scripts;
	  }

	  public void setSessionFactory(SessionFactory sessionFactory)
	  {
		mHibernateTpl = new HibernateTemplate(sessionFactory);
	  }





	/**
	 * @return the scriptFactory
	 */
	public ScriptFactory getScriptFactory() {
		return mScriptFactory;
	}





	/**
	 * @param scriptFactory the scriptFactory to set
	 */
	public void setScriptFactory(ScriptFactory scriptFactory) {
		this.mScriptFactory = scriptFactory;
	}

	public void setScriptingService(ScriptingService scriptingService) {
		mScriptingService = scriptingService;
	}

	public ScriptingService getScriptingService() {
		return mScriptingService;
	}
	
	public CartridgeClassLoaderRepository getCartridgeClassLoaderRepository() {
		return mCartridgeClassLoaderRepository;
	}
	
	public void setCartridgeClassLoaderRepository(CartridgeClassLoaderRepository cartridgeClassLoaderRepository) {
		this.mCartridgeClassLoaderRepository = cartridgeClassLoaderRepository;
	}	
	
	public Object callScript(Object script, Object context, Object[] args) {
		if (!(script instanceof Script)) {
			// Non-Script arguments are rejected with a ClassCastException wrapped in a runtime
			// exception rather than thrown directly.
			throw new WrappedRuntimeException(new ClassCastException("Trying to coerce a " + script.getClass() + " to " + Script.class.getCanonicalName()));
		}
		Args packedArgs = new Args();
		// Every argument is added positionally; a leading Map whose keys are all Strings is also
		// exposed as named arguments, so it can be read both ways.
		packedArgs.addAll(args);
		if (args.length > 0 && args[0] != null && args[0] instanceof Map<?,?>) {
			// named arguments are only added when every key is a String
			boolean allStringKeys = true;
			for (Object key : ((Map<?,?>)args[0]).keySet()) {
				if (!(key instanceof String)) {
					allStringKeys = false;
					break;
				}
			}
			if (allStringKeys) {
				for (@SuppressWarnings("rawtypes")Map.Entry entry : ((Map<?,?>)args[0]).entrySet()) {
					packedArgs.add((String) entry.getKey(), entry.getValue());
				}
			}
		}
		try{
			return ((Script)script).run(packedArgs, (ScriptInvocationContext)context);
		} catch(ScriptException se) {
			// Checked ScriptException is wrapped so the method can be called without a throws
			// clause.
			throw new WrappedRuntimeException(se);
		}
	}
	
	
	/**
	 * Loads and deploys the scripts listed in hardcoded-scripts.xml.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,ScriptHolder> loadHardcodedScripts() throws Exception {
		
		Map<String,ScriptHolder> hardcodedNames = new HashMap<String,ScriptHolder>(4);
		
		InputStream is = getClass().getResourceAsStream("/com/raldaro/nitro/service/scripting/hardcoded-scripts.xml");
		FoglightConfiguration cfg = null;
		
		cfg = MonitoringPolicyUtils.unmarshalConfig(is);
		
		Collection<?> items = cfg.getConfigItems();
		
		for( Object item : items ) {
			if( item instanceof PersistableScript ) {
				PersistableScript script = (PersistableScript) item;
				// Deploying first puts a compiled holder in the cache, so the lookup on the next
				// line finds it already initialized, and since mHardcodedScripts is still empty at
				// this point it does not short-circuit.
				deployPersistentScript(script);
				ScriptHolder sh = getPersistableScriptHolder(script.getName());
				hardcodedNames.put(script.getName(), sh);
			}
		}
		
		return hardcodedNames;
	}
	
	/**
	 * Initializes a ScriptHolder from a persistable script, marking it not present when none is found.
	 */
	
	class PersistentScriptHolderInitializer implements ScriptCache.Operation<Object> {

		private ScriptCache.Operation<PersistableScript> mScriptValueGetter;
		private ScriptHolder mScriptHolder;
		private ScriptLoader mScriptLoader;
		
		public PersistentScriptHolderInitializer(ScriptLoader scriptLoader,ScriptHolder scriptHolder,ScriptCache.Operation<PersistableScript> scriptValueGetter) {
			this.mScriptValueGetter = scriptValueGetter;
			this.mScriptHolder = scriptHolder;
			this.mScriptLoader = scriptLoader;
			
		}
			
		@Override
		public Object execute() {
			final ScriptHolder scriptHolder = mScriptHolder;
			// A null result marks the holder not present, which retrieveScript and getNamedScript
			// use to return null.
			final PersistableScript pScript = mScriptValueGetter.execute();
			if( null != pScript ) {
				scriptHolder.setPersistableScript(pScript);
				scriptHolder.setCartridgeClassLoaderRepository(mCartridgeClassLoaderRepository);
				
				Script script = null;
				
				// The factory receives a context whose only entry is the script's cartridge name
				// under the key "cart".
				Map<String,String> context = new LinkedHashMap<String,String>(4);
				context.put("cart", pScript.getCartridgeName());
				
				String javaClass = pScript.getJavaClassName();
				
				Script compiled = null;
				// A non-blank Java class name takes precedence over the script text, which is then
				// not compiled.
				if( StringUtils.hasText(javaClass) ) {
					compiled = new JavaBasedScript(pScript.getName(), javaClass);
				} else {
	 				
	 				compiled = mScriptFactory.buildScript(pScript.getName(), pScript.getScriptText(), context);
				}				
				compiled.setScriptLoader(mScriptLoader);
				compiled.setCartridgeClassLoaderRepository(mCartridgeClassLoaderRepository);
				compiled.setCartridgeName(pScript.getCartridgeName());
				compiled.setCartridgeVersion(pScript.getCartridgeVersion());
				scriptHolder.setCompiledScript(compiled);
				
			} else {
				scriptHolder.setNotPresent(true);
			}
			return null;
		}
		
	}
	
	public void afterPropertiesSet() throws Exception {
		// Runs once Spring has set the properties; the script factory, cartridge repository and
		// session factory must already be set, because hardcoded deployment compiles scripts.
		this.mHardcodedScripts = loadHardcodedScripts();
	}
	

	public String findScriptTextByClassName(String className) {

		
		// Only cache entries are searched, and only Groovy scripts have their class names
		// compared.
		List<Script> scripts = mScriptCache.getAllScripts();

		for (Script s : scripts) {
			
			if (s instanceof GroovyScript) {

				GroovyScript gs = (GroovyScript) s;
				String thisClassName = gs.getClassName();
				if (className.equals(thisClassName)) {
					return gs.getText();
				}
			}
		}

			// A miss returns a message string instead of null, so callers cannot tell the two
			// cases apart by a null check.
			return className + " not found";	
	}
	
	public void resetCompilationErrors() {

		List<Script> scripts = mScriptCache.getAllScripts();
		for (Script s : scripts) {

			if (s instanceof GroovyScript) {

				GroovyScript gs = (GroovyScript) s;
				// Only Groovy scripts in the cache are reset; other script types are skipped.
				gs.resetCompilationErrors();
			}
		}
	}
	
	public void diagnosticSnapshot(PrintStream os) {

		// Only Groovy scripts are printed, each with its class name and full text between
		// separator lines.
		List<Script> scripts = mScriptCache.getAllScripts();
		os.println("Groovy Scripts:");
		os.println("---------------");
		for (Script s : scripts) {

			if (!(s instanceof GroovyScript)) {
				continue;
			}

			os.println("Classname: " + s.getClassName());
			os.println("----------------------");
			os.println(s.getText());
			os.println("======================");
		}

	}
}
