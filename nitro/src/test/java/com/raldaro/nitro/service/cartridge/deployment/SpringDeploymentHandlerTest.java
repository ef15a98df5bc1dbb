package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Two components of one cartridge each deploy and undeploy their own Spring context.
 */
public class SpringDeploymentHandlerTest {

    @Test
    public void twoSpringComponentsOfOneCartridgeAreEachUndeployed() throws Exception {
        File dir = Files.createTempDirectory("component").toFile();
        File xml = new File(dir, "context.xml");
        Files.write(xml.toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans.xsd\"/>").getBytes("UTF-8"));
        SpringDeploymentHandler handler = new SpringDeploymentHandler();
        handler.setExtensionRegistry(new FoglightExtensionRegistry());
        Cartridge cartridge = new Cartridge(new Identity("TestCar", "1.0.0"));
        Component first = new Component(new Identity("First", "1.0.0"), "Spring Jar");
        Component second = new Component(new Identity("Second", "1.0.0"), "Spring Jar");
        first.setAttribute("spring_context", xml.toURI().toString());
        second.setAttribute("spring_context", xml.toURI().toString());

        Object firstData = handler.deploy(cartridge, first, dir, Deployment.DEPLOY);
        Object secondData = handler.deploy(cartridge, second, dir, Deployment.DEPLOY);
        handler.undeploy(cartridge, first, dir, Deployment.SIMPLE_UNDEPLOY, firstData);
        handler.undeploy(cartridge, second, dir, Deployment.SIMPLE_UNDEPLOY, secondData);
    }
}
