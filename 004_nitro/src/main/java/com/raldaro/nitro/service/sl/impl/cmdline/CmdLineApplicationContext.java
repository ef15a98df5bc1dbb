package com.raldaro.nitro.service.sl.impl.cmdline;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Spring context for pluggable command line files, where every config location is taken as a file
 * system path.
 */
class CmdLineApplicationContext extends FileSystemXmlApplicationContext {
	@Override
	protected Resource getResourceByPath(final String path) {
		// Relative paths resolve against the working directory, so a leading slash is not dropped
		// the way FileSystemXmlApplicationContext drops it.
		return new FileSystemResource(path);
	}

	@Override
	protected void initBeanDefinitionReader(final XmlBeanDefinitionReader beanDefinitionReader) {
		// Base setup runs first; validation is turned off afterwards so the base call cannot
		// switch it back on.
		super.initBeanDefinitionReader(beanDefinitionReader);
		// pluggable cmdline context files are read without XML validation
		beanDefinitionReader.setValidating(false);
		// Bean classes are resolved as the definitions are read, so the check that every bean is
		// a command can read them before any bean is created.
		beanDefinitionReader.setBeanClassLoader(getClassLoader());
	}

	public CmdLineApplicationContext(final String configLocation) throws BeansException {
		super(configLocation);
	}

	public CmdLineApplicationContext(final String[] configLocations, final ApplicationContext parent)
			throws BeansException {
		super(configLocations, parent);
	}

	public CmdLineApplicationContext(final String[] configLocations, final boolean refresh,
			final ApplicationContext parent) throws BeansException {
		super(configLocations, refresh, parent);
	}

	public CmdLineApplicationContext(final String[] configLocations, final boolean refresh) throws BeansException {
		super(configLocations, refresh);
	}

	public CmdLineApplicationContext(final String[] configLocations) throws BeansException {
		super(configLocations);
	}
}
