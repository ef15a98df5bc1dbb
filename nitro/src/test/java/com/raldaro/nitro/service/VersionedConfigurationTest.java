package com.raldaro.nitro.service;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.impl.registry.RegistryServiceBean;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /** The console's path: a value for one host and one for its type, through the service-layer bean. */
    @Test
    public void registryValueForOneObjectIsSavedThroughTheService() throws Exception {
        TopologyServiceInterface topology = ServiceLocatorFactory.getInstance().getTopologyService();
        TopologyObject host = topology.getObjectShell(topology.getType("Host"));
        host.set("name", "db1");
        String hostId = topology.mergeData(host).getUniqueId();

        RegistryServiceInterface registry = ServiceLocatorFactory.getInstance().getRegistryService();
        registry.createRegistryVariable("diskLimit", Integer.class);
        RegistryVariableInterface<Integer> variable = registry.editRegistryVariable("diskLimit");
        TopologyObjectRegistryValueInterface<Integer> forHost = variable.createTopologyObjectRegistryValue(hostId);
        forHost.setDefaultValue(90);
        RegistryValueInterface<Integer> forType = variable.createTopologyTypeRegistryValue("Host");
        forType.setDefaultValue(80);
        variable.getRegistryValues().add(forHost);
        variable.getRegistryValues().add(forType);
        registry.saveRegistryVariable(variable);

        List<String> scopes = new ArrayList<String>();
        for (RegistryValueInterface<Integer> value : registry.<Integer>editRegistryVariable("diskLimit").getRegistryValues()) {
            if (value instanceof TopologyObjectRegistryValueInterface) {
                TopologyObjectRegistryValueInterface<Integer> v = (TopologyObjectRegistryValueInterface<Integer>) value;
                scopes.add(v.getDisplayableName() + " (" + v.getTopologyType() + ") = " + v.getDefaultValue());
            }
        }
        assertEquals("[db1 (Host) = 90]", scopes.toString());
        // the registry variables that the threshold wizard offers as a bound of a Host metric
        List<String> forHosts = new ArrayList<String>();
        for (RegistryVariableInfo<?> info : registry.queryInfoByTopologyType("Host")) {
            forHosts.add(info.getName());
        }
        assertEquals("[diskLimit]", forHosts.toString());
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
