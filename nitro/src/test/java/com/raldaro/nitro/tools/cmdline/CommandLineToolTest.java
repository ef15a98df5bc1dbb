package com.raldaro.nitro.tools.cmdline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.sl.impl.cmdline.Argument;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineService;
import com.raldaro.nitro.service.sl.interfaces.cmdline.RemoteCommandException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

/**
 * Runs the command-line client against a command line service served over the Spring HTTP
 * invoker, through the client's own Spring context.
 */
public class CommandLineToolTest {

    /** Records what the client sends to the server. */
    static class RecordingService implements CommandLineService {
        String preparedCommand;
        String command;
        String[] args;
        String user;
        String password;
        Arguments inputFiles;

        public CommandInvocationResponse invoke(String commandName, String[] commandArgs, Arguments sourceArguments,
                Arguments targetArguments, boolean synchronous, String contextName, String hostName) {
            command = commandName;
            args = commandArgs;
            user = contextName;
            password = hostName;
            return new CommandInvocationResponse("ran " + commandName);
        }

        public CommandLinePrepareResponse parsePrepare(String commandName, String[] commandArgs, String contextName,
                String hostName) {
            preparedCommand = commandName;
            CommandLinePrepareResponse response = new CommandLinePrepareResponse();
            if (inputFiles != null) {
                response.setInputFileArguments(inputFiles);
            }
            return response;
        }

        public URL getPrimaryServerURL(URL serverUrl) throws RemoteCommandException {
            return serverUrl;
        }
    }

    private final RecordingService mService = new RecordingService();
    private HttpServer mServer;
    private String mOldHome;
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // No ~/fglcmd.properties defaults may leak into the test.
        mOldHome = System.getProperty("user.home");
        File home = File.createTempFile("fglcmd", "home");
        home.delete();
        home.mkdir();
        System.setProperty("user.home", home.getPath());

        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(mService);
        exporter.setServiceInterface(CommandLineService.class);
        exporter.afterPropertiesSet();
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext(CommandLineTool.mServiceFile, exporter);
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        System.setProperty("user.home", mOldHome);
    }

    @Test
    public void fullCommandLineIsSplitIntoConnectionOptionsAndServerCommand() throws Exception {
        int port = mServer.getAddress().getPort();
        CommandLineTool tool = new CommandLineTool(new PrintStream(mOut, true));

        int status = tool.invoke(new String[] { "-srv", "localhost", "-port", String.valueOf(port), "-usr", "bob",
                "-pwd", "secret", "-cmd", "util:hostlist", "-type", "Host", "extra" });

        assertEquals(mOut.toString(), 0, status);
        assertEquals("util:hostlist", mService.preparedCommand);
        assertEquals("util:hostlist", mService.command);
        // Everything after the command name is passed on untouched, the server command's own
        // options included.
        assertArrayEquals(new String[] { "-type", "Host", "extra" }, mService.args);
        assertEquals("bob", mService.user);
        assertEquals("secret", mService.password);
        assertEquals("http://localhost:" + port + "/foglight-sl/CommandLineService", System.getProperty("service.url"));
        assertTrue(mOut.toString(), mOut.toString().contains("ran util:hostlist"));
    }

    @Test
    public void sslWithoutPortUsesTheSslPort() throws Exception {
        CommandLineTool tool = new CommandLineTool(new PrintStream(mOut, true));

        tool.invoke(new String[] { "-srv", "localhost", "-ssl", "-usr", "bob", "-pwd", "secret", "-cmd", "util:hostlist" });

        assertEquals("https://localhost:8443/foglight-sl/CommandLineService", System.getProperty("service.url"));
    }

    @Test
    public void refusedUploadStopsTheCommand() throws Exception {
        mServer.createContext(CommandLineTool.mUploadFile, exchange -> {
            byte[] body = "Unauthorized".getBytes("UTF-8");
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        File input = File.createTempFile("fglcmd", ".txt");
        input.deleteOnExit();
        mService.inputFiles = new Arguments();
        mService.inputFiles.addArgument(new Argument("f", new String[] { input.getPath() }));
        int port = mServer.getAddress().getPort();
        CommandLineTool tool = new CommandLineTool(new PrintStream(mOut, true));

        int status = tool.invoke(new String[] { "-srv", "127.0.0.1", "-port", String.valueOf(port), "-usr", "bob",
                "-pwd", "secret", "-cmd", "script:run", "-f", input.getPath() });

        assertEquals(mOut.toString(), -1, status);
        assertNull(mService.command);
    }

    @Test
    public void missingCommandIsReportedWithUsageExitCode() throws Exception {
        int port = mServer.getAddress().getPort();
        CommandLineTool tool = new CommandLineTool(new PrintStream(mOut, true));

        int status = tool.invoke(new String[] { "-srv", "localhost", "-port", String.valueOf(port), "-usr", "bob",
                "-pwd", "secret" });

        assertEquals(-1, status);
        assertTrue(mOut.toString(), mOut.toString().contains("Missing option: cmd"));
        assertNull(mService.preparedCommand);
        assertNull(mService.command);
        assertFalse(mOut.toString().contains("ran "));
    }
}
