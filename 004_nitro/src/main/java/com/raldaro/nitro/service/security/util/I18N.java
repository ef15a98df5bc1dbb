package com.raldaro.nitro.service.security.util;

import com.raldaro.common.log.LogCategory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Manages i18n specific string resources
 */
public class I18N {

	private static final LogCategory CAT = LogCategory.getInstance(I18N.class);

	private String mBundleName = "com.raldaro.nitro.service.security.messages";

	private static final String RES_FILE_NAME = "messages";

	private ResourceBundle mResBundle;

	private I18N() {
	}

	private void getResBundle(String bundlePkgName) {
		// The bundle is always named after the package plus ".messages"; for example "com.x"
		// becomes "com.x.messages". This replaces the field's initial value.
		mBundleName = bundlePkgName + "." + RES_FILE_NAME;
		// getBundle throws MissingResourceException when no bundle exists, so getInstance fails
		// rather than returning an unusable instance.
		mResBundle = ResourceBundle.getBundle(mBundleName);
	}

	public static I18N getInstance(String bundlePkgName) {
		I18N instance = new I18N();
		instance.getResBundle(bundlePkgName);
		return instance;
	}

	/**
	 * get the string with the corresponding key
	 * 
	 * @param key
	 *            the key of the string
	 * @return the value of the string, if the key doesn't exist in the resource,
	 *         the key wrapped as "${key}" is returned
	 */
	public String getString(String key) {
		try {
			return mResBundle.getString(key);
		} catch (MissingResourceException e) {
			CAT.debug(String.valueOf(e));
			return "${" + key + "}";
		}
	}

}
