package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;

import java.io.Serializable;
import java.util.Locale;

/**
 * A simple object that holds the topology name and display name (which will be different if we have an object type).
 * 
 */
public final class TopologyName implements Cloneable, Serializable {

	private static final long serialVersionUID = 1902864765726143038L;
	
	/** The topology name */
	private String mTopologyName;
	
	/** 
	 * The display name for the topology name (which will be different if we have an object type)
	 * 
	 * @see com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants#getRegistryValueTypeObjectNewName(Locale)
	 */
	private String mDisplayName;
	
	/**
	 * A flag used to remove the name from a collection of <code>TopologyName</code> object.
	 * 
	 * @see #setRemoveFlag()
	 * @see #getRemoveFlag()
	 */
	private boolean mRemoveFlag = false;

	/**
	 * Default constructor.
	 * 
	 * @param tName The topology name
	 * @param locale The locale used
	 */
	public TopologyName(String tName, Locale locale) {
		super();
		
		mTopologyName = tName;
		
		// The "TopologyObject" type is shown under a locale-specific name instead of its raw name.
		if ((tName != null) && (tName.trim().equals("TopologyObject"))) {
			mDisplayName = RegistryActionConstants.getRegistryValueTypeObjectNewName(locale);
			
		} else {
			mDisplayName = tName;
		}
	}
	
	/**
	 * Constructor that allows us to initialize all fields.  This is needed for <code>clone</code>.
	 * 
	 * @param tName The topology name.
	 * @param dName The display name.
	 */
	private TopologyName(String tName, String dName) {
		
		mTopologyName = tName;
		// mRemoveFlag is not copied, so a clone always starts unflagged.
		mDisplayName = dName;
	}
	
	@Override
	public TopologyName clone() {
		
		return new TopologyName(mTopologyName, mDisplayName);
	}
	
	/**
	 * Return the display name - NOT the topology name which is the <code>TopologyObject</code> if we 
	 * have an object type.
	 * 
	 * @return The display name of this object.
	 */
	public String getDisplayName() {
		if (mDisplayName == null) {
			
			return "";
			
		} else {
			
			return mDisplayName;
		}
	}
	
	/**
	 * @return The topology name (which could be <code>TopologyObject</code>).
	 */
	public String getTopologyName() {
		if (mTopologyName == null) {
			
			return "";
			
		} else {
			
			return mTopologyName;
		}
	}
		
	/**
	 * Returns the flag which indicates that we wish to remove this object from a collection of 
	 * <code>TopologyName</code> objects.
	 */
	public boolean getRemoveFlag() {
		return mRemoveFlag;
	}
	
	/**
	 * Clears the flag so this object will be kept when flagged entries are removed.
	 */
	public void resetRemoveFlag() {
		mRemoveFlag = false;
	}
	
	/**
	 * Set the flag so we can eventually remove it when we remove all flagged entries.
	 */
	public void setRemoveFlag() {
		
		mRemoveFlag = true;
	}	
}
