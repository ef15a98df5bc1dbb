package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.InstallerGridBean;
import com.raldaro.nitro.admin.ui.data.cartridge.grid.InstallerGridBeanComparator;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeAction;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.service.branding.BrandingCartridgeService;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.wcf.services.BrandingService;
import com.raldaro.wcf.services.branding.Link;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Action listing the manually installable installers and downloading an
 * installer file.
 */
public class ListInstallerGridAction extends CartridgeAction {
	private static final LogCategory CAT = LogCategory.getInstance(ListInstallerGridAction.class);

	private transient InputStream installerFile;
	private String contentDisposition;
	private String contentType = "application/binary";
	private String downloadId;
	private boolean isError = false;
	private BrandingCartridgeService brandingCartService;
	
	private String viewId = null;
	private String arch = null;
	private String cartridgeName = null;
	private String cartridgeVersion = null;
	private String componentName = null;
	private String componentVersion = null;
	private String fileName = null;
	private String os = null;
	private String osVersion = null;
	private String version = null;
	private String installerLocale = null;	
	private String name = null;
	
	//Installer labels resource bundle
	private ResourceBundle installerLabels = 
		ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.cartridge.CartridgeLabels");

	/**
	 * Executes the action, called by the struts framework.
	 * Do nothing.
	 * 
	 * @return always "success"
	 */
	@Override
	public String execute() {

		return "success";
	}

	/**
	 * Opens the installer identified by the download id for downloading.
	 * 
	 * @return status string
	 */
	public String downloadFile() {
		// A missing id is reported through the error flag on the normal page, not as a failed
		// download.
		if (downloadId == null || downloadId.equals("")) {
			CAT.log("errorNull");
			this.setIsError(true);
			return "success";
		}
		try {
			// The stream is opened before the filename lookup; if that lookup throws, the opened
			// stream is left in installerFile.
			this.installerFile = getInstallerService().getInstaller(this.downloadId);
			
			String fName = getInstallerService().getInstallerInfo(this.downloadId).getFilename();
			if (fName == null) {
				fName = "installer";
			}
			// Only the last path segment is used, so for example "C:\\dir\\setup.exe" becomes
			// filename="setup.exe".
			this.contentDisposition = "filename=\"" + getLastPartOfFilename(fName) + "\"";

			return "download";
		} catch (Exception e) {
			CAT.log("errorDownloading", new Object[] { this.downloadId,
					String.valueOf(e) }, e);
			this.setIsError(true);
			// A POST gets the page result with the error flag set; other methods get the dedicated
			// download-failure result.
			if (getServletRequest().getMethod().equalsIgnoreCase("POST")) {
				return ("success");
			} else {
				return ("downloadfailure");
			}
		}
	}
	
	private String getLastPartOfFilename(String fN) {
		if (fN == null) {
			return null;
		}
		// Backslash is tried first and slash is used only when no backslash exists, so "a/b\\c"
		// gives "c" while "a\\b/c" gives "b/c".
		int index = fN.lastIndexOf("\\");
		if (index == -1) {
			index = fN.lastIndexOf("/");
		}
		if (index == -1) {
			return fN;
		} else {
			return fN.substring(index + 1);
		}
	}

	/**
	 * Returns the stream with the installer file data.
	 * 
	 * @return File Stream
	 */
	public InputStream getInstallerFile() {
		return this.installerFile;
	}

	/**
	 * Returns the Content Disposition.
	 * 
	 * @return content disposition
	 */
	public String getContentDisposition() {
		return this.contentDisposition;
	}

	/**
	 * Returns the content type.
	 * 
	 * @return content type
	 */
	public String getContentType() {
		return this.contentType;
	}

	/**
	 * Sets the download ID.
	 * 
	 * @param value
	 *            the value to set the id to.
	 */
	public void setDownloadId(String value) {
		this.downloadId = value;
	}

	public boolean getIsError() {
		return this.isError;
	}

	public void setIsError(boolean value) {
		this.isError = value;
	}
	
	public String goInstallerDetails() {
		return "installer_details";
	}
	
	public List<InstallerGridBean> getData() {
		
		List<InstallerGridBean> returnList = new ArrayList<InstallerGridBean>();
		
		// The TreeSet sorts with the comparator and drops beans it considers equal, so duplicates
		// by comparator never reach the list.
		SortedSet<InstallerGridBean> sortedSet = new TreeSet<InstallerGridBean>(new InstallerGridBeanComparator());
		
		for(Iterator<InstallerInfoSL> iter = getInstallerService().listInstallers().iterator(); iter.hasNext(); ) {
			InstallerInfoSL installer = iter.next();
			// Only installers whose type is exactly "manual" are listed; a null type is skipped.
			if ((installer.getType() != null) && installer.getType().equals("manual")) {
				sortedSet.add(new InstallerGridBean(installer));
			}
		}
		
		returnList.addAll(sortedSet);
		
		return returnList;	
	}
	
	public String getViewIdEncoded() {
		try {
			// Encodes the empty string when viewId is unset, since getViewId never returns null.
			return URLEncoder.encode(getViewId(), "UTF-8");
		} catch (Exception e) {
			CAT.debug("Exception trying to encode view id", e);
		}
		
		return "";
	}

	/**
	 * @param viewId
	 *            the viewId to set
	 */
	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	/**
	 * @return the arch
	 */
	public String getArch() {
		if (this.arch == null)
			return "";
		
		return arch;
	}

	/**
	 * @param arch the arch to set
	 */
	public void setArch(String arch) {
		this.arch = arch;
	}

	/**
	 * @return the cartridgeName
	 */
	public String getCartridgeName() {
		if (this.cartridgeName == null)
			return "";

		return cartridgeName;
	}

	/**
	 * @param cartridgeName the cartridgeName to set
	 */
	public void setCartridgeName(String cartridgeName) {
		this.cartridgeName = cartridgeName;
	}

	/**
	 * @return the cartridgeVersion
	 */
	public String getCartridgeVersion() {
		if (this.cartridgeVersion == null)
			return "";

		return cartridgeVersion;
	}

	/**
	 * @param cartridgeVersion the cartridgeVersion to set
	 */
	public void setCartridgeVersion(String cartridgeVersion) {
		this.cartridgeVersion = cartridgeVersion;
	}

	/**
	 * @return the componentName
	 */
	public String getComponentName() {
		if (this.componentName == null)
			return "";

		return componentName;
	}

	/**
	 * @param componentName the componentName to set
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * @return the componentVersion
	 */
	public String getComponentVersion() {
		if (this.componentVersion == null)
			return "";

		return componentVersion;
	}

	/**
	 * @param componentVersion the componentVersion to set
	 */
	public void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		if (this.fileName == null)
			return "";

		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the locale
	 */
	public String getInstallerLocale() {
		if (this.installerLocale == null)
			return "";

		return installerLocale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setInstallerLocale(String locale) {
		this.installerLocale = locale;
	}

	/**
	 * @return the os
	 */
	public String getOs() {
		if (this.os == null)
			return "";

		return os;
	}

	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * @return the osVersion
	 */
	public String getOsVersion() {
		if (this.osVersion == null)
			return "";

		return osVersion;
	}

	/**
	 * @param osVersion the osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		if (this.version == null)
			return "";

		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the viewId
	 */
	public String getViewId() {
		if (this.viewId == null)
			return "";

		return viewId;
	}
	
	public String getName() {
		if (this.name == null) {
			return "";
		}
		
		return name;
	}
	
	public void setName(String name) {
		this.name  = name;
	}
	
	public String getApplicationTitle() {
		String returnString = null;
		
		// The branding service is looked up lazily and cached on the action for later calls.
		if (brandingCartService == null) {
			brandingCartService = BrandingCartridgeService.getInstance();
		}

		if (brandingCartService != null) {
			returnString = brandingCartService.getApplicationTitle();
		}
		
		// Falls back to the bundle label when no branding service is available or it returns no
		// title.
		if (returnString == null) {
			returnString = installerLabels.getString("installer_tmplabel_foglight");
			CAT.debug("Application title could not be retrieved from branding cart service");
		}
		
		return returnString;
	}
	
	/**
	 * Get the logo link and all footer links whose URL starts with "http".
	 * 
	 * @return set of footer links
	 */
	public Set<Map.Entry<String, String>> getLinks() {
		Map<String, String> linkMap = new HashMap<String, String>(4);

		try {
			if (brandingCartService == null) {
				brandingCartService = BrandingCartridgeService.getInstance();
			}
			
			BrandingService brandingService = ServiceLocatorFactory.getLocator().getExtensionContext(
					this).get(BrandingService.class);
			
			if (brandingCartService != null) {

				// add (alt text/logo URL) as a link
				String text = brandingCartService.getAltLogo();
				String url = brandingCartService.getLinkLogo();

				// Links are kept only when the URL starts with http, ignoring case; a blank text
				// is replaced by the URL.
				if ((text != null) && (url != null) && url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
					if (text.trim().equals("")) {
						text = url;
					}
					linkMap.put(text, url);
				}
			
				// Footer links are read only when the branding cartridge service exists, even
				// though they come from a separate service.
				List<Link> footerLinks = brandingService.getFooterLinks();

				for (Link link : footerLinks) {
					text = link.getText(getLocale());
					url = link.getURL(getLocale());
					if ((text != null) && (url != null)
							&& url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
						if (text.trim().equals("")) {
							text = url;
						}
						// Keyed by display text, so a later link with the same text replaces an
						// earlier one, and the HashMap gives no defined order.
						linkMap.put(text, url);
					}
				}
			}
		} catch (ExtensionException e) {
			// A failed lookup yields whatever links were collected before the exception, possibly
			// none.
			ListInstallerGridAction.CAT
					.debug("Cannot locate BrandingService implementation", e);
		}
		return linkMap.entrySet();
	}
}
