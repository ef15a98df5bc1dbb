/*
 * Gives the cartridge pages their shared state. It holds the injected cartridge, installer,
 * licensing and task services and finders, request parameters such as the cartridge id, origin and
 * page numbers, and grid servers kept in the HTTP session. The static helpers work on a session
 * map without an action instance, so other code can drop cached grid data. invalidateAll also
 * clears the caches of the rule, derivation and registry actions.
 */
package com.raldaro.nitro.admin.ui.xwork.action.cartridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.InstallerGridDataOwner;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.InstallerGridServer;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractRuleAction;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;

import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class CartridgeAction extends QuestActionSupport
{
	private static final LogCategory CAT = LogCategory.getInstance(CartridgeAction.class);

	private CartridgeServiceSL cartridgeService;

	private InstallerRepositoryServiceSL installerService;

	private Finder cartridgeFinder;

	private Finder enabledCartridgeFinder;

	private Licensing licensingService;

	private TaskManagerService taskManagerService;

	/**
	 * Resolved once, when the action instance is built, using the locale getLocale() reports at
	 * that moment.
	 */
	private ResourceBundle msgBundle = ResourceBundle.getBundle(CartridgeActionConstants.CARTRIDGE_MESSAGE_BUNDLE, getLocale());

	private String from;

	private String cartridgeId;

	private int page = -1;

	private int auditPage = -1;

	/**
	 * The static form works on any session map; the instance form below reads the same key through
	 * this action's getSession().
	 */
	public static void invalidateAllInstallers( Map session )
	{
		InstallerGridDataOwner owner = getInstallerOwner( session );

		if( owner != null )
			owner.invalidateAll();
	}

	public void invalidateAllInstallers()
	{
		InstallerGridDataOwner owner = getInstallerOwner();

		if( owner != null )
			owner.invalidateAll();
	}

	/**
	 * Yields an owner only for an InstallerGridServer, so any other object, or null, gives null.
	 * Both the cartridge and the installer grid lookups go through this check.
	 */
	private static InstallerGridDataOwner getOwnerFromObject( Object o )
	{
		if( o != null && o instanceof InstallerGridServer )
		{
			InstallerGridServer mServer = (InstallerGridServer)o;
			return mServer.getOwner();
		}

		return null;
	}

	/**
	 * Clears in order: the cartridge grid, the installer grids, the rule action's cartridge info,
	 * then the rule, derivation and registry caches. A grid step is skipped when its server is
	 * absent from the session.
	 */
	public static void invalidateAll( Map session )
	{
		GridDataOwner cartridgeOwner = getCartridgeGridDataOwner( session );

		if( cartridgeOwner != null )
			cartridgeOwner.invalidateAll();

		invalidateAllInstallers( session );
		AbstractRuleAction.resetCartridgeInfo();
		AbstractRuleAction.invalidateAllCache( session );
		DerivationAction.invalidateAllCache( session );
		RegistryAction.invalidateAllCache( session );
	}

	public static GridDataOwner getCartridgeGridDataOwner( Map session )
	{
		return getOwnerFromObject( session.get( CartridgeActionConstants.CARTRIDGE_GRID_SERVER ) );
	}

	public static InstallerGridDataOwner getInstallerOwner( Map session )
	{
		return getOwnerFromObject( session.get( CartridgeActionConstants.INSTALLER_GRID_SERVER ) );
	}

	public InstallerGridDataOwner getInstallerOwner()
	{
		return getOwnerFromObject( this.getValue( CartridgeActionConstants.INSTALLER_GRID_SERVER ) );
	}

	/**
	 * Values go into the session map, so they last across requests of the same session and are
	 * shared by every action using the same key.
	 */
	public void setValue( String key, Object val )
	{
		getSession().put( key, val );
	}

	public Object getValue( String key )
	{
		return getSession().get( key );
	}

	public Object getDialog()
	{
		// The key is the literal text "#{dialog.data}" and is used as a plain session key.
		return getValue( "#{dialog.data}" );
	}

	/**
	 * Gives "" instead of null so views can print the value directly.
	 */
	public String getCartridgeId()
	{
		if( cartridgeId == null )
			return "";

		return cartridgeId;
	}

	/**
	 * Both setId and setCartridgeId write the same field, so either request parameter name sets
	 * it, and the one applied last wins.
	 */
	public void setId( String cId )
	{
		cartridgeId = cId;
	}

	public void setCartridgeId( String cId )
	{
		cartridgeId = cId;
	}

	public String getFrom()
	{
		if( from == null )
			return "";

		return from;
	}

	public void setFrom( String from )
	{
		this.from = from;
	}

	public CartridgeServiceSL getCartridgeService()
	{
		return cartridgeService;
	}

	public void setCartridgeService( CartridgeServiceSL cartridgeService )
	{
		this.cartridgeService = cartridgeService;
	}

	public InstallerRepositoryServiceSL getInstallerService()
	{
		return installerService;
	}

	public void setInstallerRepositoryService( InstallerRepositoryServiceSL installerService )
	{
		this.installerService = installerService;
	}

	public Finder getCartridgeFinder()
	{
		return cartridgeFinder;
	}

	/**
	 * The setter names differ from the getter names, so injection uses the property
	 * "findAllCartridges" while views read "cartridgeFinder"; the active finder works the same
	 * way.
	 */
	public void setFindAllCartridges( Finder cartridgeFinder )
	{
		this.cartridgeFinder = cartridgeFinder;
	}

	public Finder getEnabledCartridgeFinder()
	{
		return enabledCartridgeFinder;
	}

	public void setFindAllActiveCartridges( Finder cFinder )
	{
		enabledCartridgeFinder = cFinder;
	}

	public Licensing getLicensingService()
	{
		return licensingService;
	}

	public void setLicensingService( Licensing licensingService )
	{
		this.licensingService = licensingService;
	}

	public TaskManagerService getTaskmanagerService()
	{
		return taskManagerService;
	}

	public void setTaskmanagerService( TaskManagerService tManager )
	{
		taskManagerService = tManager;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage( int page )
	{
		this.page = page;
	}

	public int getAuditPage()
	{
		return auditPage;
	}

	public void setAuditPage( int auditPage )
	{
		this.auditPage = auditPage;
	}

	public ResourceBundle getMsgBundle()
	{
		return msgBundle;
	}

	public String getServerPortHttpString()
	{
		HttpServletRequest servletRequest = getServletRequest();
		String originalRequestURL = servletRequest.getRequestURL().toString();
		// To avoid getting http:// we advance the index
		int index = originalRequestURL.indexOf( "://" );
		index += 3;
		// We search for the next / starting at that point which should be the end of the server/port string
		index = originalRequestURL.indexOf( "/", index );
		return originalRequestURL.substring( 0, index );
	}
}
