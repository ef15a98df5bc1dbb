/*
 * Gathers the names the cartridge pages share: task names, session keys for grid servers, resource
 * bundle names, sort keys and action outcome strings. It also gives helpers that read list display
 * limits and the font from the cartridge UI config bundle, build the cartridge date format and
 * turn a type string into a CARTRIDGETYPE. Loading the class resolves the upload directory under
 * the server home and creates it when it is missing.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class CartridgeActionConstants
{

	private static final LogCategory CAT = LogCategory.getInstance(CartridgeActionConstants.class);

	public static final String CARTRIDGE_INSTALLATION_TASKNAME = "CartridgeInstall";

	public static final String DISABLE_CARTRIDGE_TASKNAME      = "DisableCartridge";

	public static final String ENABLE_CARTRIDGE_TASKNAME       = "EnableCartridge";

	public static final String DELETE_CARTRIDGE_TASKNAME       = "DeleteCartridge";

	public static final String GRID_PREFIX                     = "cartridge";

	public static final String CARTRIDGE_GRID_SERVER           = "CartridgeGridServer";

	public static final String INSTALLER_GRID_PREFIX           = "installer";

	public static final String INSTALLER_GRID_SERVER           = "InstallerGridServer";

	public static final String CARTRIDGE_LABEL_BUNDLE          = "com.raldaro.nitro.admin.ui.labels.cartridge.CartridgeLabels";

	public static final String COMMON_BUNDLE                   = "com.raldaro.nitro.admin.ui.labels.Common";

	public static final String CARTRIDGE_MESSAGE_BUNDLE        = "com.raldaro.nitro.admin.ui.messages.cartridge.CartridgeMessages";

	public static final String CARTRIDGE_UI_CONFIG_BUNDLE      = "com.raldaro.nitro.admin.ui.misc.cartridge.Cartridge";

	public static final String DEFAULTINSTALLERFILENAME        = "installer";

	public static final String SORTKEY_NAME                    = "Name";

	public static final String SORTKEY_VERSION                 = "Version";

	public static final String OUTCOME_INSTALLWAIT             = "wait";

	public static final String OUTCOME_DISABLEWAIT             = "disabling";

	public static final String OUTCOME_ENABLEWAIT              = "enabling";

	public static final String OUTCOME_DELETEWAIT              = "deleting";

	public static final String OUTCOME_ACTIVATEWAIT            = "waitactivate";

	public static final String OUTCOME_CARTRIDGE_NOTFOUND      = "notfound";

	public static final String OUTCOME_LISTING                 = "list_cartridge";

	public static final String OUTCOME_INSTALLER_DETAILS       = "installer_details";

	private static final String cartridgeDateFormatString      = "EEE MMM dd, yyyy HH:mm:ss z";

	public static enum CARTRIDGETYPE
	{
		CORE, USER, OTHER
	};

	/**
	 * A new SimpleDateFormat is made on each call, since that class is not thread-safe and must
	 * not be shared. A null locale falls back to the JVM default.
	 */
	public static SimpleDateFormat getCartridgeDateFormat(Locale locale)
	{
		if( locale != null )
			return new SimpleDateFormat( cartridgeDateFormatString, locale );

		return new SimpleDateFormat( cartridgeDateFormatString );
	}

	// MAX CHAR FROM RESOURCE FILE

	public static int getMaxListCharCartridgeCartridgeName(Locale locale)
	{
		// These limit getters load the bundle for the default locale. Integer.parseInt throws
		// NumberFormatException for a non-numeric value, and getString throws
		// MissingResourceException for an absent key.
		return Integer.parseInt( java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE ).getString( "cartridgeListMaxChar_CartridgeName" ) );
	}

	public static int getMaxListCharCartridgeVersion(Locale locale)
	{
		return Integer.parseInt( java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE ).getString( "cartridgeListMaxChar_Version" ) );
	}

	public static int getMaxListCharInstallerInstallerName(Locale locale)
	{
		return Integer.parseInt( java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE ).getString( "installerListMaxChar_InstallerName" ) );
	}

	public static int getMaxListCharInstallerCartridgeName(Locale locale)
	{
		return Integer.parseInt( java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE ).getString( "installerListMaxChar_CartridgeName" ) );
	}

	public static int getMaxListCharInstallerComponentName(Locale locale)
	{
		return Integer.parseInt( java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE ).getString( "installerListMaxChar_ComponentName" ) );
	}

	public static String getFont(Locale locale)
	{
		// Unlike the limit getters, the font lookup resolves the bundle for the locale passed in.
		return java.util.ResourceBundle.getBundle( CARTRIDGE_UI_CONFIG_BUNDLE, locale ).getString( "cartridgeDefaultListFont" );
	}

	public static final String DOWNLOAD                        = "download";

	public static final String DOWNLOADFAILURE                 = "downloadfailure";

	public static final String KEY_PARAM_ERROR_ID              = "Error_Id";

	public static final String KEY_PARAM_FROM                  = "From";

	public static final String CARTRIDGE_SERVER                = "CartridgeServer";

	public static final String CORECARTRIDGE                   = "Core";

	/**
	 * The match ignores case. Example: "core" or "CORE" gives CORE, "user" gives USER, and null or
	 * any other text gives OTHER.
	 */
	public static CARTRIDGETYPE getCartridgeType(String str)
	{
		if( str == null )
			return CARTRIDGETYPE.OTHER;

		if( str.equalsIgnoreCase( CartridgeActionConstants.CORECARTRIDGE ) )
			return CARTRIDGETYPE.CORE;

		if( str.equalsIgnoreCase( "User" ) )
			return CARTRIDGETYPE.USER;

		return CARTRIDGETYPE.OTHER;
	}

	/**
	 * Resolved at class load through ServerHome.
	 */
	public final static File CARTRIDGEHOME = ServerHome.getFile("uploadedCartridge");

	/**
	 * Static initializers run in source order, so CARTRIDGEHOME is already set here. mkdir creates
	 * only the last directory level, and a failure is logged at debug level rather than thrown, so
	 * the class still loads.
	 */
	static
	{
		if( !CARTRIDGEHOME.exists() )
		{
			boolean createDir = CARTRIDGEHOME.mkdir();
			if( !createDir )
				CAT.debug( "cartrige home could not be created" );
		}
	}
}
