package com.raldaro.nitro.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Uses the admin console of the server started in this JVM as a browser does: its requests go
 * through the container's form login, the console's filters and Struts to the views.
 */
public class ConsoleServerTest {

    private static String sConsole;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sConsole = "http://127.0.0.1:" + System.getProperty("foglight.http.port") + "/console";
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    /** The response to a request (following redirects) in a new browser session. */
    private static class Page {
        int mStatus;
        String mUrl;
        String mBody;
    }

    private static Page request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sConsole + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Page page = new Page();
        page.mStatus = c.getResponseCode();
        page.mUrl = c.getURL().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = page.mStatus < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
        }
        page.mBody = body.toString("UTF-8");
        return page;
    }

    /** Opens the console in a new session and signs in; returns the page the sign-in leads to. */
    private static Page signIn(String user, String password) throws Exception {
        CookieHandler.setDefault(new CookieManager());
        Page login = request("/navigation/home.action", null);
        assertTrue(login.mUrl, login.mUrl.contains("/console/login.html"));
        return request("/j_security_check", "j_username=" + user + "&j_password=" + URLEncoder.encode(password, "UTF-8"));
    }

    @Test
    public void homePageAfterLogin() throws Exception {
        Page home = signIn("foglight", "nitro4admin");
        assertEquals(200, home.mStatus);
        assertTrue(home.mUrl, home.mUrl.endsWith("/console/navigation/home.action"));
        assertTrue(home.mBody, home.mBody.contains("<td id=\"users\">1</td>"));
        assertTrue(home.mBody, home.mBody.contains("No licence is installed on this server."));

        Page menu = request("/navigation/menu.action", null);
        assertTrue(menu.mBody, menu.mBody.contains("<b id=\"userName\">foglight</b>"));
        assertTrue(menu.mBody, menu.mBody.contains("href=\"/console/user/security.action\""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Page refused = signIn("foglight", "not-the-password");
        assertTrue(refused.mUrl, refused.mUrl.endsWith("/console/loginError.html"));
        Page again = request("/navigation/home.action", null);
        assertTrue(again.mUrl, again.mUrl.contains("/console/login.html"));
    }

    @Test
    public void unknownActionShowsTheErrorPage() throws Exception {
        signIn("foglight", "nitro4admin");
        Page error = request("/navigation/noSuchAction.action", null);
        assertEquals(404, error.mStatus);
        assertTrue(error.mBody, error.mBody.contains("The page you asked for does not exist."));
        assertTrue(error.mBody, error.mBody.contains("/console/navigation/noSuchAction.action"));
    }
}
