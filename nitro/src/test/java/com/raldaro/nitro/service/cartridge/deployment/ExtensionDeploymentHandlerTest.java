package com.raldaro.nitro.service.cartridge.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A component's bindings file deployed by its handler is applied to the consumers registered for
 * the adapter type that the file names.
 */
public class ExtensionDeploymentHandlerTest {

    private final List<String> mApplied = new ArrayList<String>();

    private void applied(File configFile, boolean deployed) {
        mApplied.add((deployed ? "deployed " : "undeployed ") + configFile.getName());
    }

    /** A component directory holding the bindings file <name> with the given content. */
    private static File componentDir(String name, String xml) throws Exception {
        File dir = Files.createTempDirectory("component").toFile();
        Files.write(new File(dir, name).toPath(), xml.getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void bindingsFileDeployedAgainStaysAppliedToTheConsumers() throws Exception {
        CDTDeploymentHandler handler = new CDTDeploymentHandler();
        handler.addConfigurableComponent("TestAgent", new CDTConsumer() {
            public void applyCdtConfig(String type, File configFile, boolean deployed) {
                applied(configFile, deployed);
            }
        });
        File dir = componentDir("cdt.xml",
            "<adapter type=\"TestAgent\"><cdt-bindings><cdt-config type=\"TestCar\" file=\"types.xml\"/></cdt-bindings></adapter>");
        Component component = new Component(new Identity("TestCar", "1.0.0"), "CDT", new CartFile("cdt.xml", null));

        handler.deploy(null, component, dir, Deployment.DEPLOY);
        try {
            handler.deploy(null, component, dir, Deployment.DEPLOY);
            fail("the same bindings file was deployed twice");
        } catch (CartridgeDeploymentException e) {
            // already deployed
        }
        assertEquals(Arrays.asList("deployed types.xml"), mApplied);
    }
}
