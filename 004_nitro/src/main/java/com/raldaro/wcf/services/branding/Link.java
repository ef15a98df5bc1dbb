package com.raldaro.wcf.services.branding;

/**
 * A link of the branding service.
 */
public interface Link extends com.raldaro.wcf.core.services.branding.Link
{
}
