/*
 * Stands in for a portal, the host program that a JSR 168 portlet application is deployed in.
 * It serves one portlet application folder (WEB-INF/portlet.xml, its classes on the class path) in
 * the Apache Pluto 1.1 portlet container inside Jetty: the application at /portlets, each portlet
 * behind Pluto's PortletServlet, and one window of each portlet at /portal/<portlet name>. The
 * window's mode and state and the render parameters travel in the URL; preferences are kept in
 * memory by Pluto.
 */
package portal;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.pluto.PortletContainer;
import org.apache.pluto.PortletContainerFactory;
import org.apache.pluto.PortletWindow;
import org.apache.pluto.PortletWindowID;
import org.apache.pluto.RequiredContainerServices;
import org.apache.pluto.core.PortletServlet;
import org.apache.pluto.descriptors.portlet.PortletDD;
import org.apache.pluto.descriptors.services.castor.PortletAppDescriptorServiceImpl;
import org.apache.pluto.spi.PortalCallbackService;
import org.apache.pluto.spi.PortletURLProvider;
import org.apache.pluto.spi.ResourceURLProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Portal
{
    static final String APP_PATH = "/portlets";

    static final String PORTAL_PATH = "/portal";

    /** Usage: Portal <portlet application folder> [port] */
    public static void main(String[] args) throws Exception
    {
        Server server = start(new File(args[0]), (args.length > 1) ? Integer.parseInt(args[1]) : 8088);
        System.out.println("Portal at http://localhost:" + server.getConnectors()[0].getLocalPort() + PORTAL_PATH + "/<portlet name>");
        server.join();
    }

    /** Deploys the portlet application and starts the portal; port 0 takes a free port. */
    public static Server start(File appDir, int port) throws Exception
    {
        Server server = new Server(port);
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        server.setHandler(contexts);

        ServletContextHandler app = new ServletContextHandler(contexts, APP_PATH, ServletContextHandler.SESSIONS);
        app.setResourceBase(appDir.getPath());
        InputStream in = new FileInputStream(new File(appDir, "WEB-INF/portlet.xml"));
        try
        {
            for (Iterator it = new PortletAppDescriptorServiceImpl().read(in).getPortlets().iterator(); it.hasNext();)
            {
                String name = ((PortletDD)it.next()).getPortletName();
                ServletHolder holder = new ServletHolder(PortletServlet.class);
                holder.setInitParameter("portlet-name", name);
                holder.setInitOrder(1);
                app.addServlet(holder, "/PlutoInvoker/" + name);
            }
        }
        finally
        {
            in.close();
        }

        ServletContextHandler portal = new ServletContextHandler(contexts, PORTAL_PATH, ServletContextHandler.SESSIONS);
        portal.addServlet(new ServletHolder(new PortalServlet()), "/*");
        server.start();
        return server;
    }

    /** The portal page: renders the window named by the path, or runs its action. */
    static class PortalServlet extends HttpServlet implements RequiredContainerServices, PortalCallbackService, PortalContext
    {
        private PortletContainer mContainer;

        public void init() throws ServletException
        {
            try
            {
                mContainer = PortletContainerFactory.getInstance().createContainer("portal", this);
                mContainer.init(getServletContext());
            }
            catch (Exception e)
            {
                throw new ServletException(e);
            }
        }

        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
        {
            Window window = new Window(request);
            try
            {
                if (request.getParameter("portal.action") != null)
                {
                    mContainer.doAction(window, request, response);
                    return;
                }
                CharArrayWriter body = new CharArrayWriter();
                final PrintWriter bodyWriter = new PrintWriter(body);
                mContainer.doRender(window, request, new HttpServletResponseWrapper(response)
                {
                    public PrintWriter getWriter()
                    {
                        return bodyWriter;
                    }
                });
                bodyWriter.flush();
                String title = (String)request.getAttribute("portal.title");
                response.setContentType("text/html; charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print("<html><head><title>" + title + "</title></head><body>\n<h2>" + title + "</h2>\n");
                out.print(body.toString());
                out.print("</body></html>\n");
            }
            catch (IOException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new ServletException(e);
            }
        }

        // RequiredContainerServices

        public PortalContext getPortalContext()
        {
            return this;
        }

        public PortalCallbackService getPortalCallbackService()
        {
            return this;
        }

        // PortalCallbackService

        public void setTitle(HttpServletRequest request, PortletWindow window, String title)
        {
            request.setAttribute("portal.title", title);
        }

        public PortletURLProvider getPortletURLProvider(HttpServletRequest request, PortletWindow window)
        {
            return new Url(request.getContextPath() + "/" + window.getPortletName(), window);
        }

        public ResourceURLProvider getResourceURLProvider(HttpServletRequest request, PortletWindow window)
        {
            return new ResourceURLProvider()
            {
                private String mUrl;

                public void setAbsoluteURL(String url)
                {
                    mUrl = url;
                }

                public void setFullPath(String path)
                {
                    mUrl = path;
                }

                public String toString()
                {
                    return mUrl;
                }
            };
        }

        public Map getRequestProperties(HttpServletRequest request, PortletWindow window)
        {
            return Collections.EMPTY_MAP;
        }

        /** The page has no head of its own to put portlet properties in: they are dropped. */
        public void setResponseProperty(HttpServletRequest request, PortletWindow window, String name, String value)
        {
        }

        public void addResponseProperty(HttpServletRequest request, PortletWindow window, String name, String value)
        {
        }

        // PortalContext

        public String getProperty(String name)
        {
            return null;
        }

        public Enumeration getPropertyNames()
        {
            return Collections.enumeration(Collections.EMPTY_LIST);
        }

        public Enumeration getSupportedPortletModes()
        {
            return Collections.enumeration(Arrays.asList(new PortletMode[] {PortletMode.VIEW, PortletMode.EDIT, PortletMode.HELP}));
        }

        public Enumeration getSupportedWindowStates()
        {
            return Collections.enumeration(Arrays.asList(new WindowState[] {WindowState.NORMAL, WindowState.MAXIMIZED, WindowState.MINIMIZED}));
        }

        public String getPortalInfo()
        {
            return "portal stand-in/1.0";
        }
    }

    /** The window of the portlet named by the path, in the mode and state that the URL gives. */
    static class Window implements PortletWindow, PortletWindowID
    {
        private final String mName;

        private final PortletMode mMode;

        private final WindowState mState;

        Window(HttpServletRequest request)
        {
            String path = request.getPathInfo();
            mName = (path == null) ? "" : path.substring(1);
            String mode = request.getParameter("portal.mode");
            String state = request.getParameter("portal.state");
            mMode = (mode == null) ? PortletMode.VIEW : new PortletMode(mode);
            mState = (state == null) ? WindowState.NORMAL : new WindowState(state);
        }

        public PortletWindowID getId()
        {
            return this;
        }

        public String getStringId()
        {
            return mName;
        }

        public String getContextPath()
        {
            return APP_PATH;
        }

        public String getPortletName()
        {
            return mName;
        }

        public WindowState getWindowState()
        {
            return mState;
        }

        public PortletMode getPortletMode()
        {
            return mMode;
        }
    }

    /** A URL to a window: its mode, state, whether it is an action, and its parameters. */
    static class Url implements PortletURLProvider
    {
        private final String mPath;

        private PortletMode mMode;

        private WindowState mState;

        private boolean mAction;

        private final Map mParameters = new LinkedHashMap();

        Url(String path, PortletWindow window)
        {
            mPath = path;
            mMode = window.getPortletMode();
            mState = window.getWindowState();
        }

        public void setPortletMode(PortletMode mode)
        {
            mMode = mode;
        }

        public void setWindowState(WindowState state)
        {
            mState = state;
        }

        public void setAction(boolean action)
        {
            mAction = action;
        }

        public void setSecure()
        {
        }

        public boolean isSecureSupported()
        {
            return false;
        }

        public void clearParameters()
        {
            mParameters.clear();
        }

        public void setParameters(Map parameters)
        {
            mParameters.putAll(parameters);
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer(mPath).append("?portal.mode=").append(mMode).append("&portal.state=").append(mState);
            if (mAction)
            {
                sb.append("&portal.action=true");
            }
            for (Iterator it = mParameters.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                String[] values = (String[])entry.getValue();
                for (int i = 0; i < values.length; i++)
                {
                    sb.append('&').append(encode((String)entry.getKey())).append('=').append(encode(values[i]));
                }
            }
            return sb.toString();
        }

        private static String encode(String text)
        {
            try
            {
                return URLEncoder.encode(text, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
