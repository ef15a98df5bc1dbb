package com.raldaro.nitro.service;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.impl.registry.RegistryServiceBean;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.Collection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the management server on a copy of the shipped home/ settings (with its own embedded
 * database) and stores versioned objects through the services that own them.
 */
public class VersionedConfigurationTest {

    private static ApplicationContext sContext;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sContext = SpringBootstrapLocator.getContext();
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) sContext).close();
    }

    @Test
    public void registryVariableIsStoredAndReadBack() throws Exception {
        RegistryServiceMBean registry =
            ((RegistryServiceBean) ServiceLocatorFactory.getInstance().getRegistryService()).getRegistryServiceMBean();
        RegistryFactory factory = registry.getRegistryFactory();
        RegistryVariable variable = factory.createIntVariable("maxHosts", "hosts allowed");
        variable.putValue(factory.createValueForType("Host", Integer.valueOf(3)));
        variable.putValue(factory.createValueForObject("host-1", Integer.valueOf(5)));
        registry.save(variable);

        RegistryVariable stored = registry.get("maxHosts");
        assertEquals(Integer.class.getName(), stored.getValueClassName());
        assertEquals(2, stored.getRegistryValues().size());
        assertEquals(3, stored.getValueForType("Host").getValue());
        assertEquals(5, stored.getValueForObject("host-1").getValue());
    }

    @Test
    public void aNewVersionHidesTheOldOne() throws Exception {
        IThresholdService thresholds = ServiceLocatorFactory.getInstance().getThresholdService();
        Threshold threshold = thresholds.createThreshold();
        threshold.setTopologyType("Host");
        threshold.setObservationProperty("cpu");
        ConstantThresholdBound bound = thresholds.createConstantThresholdBound();
        bound.setValue(80);
        threshold.addBound(bound);
        String firstVersion = ((Versionable) thresholds.saveThreshold(threshold)).getVersionID();

        Threshold edited = thresholds.editThreshold(threshold.getID());
        ((ConstantThresholdBound) edited.getBounds().get(0)).setValue(90);
        thresholds.saveThreshold(edited);

        Collection<? extends Threshold> current = thresholds.getAllThresholds();
        assertEquals(1, current.size());
        assertEquals(90, ((ConstantThresholdBound) current.iterator().next().getBounds().get(0)).getValue(), 0);
        Threshold old = thresholds.getThresholdVersion(firstVersion);
        assertEquals(80, ((ConstantThresholdBound) old.getBounds().get(0)).getValue(), 0);
    }
}
