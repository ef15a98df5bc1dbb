/*
 * A fixed text and URL pair for the Link interface; both getters ignore the locale and return the
 * values passed to the constructor.
 */
package com.raldaro.nitro.service.branding;

import com.raldaro.wcf.core.services.branding.Link;

import java.util.Locale;

public class BrandingLink implements Link {
	private String text;
	private String url;

	public BrandingLink(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText(Locale locale) {
		return text;
	}

	public String getURL(Locale locale) {
		return url;
	}
}
