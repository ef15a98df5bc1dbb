package com.raldaro.nitro.tools.ant.cartridge;

/**
 * Represents cartridge component for a groovy file which manages the persistent data cartridge's lifecycle in reaction to cartridge events.
 * <p> e.g: Creating a PersistentComponet 
 * <code><persistentLifecycle name="MyAgentCfg" file="MyAgentCfg" /></code>
 *
 */
public class PersistentLifecycleAnt extends AbstractSimpleFileComponentAnt {

	@Override
	public String getItemSuffix() {
		return ".groovy";
	}

	@Override
	public String getType() {
		return "Persistent Cartridge Lifecycle Handler";
	}

}
