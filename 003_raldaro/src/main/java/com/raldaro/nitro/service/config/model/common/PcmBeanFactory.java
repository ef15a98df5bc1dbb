package com.raldaro.nitro.service.config.model.common;

public class PcmBeanFactory {

	/**
	 * Creates PersistableConfigModelBean instances against the specific sub-classes to expose getters 
	 * @param configObject the config model to wrap
	 * @return a primary ASP, secondary ASP or plain bean for the config model, or null if it is null
	 */
	public static PersistableConfigModelBean createPcmBean(PersistableConfigModel configObject) {
		if(null==configObject) {
			return null;
		}
		// Primary is tested before secondary, so a model matching both gets a PrimaryAspBean.
		if(ConfigModelUtil.isPrimaryASP(configObject)) {
			return new PrimaryAspBean(configObject);
		} else if(ConfigModelUtil.isSecondaryASP(configObject)) {
			return new SecondaryAspBean(configObject);
		} else {
			return new   PersistableConfigModelBean(configObject);
		}
	}
}
