/*
 * Registers each Command bean of a command-line context with CommandLineServiceBean just before
 * the bean's init callbacks run. The bean name becomes the command name, and the command is
 * recorded under the cartridge identity set here. Other beans pass through unchanged. Both fields
 * must be set before the owning context is refreshed, since the callback uses them as each bean is
 * created.
 */
package com.raldaro.nitro.service.sl.impl.cmdline;

import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.cmdline.command.Command;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineServiceException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionValidationException;

/**
 * Bean post processor that deploys command beans to the command line service.
 * 
 */
public class CommandLineExporter implements BeanPostProcessor {
	private CommandLineServiceBean cmdLineService;
	private Identity cartridgeIdentity;

	public CommandLineServiceBean getCmdLineService() {
		return cmdLineService;
	}

	public void setCmdLineService(final CommandLineServiceBean cmdLineService) {
		this.cmdLineService = cmdLineService;
	}

	public Identity getCartridgeIdentity() {
		return cartridgeIdentity;
	}

	public void setCartridgeIdentity(final Identity cartridgeIdentity) {
		this.cartridgeIdentity = cartridgeIdentity;
	}

	public Object postProcessAfterInitialization(final Object bean, final String beanName) throws BeansException {
		return bean;
	}

	public Object postProcessBeforeInitialization(final Object bean, final String beanName) throws BeansException {
		if (Command.class.isAssignableFrom(bean.getClass())) {
			try {
				cmdLineService.deployCommand(cartridgeIdentity, beanName, (Command) bean);
			} catch (final CommandLineServiceException e) {
				// Wrapping the failure in a BeansException makes Spring abort the context refresh,
				// so a malformed or duplicate command name stops the whole command context from
				// loading.
				throw new BeanDefinitionValidationException("Failed to add command bean:" + beanName, e);
			}
		}
		return bean;
	}
}
