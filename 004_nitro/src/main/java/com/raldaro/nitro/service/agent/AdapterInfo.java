package com.raldaro.nitro.service.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.management.ObjectName;

/**
 * This class encapsulates information about Adapter against cartridges.
 * 
 */
public final class AdapterInfo {
    /**
     * Enumeration for adapter internal/external state.
     */
	public enum HealthState {

		/** normal operation mode */
		OK,
		/** problem with external third party product (i.e. subscription unoperational) */
		BROKEN,
		/** software/configuration* error (i.e. requested native class not available) */
		UNAVAILABLE, 
		/** state not available yet (usually during startup) */
		NOT_PRESENT
	}

	/**
	 * Name of the adapter
	 * An example of what this reference could look like is
	 * 
	 * <pre>
	 * com.raldaro.nitro.service.adapter:name=adapter1
	 * </pre>
	 */
	private final ObjectName mJmxName; 	

	/**
	 * Simple name of the adapter deduced from package name
	 */
	private final String mSimpleName;
	/**
	 * Health state of the adapter
	 */
	private final HealthState mHealthState;

	/**
	 * indicate that an adapter has been loaded as part of active configuration 
	 */
	private final boolean mActive;

	/**
	 * The name of the cartridge of which the adapter is a part of
	 * Only available if the adapter is connected to a cartridge
	 * 
	 */
	private final String mCartridgeName;

	/**
	 * The version of the cartridge of which the adapter is a part of 
	 * Only available if the adapter is connected to a cartridge
	 */
	private final String mCartridgeVersion;

   /**
    * Error messages for this adapter
    */

	private final Collection<String> mErrorMessages;



	/**
	 * Creates a new adapter info that is not part of a cartridge and has no errors
	 * @param jmxName jmx name of the adapter
	 * @param simpleName simple name of the adapter
	 * @param active if adapter was loaded 
	 * @param healthState indicates if an adapter configuration has problems. The configuration can be OK even is communication is broken.
	 */
	public AdapterInfo(ObjectName jmxName, String simpleName, boolean active, HealthState healthState) {
		// Delegates with null cartridge name and version, which the getters report as not part of
		// a cartridge.
		this(jmxName, simpleName,active, healthState, null, null, Collections.<String> emptyList()); 
	}
	
	
	/**
	 * Creates a new adapter info
	 * @param jmxName jmx name of the adapter
	 * @param simpleName simple name of the adapter
	 * @param active if adapter was loaded 
	 * @param healthState health state of the adapter
	 * @param cartridgeName name of the cartridge the adapter belongs to, null for no cartridge
	 * @param cartridgeVersion version of the cartridge the adapter belongs to, null for no cartridge
	 * @param errorMessages errors set by build in checks
	 */
	public AdapterInfo(ObjectName jmxName, String simpleName, boolean active, HealthState healthState, String cartridgeName, String cartridgeVersion, Collection<String> errorMessages) {
		mJmxName = jmxName;
		mSimpleName = simpleName;
		mHealthState = healthState;
		mActive = active;
		mCartridgeName = cartridgeName;
		mCartridgeVersion = cartridgeVersion;
		// The messages are copied and wrapped read-only, so later changes to the caller's
		// collection are not seen and getErrorMessages cannot be used to modify them; a null
		// collection throws NullPointerException.
		mErrorMessages = Collections.unmodifiableCollection(new ArrayList<String>(errorMessages));
	}

	public ObjectName getJmxName() {
		return mJmxName;
	}
	
	public String getSimpleName() {
		return mSimpleName;
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public HealthState getHealthState() {
		return mHealthState;
	}

	/**
	 * Returns the name of the cartridge of which the adapter is a part of.
	 * 
	 * @return the name of the cartridge or null if not part of a cartridge.
	 */
	public String getCartridgeName() {
		return mCartridgeName;
	}

	/**
	 * Returns the version of the cartridge of which the adapter is a part of
	 * @return the version of the cartridge or null if not part of a cartridge.
	 */
	public String getCartridgeVersion() {
		return mCartridgeVersion;
	}

   /**
    * Error messages for this adapter
    * @return an empty collection if no error are detected, a collection of messages if errors are found.
    */
	public Collection<String> getErrorMessages() {
		// Returns the read-only copy made in the constructor; callers must not try to add or
		// remove messages.
		return mErrorMessages;
	}

}
