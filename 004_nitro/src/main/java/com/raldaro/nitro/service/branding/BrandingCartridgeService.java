package com.raldaro.nitro.service.branding;

import com.raldaro.wcf.core.services.branding.Link;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hold all of the pieces of the cartridge which deal with branding
 */
public class BrandingCartridgeService {
	/**
	 * This instance is created eagerly when the class loads. The private constructor leaves
	 * getInstance as the only way to reach it, so every caller shares these fields.
	 */
	private static BrandingCartridgeService ourInstance = new BrandingCartridgeService();
	
	private String altLogo = null;
	private String linkLogo = null;
	private String moduleId = null;
	private String initialViewId = null;
	private String applicationTitle = null;
	private List<Link> footerLinks = new ArrayList<Link>();
	private String copyright = null;
	private String patent = null;
	private File splash = null;
	private File logo = null;
	private String loginTitle = null;
	private boolean deployed = false;
	
	public static BrandingCartridgeService getInstance() {
		return ourInstance;
	}
	
	private BrandingCartridgeService() {
	}
	
	public void setApplicationTitle(String applicationTitle) {
		this.applicationTitle = applicationTitle;
	}
	
	public void setInitialViewId(String initialViewId) {
		this.initialViewId = initialViewId;
	}
	
	public void setAltLogo(String altLogo) {
		this.altLogo = altLogo;
	}
	
	public void setLinkLogo(String linkLogo) {
		this.linkLogo = linkLogo;
	}
	
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	/**
	 * Links are kept in call order and duplicates are not filtered. Each link is wrapped in a
	 * BrandingLink, which returns the same text and URL for every locale.
	 */
	public void addFooterLink(String key, String link) {
		footerLinks.add(new BrandingLink(key, link));
	}
	
	public void setCopyright(String key) {
		this.copyright = key;
	}
	
	public void setPatent(String key) {
		this.patent = key;
	}
	
	public void setSplash(File splash) {
		this.splash = splash;
	}
	
	public void setLogo(File logo) {
		this.logo = logo;
	}

	public void setLoginTitle(String key) {
		this.loginTitle = key;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public void reset() {
		this.altLogo = null;
		this.linkLogo = null;
		this.moduleId = null;
		this.initialViewId = null;
		this.applicationTitle = null;
		this.splash = null;
		this.logo = null;
		this.copyright = null;
		this.patent = null;
		this.loginTitle = null;
		this.clearFooters();
		this.clearFavicon();
		this.deployed = false;
	}

	public String getBrandingModuleId() {
		return moduleId;
	}
	
	public String getModuleId() {
		return moduleId;
	}

	public String getLinkLogo() {
		return linkLogo;
	}
	public String getAltLogo() {
		return altLogo;
	}

	public String getInitialViewId() {
		return initialViewId;
	}

	public String getApplicationTitle() {
		return applicationTitle;
	}

	/**
	 * Returns the live list rather than a copy, so later calls to addFooterLink or clearFooters
	 * show through to anyone holding it.
	 */
	public List<? extends Link> getFooterLinks() {
		return footerLinks;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getPatent() {
		return patent;
	}

	public File getSplash() {
		return splash;
	}

	public File getLogo() {
		return logo;
	}

	public String getLoginTitle() {
		return loginTitle;
	}

	public boolean isDeployed() {
		return deployed;
	}

	/**
	 * The path is built under the jboss.home.dir system property. For example, a home of /opt/srv
	 * with a slash separator gives /opt/srv/server/default/deploy/ROOT.war/favicon.ico.
	 */
	public String getFaviconLocation() {
		StringBuffer dest = new StringBuffer(System.getProperty("jboss.home.dir"));

		dest.append(File.separator).append("server").append(File.separator).append("default").append(File.separator).append("deploy").append(File.separator).append("ROOT.war").append(File.separator).append("favicon.ico");
		return dest.toString();
	}

	public void clearFavicon() {
		File f = new File(getFaviconLocation());
		// The existence check means reset can run even when no favicon file was ever written.
		if (f.exists()) {
			f.delete();
		}
	}
	
	public void clearFooters() {
		footerLinks.clear();
	}
}
