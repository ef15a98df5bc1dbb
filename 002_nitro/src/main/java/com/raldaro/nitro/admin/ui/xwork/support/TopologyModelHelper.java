/*
 * Fetches the topology, UI query and registry service beans from the root Spring web application
 * context. That context is reached either directly through a ServletContext or through the one
 * stored in an xwork ActionContext. Every lookup logs failures and returns null instead of
 * throwing, so callers must check for null. An instance caches the topology and UI query services
 * found at construction; the registry service is only available through the static getters.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class TopologyModelHelper {
    private static final LogCategory CAT = LogCategory.getInstance(TopologyModelHelper.class);

    private TopologyServiceInterface mTopologyService;
    private UIQueryServiceMBean mUIQueryService;

    public TopologyServiceInterface getTopologyService() {
        return mTopologyService;
    }

    public UIQueryServiceMBean getUIQueryService() {
        return mUIQueryService;
    }

    /**
     * Either field ends up null if its lookup fails, and the matching getter then returns null.
     */
    public TopologyModelHelper(final ActionContext context) {
        mTopologyService = getTopologyService(context);
        mUIQueryService = getUIQueryService(context);
    }

    /**
     * Reads the ServletContext from the action context map under the xwork dispatcher key. A null
     * action context or a stored value of another type is caught, logged and yields null.
     */
    public static TopologyServiceInterface getTopologyService(final ActionContext actionContext) {

        TopologyServiceInterface result = null;

        try {
            ServletContext servletContext = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
            result = getTopologyService(servletContext);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * The cast sits inside the try, so a bean of the wrong type is logged and gives null. A
     * missing bean does the same, and so does an absent root context, which surfaces as a
     * NullPointerException on getBean.
     */
    public static TopologyServiceInterface getTopologyService(final ServletContext servletContext) {

        TopologyServiceInterface result = null;

        try {
            WebApplicationContext webContext =
                WebApplicationContextUtils.getWebApplicationContext(servletContext);
            Object bean =
                webContext.getBean("topologyService2");
            result = (TopologyServiceInterface) bean;
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Mirrors the ActionContext topology getter, delegating to the ServletContext overload for the
     * UI query bean.
     */
    public static UIQueryServiceMBean getUIQueryService(final ActionContext actionContext) {

        UIQueryServiceMBean result = null;

        try {
            ServletContext servletContext = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
            result = getUIQueryService(servletContext);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Same lookup and failure handling as the topology getter, with its own bean name and cast.
     */
    public static UIQueryServiceMBean getUIQueryService(final ServletContext servletContext) {

        UIQueryServiceMBean result = null;

        try {
            WebApplicationContext webContext =
                WebApplicationContextUtils.getWebApplicationContext(servletContext);
            Object bean =
                webContext.getBean("uiqueryService");
            result = (UIQueryServiceMBean) bean;
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Mirrors the other ActionContext getters; no instance field caches this service.
     */
    public static RegistryServiceInterface getRegistryService(final ActionContext actionContext) {

        RegistryServiceInterface result = null;

        try {
            ServletContext servletContext = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
            result = getRegistryService(servletContext);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Same lookup and failure handling as the other ServletContext getters.
     */
    public static RegistryServiceInterface getRegistryService(final ServletContext servletContext) {

        RegistryServiceInterface result = null;

        try {
            WebApplicationContext webContext =
                WebApplicationContextUtils.getWebApplicationContext(servletContext);
            Object bean =
                webContext.getBean("registryService");
            result = (RegistryServiceInterface) bean;
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }
}
