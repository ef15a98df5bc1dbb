/*
 * Turns the nested installer bindings into one manifest item and lists it along with each
 * binding's own item. getDeploymentItem first runs validateAttributes, then walks the bindings in
 * the order they were added. It rejects repeated installer ids and adds one InstallerInfo per
 * binding to a new InstallerManifest. listItems calls getDeploymentItem before anything else, so
 * listing items also runs the duplicate check.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.InstallersBindingItem;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest;

import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class InstallersAnt extends AbstractComponentAnt {
	private Vector<InstallerBinding> installerList = new Vector<InstallerBinding>();
	
	public String getType() {
		return "Installers";
	}
	
	public Item getDeploymentItem() throws BuildException {
		// Only logs a warning, so the deprecated attribute never stops the build.
		validateAttributes();

		InstallerManifest installerManifest = new InstallerManifest();		
		Vector<String> ids = new Vector<String>(installerList.size());
		for (InstallerBinding binding:installerList) {
			// For example, two bindings both with id "a" pass the first iteration and throw on the
			// second, so no manifest is returned.
			if (ids.contains(binding.getInstallerId())){
				throw new BuildException("An installer with the ID: '" 
						+ binding.getInstallerId() 
						+ "' has already been added. " 
						+ "Installer ID's must be unique within a component.");
			}
			ids.add(binding.getInstallerId());
			
			installerManifest.addInstallerInfo(
					new InstallerInfo(
							binding.getName(),
							binding.getVersion(),
							binding.getTargetOS(), 
							binding.getTargetOSVersion(), 
							binding.getTargetArch(),
							binding.getLocale(),
							binding.getItem().getName(),
							binding.getType(),
							binding.getAgentTypes()
					)
			);
		}
		
		return new InstallersBindingItem(installerManifest);
	}
	
	public void addInstaller (InstallerBinding binding){
		installerList.add(binding);
	}
	
	public List<Item> listItems() throws BuildException {
		Vector<Item> itemList = new Vector<Item>();
		// The manifest comes first in the list, and building it can throw BuildException on
		// duplicate ids.
		itemList.add(getDeploymentItem());
		for (InstallerBinding binding:installerList) {
			itemList.add(binding.getItem());
		}
		return itemList;
	}

	private void validateAttributes() {
		for (Attribute attribute:this.listAttributes()){
			if ("agent_type".equals(attribute.getName())) {
				log("The 'agent_type' attribute has been deprecated on 'Installers' cartridge components.  " +
						"Please use <agent> sub-elements", Project.MSG_WARN);
			}
		}
	}
}
