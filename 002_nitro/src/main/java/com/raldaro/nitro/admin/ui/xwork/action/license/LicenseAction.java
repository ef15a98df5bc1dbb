package com.raldaro.nitro.admin.ui.xwork.action.license;

import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.util.Calendar;

/**
 * Base class for license controllers.
 * 
 */
public class LicenseAction extends QuestActionSupport {
	
	private Licensing licensingService;
	
	/**
	 * Stores a value in the session.
	 * 
	 * @param key
	 *            the session key
	 * @param value
	 *            the value to store
	 */
	public void setValue( final String key, final Object value ) {
		// Values live in the session, so they persist across requests of the same user.
		getSession().put( key, value );
	}

	/**
	 * @param key
	 *            the session key
	 * @return the value stored in the session under the key
	 */
	public Object getValue( final String key ) {
		return getSession().get( key );
	}
	
	/**
	 * Returns whatever state the current license dialog last stored, or null.
	 */
	public Object getDialog() {
		return getValue( "#{dialog.data}" );
	}

	protected Licensing getLicensingService() {
		return licensingService;
	}
	
	public void setLicensingService(Licensing licensingService) {
        this.licensingService = licensingService;
    }
	
	public int getCurrentYear(){
		// Field 1 is Calendar.YEAR, taken in the default time zone.
		return Calendar.getInstance().get(1);
	}
}
