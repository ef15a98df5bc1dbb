package com.raldaro.nitro.service.security.util;

/**
 * Holds the settings of the single sign-on agent sessions of the web console, such as the cookie
 * domain the agent sets its session cookie (SMSESSION) on. A logout clears that cookie on the same
 * domain.
 */
public final class SmAgentSessionFactory
{
    private static final SmAgentSessionFactory sInstance = new SmAgentSessionFactory();

    /**
     * The cookie domain of the agent; empty until the agent is configured, which means the cookie
     * is set on the host only.
     */
    private volatile String mAgentCookieDomain = "";

    private SmAgentSessionFactory()
    {
    }

    public static SmAgentSessionFactory getInstance()
    {
        return sInstance;
    }

    /**
     * @return the cookie domain of the agent session cookie, or "" for the host only
     */
    public String getAgentCookieDomain()
    {
        return mAgentCookieDomain;
    }

    /**
     * Sets the cookie domain of the agent session cookie, as the agent configuration gives it.
     */
    public void setAgentCookieDomain(String agentCookieDomain)
    {
        mAgentCookieDomain = agentCookieDomain;
    }
}
