package com.raldaro.nitro.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.admin.ui.data.user.SecurityUpdater;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl.DisableCartridgeTask;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl.EnableCartridgeTask;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl.InstallCartridgeTask;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl.UninstallCartridgeTask;
import com.raldaro.nitro.service.cartridge.CartridgeServiceTest;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The screens of the agents, cartridges, licences and support in the admin console of the server
 * started in this JVM, used through the container's form login, the console's filters and Struts
 * as a browser uses them; and the cartridge tasks on the task manager queues the cartridge screen
 * runs them on.
 */
public class ConsoleScreensTest {

    private static String sConsole;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sConsole = "http://127.0.0.1:" + System.getProperty("foglight.http.port") + "/console";
        CookieHandler.setDefault(new CookieManager());
        request("/navigation/home.action", null, null);
        request("/j_security_check", "application/x-www-form-urlencoded", "j_username=foglight&j_password=nitro4admin".getBytes("UTF-8"));
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    /** The body of the answer to a request of the signed-in session (redirects followed). */
    private static String request(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sConsole + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0;) {
                answer.write(b);
            }
        }
        return answer.toString("UTF-8");
    }

    /** A multipart form post: fields name, value, ..., and one file field. */
    private static String upload(String path, String fileField, String fileName, String fileContent, String... fields) throws Exception {
        String boundary = "----console-test";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
            .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n")
            .append(fileContent).append("\r\n--").append(boundary).append("--\r\n");
        return request(path, "multipart/form-data; boundary=" + boundary, body.toString().getBytes("UTF-8"));
    }

    @Test
    public void anEmptyScriptIsRefusedByTheScriptAgentBuilder() throws Exception {
        String page = upload("/agent/buildScriptableAgent!build.action", "script", "empty.sh", "", "cartName", "EmptyScript");
        assertTrue(page, page.contains("<p id=\"errorString\" class=\"alert\">The script file empty.sh is empty or was not uploaded.</p>"));
    }

    @Test
    public void cartridgesAreNotEnabledWithoutTheCartridgeInstallationLicence() throws Exception {
        request("/cartridge/listCartridgeGrid.action", null, null);
        String page = request("/cartridge/listCartridgeGrid!enableCartridges.action", "application/x-www-form-urlencoded",
            "dialog.selectedItems=TestCar-1.0.0".getBytes("UTF-8"));
        assertTrue(page, page.contains("Refused: cartridge installation is not licensed on this server."));
    }

    @Test
    public void aLicenceFileIsRefused() throws Exception {
        request("/license/installLicenseGrid.action", null, null);
        String page = upload("/license/installLicenseGrid!install.action", "licenseFile", "server.license", "not a licence",
            "dialog.selectUpload", "true");
        assertTrue(page, page.contains("The licence was not installed:"));
        assertTrue(page, page.contains("License signature cannot be verified. License is rejected.</li>"));
    }

    @Test
    public void aSupportBundleIsCreatedListedAndDownloaded() throws Exception {
        String page = request("/support/createSupportBundle.action", "application/x-www-form-urlencoded",
            "bundleDescription=from+the+console+test".getBytes("UTF-8"));
        assertTrue(page, page.contains("<p id=\"created\" class=\"note\">The support bundle support_bundle_"));

        String bundles = request("/support/supportBundle.action?asJson=true", null, null);
        Matcher archive = Pattern.compile("\"description\": \"from the console test\".*?\"archiveFilename\": \"([^\"]+)\"", Pattern.DOTALL)
            .matcher(bundles);
        assertTrue(bundles, archive.find());

        HttpURLConnection download = (HttpURLConnection) new URL(sConsole + "/support/downloadSupportBundle.action?archiveFilename="
            + SecurityUpdater.safeName(archive.group(1))).openConnection();
        assertEquals("application/zip", download.getContentType());
        try (ZipInputStream zip = new ZipInputStream(download.getInputStream())) {
            assertTrue(zip.getNextEntry().getName().startsWith("support_bundle_"));
        }
    }

    /** Runs the task on the named queue of the console as the cartridge screen does, to its end. */
    private static <T extends RunnableTaskController & Runnable> TaskStatus runOnQueue(String queue, T task) throws Exception {
        TaskManagerService tasks = ServiceLocatorFactory.getLocator().getTaskmanagerService();
        RunnableTask runnable = tasks.createRunnableTask(task);
        runnable.setController(task);
        TaskStatus status = tasks.getNamedQueue(queue).submit(runnable);
        for (int i = 0; i < 600 && (status.getStatusCode() == TaskStatus.StatusCode.WAITING
            || status.getStatusCode() == TaskStatus.StatusCode.RUNNING); i++) {
            Thread.sleep(100);
        }
        return status;
    }

    @Test
    public void cartridgeTasksInstallEnableDisableAndUninstallOnTheQueues() throws Exception {
        CartridgeServiceSL cartridges = ServiceLocatorFactory.getLocator().getCartridgeService();
        File car = CartridgeServiceTest.buildCar("QueuedCar", true);
        InstallCartridgeTask install = new InstallCartridgeTask(car, car.getPath(),
            ResourceBundle.getBundle(CartridgeActionConstants.CARTRIDGE_MESSAGE_BUNDLE), cartridges, Locale.ENGLISH, false);
        runOnQueue(CartridgeActionConstants.CARTRIDGE_INSTALLATION_TASKNAME, install);
        assertEquals(InstallCartridgeTask.InstallStatus_Completed, install.getStatusCode());
        assertEquals(CartridgeStatus.DEACTIVATED, cartridges.getCartridge("QueuedCar-1.0.0").getCartridgeStatus());

        List<String> ids = Collections.singletonList("QueuedCar-1.0.0");
        TaskStatus enabled = runOnQueue(CartridgeActionConstants.ENABLE_CARTRIDGE_TASKNAME, new EnableCartridgeTask(ids, cartridges));
        assertEquals(ids, enabled.getTask().getResult());
        assertEquals(CartridgeStatus.ACTIVATED, cartridges.getCartridge("QueuedCar-1.0.0").getCartridgeStatus());

        TaskStatus disabled = runOnQueue(CartridgeActionConstants.DISABLE_CARTRIDGE_TASKNAME, new DisableCartridgeTask(ids, cartridges));
        assertEquals(Collections.emptyList(), disabled.getTask().getResult());
        assertEquals(CartridgeStatus.DEACTIVATED, cartridges.getCartridge("QueuedCar-1.0.0").getCartridgeStatus());

        TaskStatus removed = runOnQueue(CartridgeActionConstants.DELETE_CARTRIDGE_TASKNAME, new UninstallCartridgeTask(ids, cartridges));
        assertEquals(Collections.emptyList(), removed.getTask().getResult());
        for (CartridgeInfoSL cartridge : cartridges.listCartridges()) {
            assertFalse(cartridge.getName(), cartridge.getName().equals("QueuedCar"));
        }
    }
}
