package com.raldaro.nitro.service.sl.impl.agent;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AgentPropertyServiceImplTest {

    private static PersistableConfigModel config(final boolean isPrivate) {
        return new PersistableConfigModel() {
            @Override
            public boolean isPrivate() {
                return isPrivate;
            }

            @Override
            public boolean isTemplate() {
                return !isPrivate;
            }
        };
    }

    /** The agent's private config is removed even when a template follows it in the list. */
    @Test
    public void removePrivatePropertyRemovesPrivateConfigBeforeTemplate() {
        PersistableConfigModel privateConfig = config(true);
        final List<PersistableConfigModel> configs = Arrays.asList(privateConfig, config(false));
        final List<Object> removed = new ArrayList<Object>();
        ConfigurationServiceMBean configService = (ConfigurationServiceMBean) Proxy.newProxyInstance(
            ConfigurationServiceMBean.class.getClassLoader(), new Class<?>[] {ConfigurationServiceMBean.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getAgentInstanceConfigs")) {
                        return configs;
                    }
                    if (method.getName().equals("removeConfig")) {
                        removed.add(args[0]);
                    }
                    return null;
                }
            });
        AgentPropertyServiceImpl service = new AgentPropertyServiceImpl();
        service.setConfigurationServiceMBean(configService);

        service.removePrivateProperty("adapter", "type", "agent1");

        assertEquals(Collections.singletonList(privateConfig), removed);
    }
}
