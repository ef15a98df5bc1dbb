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
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The rule, derivation and registry screens of the admin console of the server started in this
 * JVM, requested as a browser does: through the container's form login, the console's filters
 * and Struts to the views.
 */
public class ConsoleRuleRegistryScreensTest {

    private static String sConsole;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sConsole = "http://127.0.0.1:" + System.getProperty("foglight.http.port") + "/console";
        CookieHandler.setDefault(new CookieManager());
        request("/navigation/home.action", null);
        request("/j_security_check", "j_username=foglight&j_password=nitro4admin");
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    /** The page a request leads to (following redirects), in the signed-in session. */
    private static String request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sConsole + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
        }
        return body.toString("UTF-8");
    }

    @Test
    public void registryVariableIsCreatedAndOpenedByItsId() throws Exception {
        assertTrue(request("/registry/listRegistryVariableGrid.action", null).contains("RegistryGridServer.getRowsJSON"));
        assertTrue(request("/registry/createRegistryVariable.action", null).contains("name=\"dialog.valueType\""));
        String edit = request("/registry/createRegistryVariable!createVariable.action",
                "dialog.name=testTimeout&dialog.valueType=java.lang.Integer&dialog.comment=seconds");
        assertTrue(edit, edit.contains("Registry Variable testTimeout"));
        // the grid's rows are keyed by the id of the service-layer bean
        edit = request("/registry/editRegistryVariable.action?id=Reg_testTimeout", null);
        assertTrue(edit, edit.contains("<td id=\"comment\">seconds</td>"));
        request("/registry/createRegistryVariable.action", null);
        String again = request("/registry/createRegistryVariable!createVariable.action",
                "dialog.name=testTimeout&dialog.valueType=java.lang.Integer");
        assertTrue(again, again.contains("A registry variable of this name exists already."));
    }

    @Test
    public void ruleScreensOpen() throws Exception {
        assertTrue(request("/rule/listRule.action", null).contains("RuleGridServer.getRowsJSON"));
        String create = request("/rule/createCompleteRule.action", null);
        assertTrue(create.contains("name=\"dialog.rule.domainQuery\""));
        // a time-driven rule needs its firing interval, which the wizard reads from these fields
        assertTrue(create.contains("name=\"dialog.rule.firingInterval.minute\""));
    }

    @Test
    public void derivationScreensOpen() throws Exception {
        assertTrue(request("/derivation/listDerivation.action", null).contains("DerivationGridServer.getRowsJSON"));
        assertTrue(request("/derivation/createDerivation.action", null).contains("name=\"dialog.derivation.newPropertyName\""));
    }
}
