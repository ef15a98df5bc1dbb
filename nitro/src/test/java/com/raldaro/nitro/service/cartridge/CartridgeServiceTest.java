package com.raldaro.nitro.service.cartridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.impl.cmdline.CommandLineServiceBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds the test cartridge (test data testcar/) with the <car> Ant task and installs it through
 * CartridgeService of the server started in this JVM: installed, listed, enabled (its command is
 * registered and runs, its JBoss service is deployed), disabled and uninstalled; a cartridge that
 * is not core is refused for want of a licence.
 */
public class CartridgeServiceTest {

    private static MBeanServer sServer;
    private static CartridgeService sCartridges;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandAloneServerTest.startServer();
        sCartridges = (CartridgeService) JmxHelper.getMBeanImpl(sServer, new ObjectName("nitro:service=CartridgeService"));
    }

    /** Builds <name>-1.0.0.car from the test data with the <car> task, as Ant runs it. */
    public static File buildCar(String name, boolean core) throws Exception {
        File dest = Files.createTempDirectory("testcar").toFile();
        File buildFile = new File("src/test/resources/com/raldaro/nitro/service/cartridge/testcar/build.xml");
        Project project = new Project();
        project.init();
        // the test JVM has a basedir system property of its own
        project.setUserProperty("basedir", buildFile.getAbsoluteFile().getParent());
        project.setUserProperty("dest.dir", dest.getPath());
        project.setUserProperty("car.name", name);
        project.setUserProperty("car.core", Boolean.toString(core));
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget("car");
        return new File(dest, name + "-1.0.0.car");
    }

    private static String command(String command, String... arguments) throws Exception {
        // as the command-line client calls it: parse, then invoke
        CommandLineServiceBean commands = ServiceLocatorFactory.getInstance().getCommandLineServiceBean();
        commands.parsePrepare(command, arguments, "foglight", "nitro4admin");
        return commands.invoke(command, arguments, null, null, false, "foglight", "nitro4admin").getMessage();
    }

    @Test
    public void cartridgeIsInstalledListedEnabledDisabledAndUninstalled() throws Exception {
        DeploymentResult installed = sCartridges.installCartridge(buildCar("TestCar", true).getPath());
        assertEquals(Collections.singletonList("TestCar-1.0.0"), new ArrayList<String>(installed.getInstalledCartridgeIds()));
        assertTrue(sCartridges.listCartridges().contains(new Identity("TestCar", "1.0.0")));

        DeploymentResult enabled = sCartridges.deployCartridge("TestCar-1.0.0");
        assertNull(enabled.getError("TestCar-1.0.0"));
        assertEquals("Hello, tests, from TestCar (lifecycle script: enabled TestCar-1.0.0, Spring bean: started)",
            command("testcar:hello", "-n", "tests"));
        // the service descriptor, deployed by the JBoss main deployer
        ObjectName serviceMBean = new ObjectName("nitro.testcar:service=ServerInfo");
        assertTrue(sServer.isRegistered(serviceMBean));

        assertNull(sCartridges.undeployCartridge("TestCar-1.0.0").getError("TestCar-1.0.0"));
        assertFalse(command("commands").contains("hello"));
        assertFalse(sServer.isRegistered(serviceMBean));
        assertEquals("disabled TestCar-1.0.0", System.getProperty("testcar.lifecycle"));
        assertEquals("stopped", System.getProperty("testcar.spring"));

        assertTrue(sCartridges.uninstallCartridge("TestCar-1.0.0").getUninstalledCartridgeIds().contains("TestCar-1.0.0"));
        assertFalse(sCartridges.listCartridges().contains(new Identity("TestCar", "1.0.0")));
    }

    @Test
    public void cartridgeThatIsNotCoreIsRefusedForWantOfALicence() throws Exception {
        DeploymentResult result = sCartridges.installCartridge(buildCar("LicensedCar", false).getPath());
        assertTrue(result.getInstalledCartridgeIds().isEmpty());
        assertEquals("Not licensed to install LicensedCar-1.0.0", result.getError("LicensedCar-1.0.0").getMessage());
        assertFalse(sCartridges.listCartridges().contains(new Identity("LicensedCar", "1.0.0")));
    }
}
