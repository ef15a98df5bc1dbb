package com.raldaro.wcf.services;

import com.raldaro.wcf.services.branding.Link;

import java.util.List;

/**
 * The console branding: the links shown in the page footer.
 */
public interface BrandingService
{
    List<Link> getFooterLinks();
}
