/*
 * Lets requests through only on the primary high-availability server; on any other server it
 * redirects HTTP and HTTPS requests to the primary host at that scheme's configured port. init
 * must run before doFilter, because it fetches from the Spring web context the membership service
 * that doFilter queries on every request.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HAFilter implements Filter {
    private IHAMembershipService haMembershipService;

    @Override
    public void destroy() {
        // do nothing
    }

    @Override
    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain chain) throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;

        // The primary role is asked on every request rather than cached at init.
        if (!haMembershipService.getIsPrimaryServer()) {
            String scheme = servletRequest.getScheme();
            String primaryHost = haMembershipService.getPrimaryServerHostName();
            if ("http".equalsIgnoreCase(scheme)) {
                String port = haMembershipService.getPrimaryServerSystemConfig("server.http.port");
                resp.sendRedirect("http://" + primaryHost + ":" + port);
            }
            else if("https".equalsIgnoreCase(scheme)) {
                String port = haMembershipService.getPrimaryServerSystemConfig("server.https.port");
                resp.sendRedirect("https://" + primaryHost + ":" + port);
            }
        }
        else {
            // The session flag is set only when the request carries a fromWCF parameter and the
            // session does not yet have it. The no-argument getSession creates a session if none
            // exists, so such a request always ends up with one.
            if (req.getParameter("fromWCF")!= null && req.getSession().getAttribute("fromWCF") == null){
                req.getSession().setAttribute("fromWCF", "true");
            }
            chain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        // The bean name must match the Spring configuration; if it is missing, getBean throws and
        // the filter fails to initialize.
        haMembershipService = (IHAMembershipService) applicationContext.getBean("haMembershipService");
    }

}
