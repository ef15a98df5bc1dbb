package com.raldaro.nitro.service.cartridge.deployment;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.ext.AdapterExtensionConsumer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * An adapter extension config deployed with its component is read and applied to the consumers
 * registered for its adapter type.
 */
public class AdapterExtensionDeploymentHandlerTest {

    @Test
    public void adapterExtensionConfigIsAppliedToItsConsumer() throws Exception {
        final List<String> applied = new ArrayList<String>();
        AdapterExtensionDeploymentHandler handler = new AdapterExtensionDeploymentHandler();
        handler.addConfigurableComponent("TestAgent", new AdapterExtensionConsumer() {
            public void applyExtensionConfig(String type, File configFile, String agentType, boolean deployed) {
                applied.add((deployed ? "deployed " : "undeployed ") + configFile.getName());
            }
        });
        File dir = Files.createTempDirectory("component").toFile();
        Files.write(new File(dir, "ext.xml").toPath(),
            "<adapter type=\"TestAgent\"><ext-bindings><ext-config type=\"TestCar\" file=\"extension.xml\"/></ext-bindings></adapter>".getBytes("UTF-8"));
        Component component = new Component(new Identity("TestCar", "1.0.0"), "Adapter Extension Config", new CartFile("ext.xml", null));

        handler.deploy(null, component, dir, Deployment.DEPLOY);
        assertEquals(Arrays.asList("deployed extension.xml"), applied);
    }
}
