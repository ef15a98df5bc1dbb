package com.raldaro.nitro.service.security.siteminder;

import java.io.Serializable;

/**
 * The stored SiteMinder configuration, passed to and returned by the security service's
 * storeSmConfig and findDefaultSmConfig.
 */
public class SecSmConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
}
