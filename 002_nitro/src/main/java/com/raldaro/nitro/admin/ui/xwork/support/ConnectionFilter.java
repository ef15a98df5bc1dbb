package com.raldaro.nitro.admin.ui.xwork.support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This filter stores the request URI (LATEST_REQUEST) in the HTTP session before the request
 * is passed on, unless the URI contains "jssupport".
 * <p>
 * In addition, the IP address (CLIENT_IP) of the connecting client is also stored in the session
 * </p>
 */
public class ConnectionFilter implements Filter {
    public void init( FilterConfig filterConfig ) throws ServletException {
    }

    public void doFilter( ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain ) throws IOException, ServletException {
        HttpServletRequest hres = (HttpServletRequest) servletRequest;
        String reqURI = hres.getRequestURI();
        // Requests whose URI contains "jssupport" pass through without touching the session.
        if ( reqURI.indexOf("jssupport") == -1 ) {
            // getSession() creates a session if none exists, so every other request leaves a
            // session behind.
            hres.getSession().setAttribute("LATEST_REQUEST", hres.getRequestURI());
            hres.getSession().setAttribute("CLIENT_IP", hres.getRemoteAddr());
        }
        chain.doFilter(servletRequest, servletResponse);
    }

    public void destroy() {
    }
}
