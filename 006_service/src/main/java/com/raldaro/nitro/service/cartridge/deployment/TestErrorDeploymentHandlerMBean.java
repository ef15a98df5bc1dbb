package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Just a marker interface for the test error deployment handler MBean.
 */
public interface TestErrorDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
}
