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
 * The console's schedule, threshold, retention, user and model screens, each opened through the
 * form login, the console's filters and Struts as a browser does, on a server started in this JVM.
 */
public class ConsoleConfigurationScreensTest {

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

    /** The body of the page a request leads to (following redirects), in the current session. */
    private static String request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sConsole + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
        }
        String page = body.toString("UTF-8");
        assertEquals(path + ": " + page, 200, status);
        return page;
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** A new browser session, signed in as the built-in administrator. */
    private static void signIn() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        request("/navigation/home.action", null);
        request("/j_security_check", "j_username=foglight&j_password=nitro4admin");
    }

    private static void assertContains(String page, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in: " + page, page.contains(text));
        }
    }

    @Test
    public void eachScreenOpensWithWhatTheServicesHold() throws Exception {
        signIn();
        assertContains(request("/schedule/listScheduleGrid.action", null), "<table id=\"schedules\"",
                "dwr/interface/ScheduleGridServer.js", "licensed for performance calendars");
        assertContains(request("/threshold/listThresholdGrid.action", null), "<table id=\"thresholds\"",
                "dwr/interface/ThresholdGridServer.js");
        assertContains(request("/retention/listRetentionPolicy.action", null), "TopologyObject</td>",
                "<td>1 week(s)</td><td>1 hour(s)</td>");
        assertContains(request("/user/security.action", null), "<tr id=\"user-foglight\"><td>foglight</td><td>Built in</td>",
                "<tr id=\"group-Administrators\">", "<tr id=\"role-Administrator\">");
        assertContains(request("/user/securityPassword.action", null), "Shortest password");
        assertContains(request("/user/securityDirectory.action", null), "NitroSecurityDomain");
        assertContains(request("/user/securityObject.action", null), "<table id=\"objects\"");
        assertContains(request("/model/viewTopology.action", null), "<span class=\"note\">(Root)</span>",
                "queryClass=Host\">Host</a>");
        assertContains(request("/model/editModels.action", null), "<ul id=\"models\"");
    }

    @Test
    public void aScriptRunsFromTheScriptPage() throws Exception {
        signIn();
        assertContains(request("/model/script!run.action", "script=" + encode("'answer: ' + 6 * 7")),
                "<div id=\"result\" class=\"result\">answer: 42</div>");
        assertContains(request("/model/script!listInstances.action", "queryClass=AlarmSeverity"),
                "<td>AlarmSeverity</td><td>Critical</td>");
    }

    @Test
    public void aThresholdIsCreatedWithTheLevelsOfItsEnumeration() throws Exception {
        signIn();
        assertContains(request("/threshold/createThreshold.action", null), "Host: alarmAggregateWarningCountHistory");
        request("/threshold/createThreshold!goPage2.action",
                "dialog.topologyType=Host&dialog.metric=alarmAggregateWarningCountHistory");
        String bounds = request("/threshold/createThreshold!goPage3.action", "dialog.thresholdLevel=AlarmSeverity");
        assertContains(bounds, ">Normal</option>", ">Warning</option>", ">Fatal</option>");
        request("/threshold/createThreshold!addBound.action", "boundType=Constant&state=2&constValue=5");
        String created = request("/threshold/createThreshold!addThreshold.action", "");
        assertContains(created, "The threshold was created", "<td>Warning</td><td>5.0</td>");
        String id = created.replaceAll("(?s).*editThreshold.action\\?id=([^\"]+)\".*", "$1");
        assertContains(request("/threshold/editThreshold.action?id=" + id, null), "alarmAggregateWarningCountHistory</option>",
                "<td>Warning</td>");
    }

    @Test
    public void changesThatNeedALicenceAreRefused() throws Exception {
        signIn();
        assertContains(request("/schedule/createSchedule.action", null), "no licence for performance calendars");
        request("/retention/listRetentionPolicy.action", null);
        assertContains(request("/retention/addRetentionPolicy!addRetentionPolicy.action",
                "dialog.addRetentionState.topologyType=Host&dialog.addRetentionState.property="), "no licence for data archiving");
    }
}
