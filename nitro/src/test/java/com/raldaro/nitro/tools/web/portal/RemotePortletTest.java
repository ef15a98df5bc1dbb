package com.raldaro.nitro.tools.web.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Test;

import portal.Portal;

/**
 * The remote portlet, deployed from its portlet.xml in the Pluto portlet container: with no host
 * it renders its EDIT form, names a missing operation, refuses an empty host, saves valid
 * preferences and then renders its VIEW, an iframe to the configured console view.
 */
public class RemotePortletTest
{
    private Server mServer;

    @After
    public void stop() throws Exception
    {
        mServer.stop();
    }

    @Test
    public void editThenView() throws Exception
    {
        mServer = Portal.start(new File("../007_tools/src/main/webapp"), 0);
        String base = "http://localhost:" + mServer.getConnectors()[0].getLocalPort();

        String edit = call(base + "/portal/RemotePortlet", null);
        assertTrue(edit, edit.contains("<title>Remote console view</title>"));
        assertTrue(edit, edit.contains("Host<span"));
        assertFalse(edit, edit.contains("???"));
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(edit);
        assertTrue(edit, action.find());
        String actionUrl = base + action.group(1);

        // The error of one user's action is not shown on the page of another user.
        HttpURLConnection other = (HttpURLConnection)new URL(actionUrl).openConnection();
        other.setInstanceFollowRedirects(false);
        other.setDoOutput(true);
        other.getOutputStream().write("host=console.example.com".getBytes("UTF-8"));
        other.getOutputStream().close();
        other.getResponseCode();
        String otherEdit = call(base + "/portal/RemotePortlet", null);
        assertFalse(otherEdit, otherEdit.contains("<li>"));

        String noOp = call(actionUrl, "host=console.example.com");
        assertTrue(noOp, noOp.contains("<li>No operation was given.</li>"));

        String refused = call(actionUrl, "op=save&host=&port=8080&viewId=alarms&height=500");
        assertTrue(refused, refused.contains("<li>Enter a host.</li>"));

        String view = call(actionUrl, "op=save&host=console.example.com&port=8080&viewId=alarms&height=500");
        assertTrue(view, view.contains("<iframe style=\"border-width: 0px; display: block;\" "
            + "src=\"http://console.example.com:8080/console/remote/remote/console:views.alarms\" "
            + "width=\"100%\" height=\"500\"px>Your browser does not show inline frames.</iframe>"));
        assertEquals(view, call(base + "/portal/RemotePortlet", null));
    }

    /** GETs a page, or POSTs a form and follows the portal's redirect to the page. */
    private static String call(String url, String form) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
        if (form != null)
        {
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, con.getResponseCode());
        InputStream in = con.getInputStream();
        try
        {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        finally
        {
            in.close();
        }
    }
}
