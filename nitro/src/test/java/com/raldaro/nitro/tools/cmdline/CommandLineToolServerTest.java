package com.raldaro.nitro.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.scripting.PersistableScript;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;
import org.jibx.runtime.BindingDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs CommandLineTool over HTTP against the server started in this JVM, as a remote client
 * (-srv 127.0.0.1), so that input files are uploaded and output files downloaded.
 */
public class CommandLineToolServerTest {

    private static Path sDir;
    private static MBeanServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandAloneServerTest.startServer();
        sDir = Files.createTempDirectory("cmdline");
        // No ~/fglcmd.properties defaults may leak into the test.
        System.setProperty("user.home", sDir.toString());
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    private static String run(int expectedStatus, String password, String... command) throws Exception {
        return runAs("foglight", expectedStatus, password, command);
    }

    private static String runAs(String user, int expectedStatus, String password, String... command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] args = new String[8 + command.length];
        String[] connection = { "-srv", "127.0.0.1", "-port", System.getProperty("foglight.http.port"),
                "-usr", user, "-pwd", password };
        System.arraycopy(connection, 0, args, 0, connection.length);
        System.arraycopy(command, 0, args, connection.length, command.length);
        int status = new CommandLineTool(new PrintStream(out, true)).invoke(args);
        assertEquals(out.toString(), expectedStatus, status);
        return out.toString();
    }

    @Test
    public void scriptIsUploadedAndSupportBundleDownloaded() throws Exception {
        Path script = sDir.resolve("sum.groovy");
        Files.write(script, "return \"sum is \" + (2 + 3)".getBytes(StandardCharsets.UTF_8));
        assertTrue(run(0, "nitro4admin", "-cmd", "script:run", "-f", script.toString()).contains("sum is 5"));

        Path bundle = sDir.resolve("bundle.zip");
        run(0, "nitro4admin", "-cmd", "support:createbundle", "-f", bundle.toString());
        try (ZipFile zip = new ZipFile(bundle.toFile())) {
            ZipEntry settings = null;
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.getName().endsWith("/config/server.config")) {
                    settings = e;
                }
            }
            assertNotNull("the bundle holds the server settings", settings);
        }
    }

    @Test
    public void userIsCreatedAndDeleted() throws Exception {
        run(0, "nitro4admin", "-cmd", "security:createuser", "-username", "carol", "-password", "Xq7!zLp9#w");
        assertTrue(run(0, "nitro4admin", "-cmd", "security:list", "-u", "true").contains("Name: carol,"));
        run(0, "nitro4admin", "-cmd", "security:deleteuser", "-username", "carol");
        assertFalse(run(0, "nitro4admin", "-cmd", "security:list", "-u", "true").contains("Name: carol,"));
    }

    @Test
    public void anOperatorIsRefusedUserAdministration() throws Exception {
        run(0, "nitro4admin", "-cmd", "security:createuser", "-username", "oscar", "-password", "Xq7!zLp9#w");
        run(0, "nitro4admin", "-cmd", "security:assigngroup", "-username", "oscar", "-groupname", "Operators");
        // the administrator lets operators use the client; managing users stays refused to them
        Path grant = sDir.resolve("grant.groovy");
        Files.write(grant, ("com.raldaro.nitro.service.security.util.SecUtils.getSecSvcMBean()"
            + ".setResAceByNames('Remote Command Line Access', 'Operator', 127, true, 'client')").getBytes(StandardCharsets.UTF_8));
        run(0, "nitro4admin", "-cmd", "script:run", "-f", grant.toString());
        String refused = runAs("oscar", -3, "Xq7!zLp9#w", "-cmd", "security:createuser", "-username", "eve", "-password", "Xq7!zLp9#w");
        assertTrue(refused, refused.contains("You have no permission to manage users"));
        assertFalse(run(0, "nitro4admin", "-cmd", "security:list", "-u", "true").contains("Name: eve,"));
    }

    @Test
    public void downloadServesOnlyCommandOutputsAndDeletesThem() throws Exception {
        File output = File.createTempFile("cmdline_", ".to_download");
        assertEquals(200, download(output.getPath()));
        assertFalse(output.exists());
        assertEquals(404, download(output.getPath()));
        assertEquals(404, download(System.getProperty("foglight.server.config")));
    }

    private static int download(String file) throws Exception {
        return ((HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("foglight.http.port")
            + "/foglight-sl/download?filename=" + URLEncoder.encode(file, "UTF-8")).openConnection()).getResponseCode();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertTrue(run(-3, "wrong", "-cmd", "cartridge:list").contains("Authentication failed"));
    }

    @Test
    public void namedScriptBecomesACommand() throws Exception {
        String xml = "<persistable-script name='greet'><signature language='GROOVY-1.5.4'>"
            + "<arg name='who' type='java.lang.String'><description>whom</description></arg>"
            + "<arg name='times' type='java.lang.Integer' optional='true'><description>how often</description></arg>"
            + "</signature><documentation><description>Greets</description></documentation>"
            + "<annotation name='cmdlet'><attribute name='name'><value>demo:greet</value></attribute></annotation>"
            + "<annotation name='access'><attribute name='requiredRoles'><value>Administrator</value></attribute></annotation>"
            + "<body>return (\"Hello \" + args[1] + \"! \") * args[2]</body></persistable-script>";
        Object script = BindingDirectory.getFactory(PersistableScript.class).createUnmarshallingContext()
            .unmarshalDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        sServer.invoke(new ObjectName("nitro:service=ScriptingService"), "importObject",
            new Object[] { script, "foglight" }, new String[] { Object.class.getName(), String.class.getName() });
        for (int i = 0; i < 50 && !run(0, "nitro4admin", "-cmd", "commands").contains("greet\tGreets"); i++) {
            Thread.sleep(100);
        }
        assertTrue(run(0, "nitro4admin", "-cmd", "demo:greet", "-who", "Ann", "-times", "2").contains("Hello Ann! Hello Ann!"));
    }

    @Test
    public void namedScriptAcceptsAnyOfSeveralListedRoles() throws Exception {
        String xml = "<persistable-script name='hello'><signature language='GROOVY-1.5.4'></signature>"
            + "<documentation><description>Says hello</description></documentation>"
            + "<annotation name='cmdlet'><attribute name='name'><value>demo:hello</value></attribute></annotation>"
            + "<annotation name='access'><attribute name='requiredRoles'><value>Auditors, Administrator</value></attribute></annotation>"
            + "<body>return 'hello there'</body></persistable-script>";
        Object script = BindingDirectory.getFactory(PersistableScript.class).createUnmarshallingContext()
            .unmarshalDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        sServer.invoke(new ObjectName("nitro:service=ScriptingService"), "importObject",
            new Object[] { script, "foglight" }, new String[] { Object.class.getName(), String.class.getName() });
        for (int i = 0; i < 50 && !run(0, "nitro4admin", "-cmd", "commands").contains("hello\tSays hello"); i++) {
            Thread.sleep(100);
        }
        assertTrue(run(0, "nitro4admin", "-cmd", "demo:hello").contains("hello there"));
    }

    @Test
    public void ftrScriptIsStoredAndReadBack() throws Exception {
        soap("<f:scriptToAdd><f:scriptName>login.ftr</f:scriptName><f:scriptText>open page</f:scriptText></f:scriptToAdd>");
        String answer = "";
        for (int i = 0; i < 50 && !answer.contains(">open page</"); i++) {
            Thread.sleep(100);
            answer = soap("<f:scriptNameToGet>login.ftr</f:scriptNameToGet>");
        }
        assertTrue(answer, answer.contains(">open page</"));
    }

    /** Posts a SOAP request with the given body to ws-ftr and returns the answer (or the fault). */
    private static String soap(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + System.getProperty("foglight.ws.port") + "/ws-ftr").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:f='http://raldaro.com/catalyst/ftr_script_management_service'>"
                + "<s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : IOUtils.toString(in, "UTF-8");
        }
    }

    @Test
    public void groovyScriptReadsTheMBeanServers() throws Exception {
        Path script = sDir.resolve("jmx.groovy");
        Files.write(script, ("def s = javax.management.MBeanServerFactory.findMBeanServer(null).find { it.getDefaultDomain() == 'jboss' }\n"
            + "return 'services ' + s.queryNames(new javax.management.ObjectName('nitro:*'), null).size()"
            + " + ' heap ' + java.lang.management.ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed()").getBytes(StandardCharsets.UTF_8));
        assertTrue(run(0, "nitro4admin", "-cmd", "script:run", "-f", script.toString()).matches("(?s)services \\d+ heap \\d+.*"));
    }

    @Test
    public void dataCollectionManagerRunsAndStoresItsSettings() throws Exception {
        ObjectName dcm = new ObjectName("nitro:service=DataCollectionManager");
        assertEquals("Started", sServer.getAttribute(dcm, "StateString"));
        // each change is stored through the session factory that the Hibernate service names
        sServer.setAttribute(dcm, new Attribute("GlobalBlackoutSchedule", "nightly"));
        assertEquals("nightly", sServer.getAttribute(dcm, "GlobalBlackoutSchedule"));
        sServer.setAttribute(dcm, new Attribute("GlobalBlackoutSchedule", null));
    }
}
