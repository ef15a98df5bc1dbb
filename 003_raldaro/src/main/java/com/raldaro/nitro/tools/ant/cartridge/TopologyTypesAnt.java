/*
 * Component for topology-types.xml files that contributes no deployment item but can build a
 * localization component. For each item, the topology generator reads the source file and a
 * matching .properties file and writes a temporary properties file. That file is then added to the
 * localization component under a name with a locale suffix.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class TopologyTypesAnt extends AbstractMultiFileComponentAnt
{	
	public TopologyTypesAnt() {
		super();
	}
	
	@Override
	public Item getDeploymentItem() { return null; }

	public boolean hasLocalization()
	{
		return true;
	}

	public Component createLocalizationComponent(Locale locale)
	{
		// Starts from the base localization component, then tags it with the
		// topology-localizations resource, the owning cartridge's name and an empty locale
		// attribute.
		Component component = super.createLocalizationComponent(locale);
		String localeName = "_";
		if (locale != null)
			localeName +=  locale.toString();
		
		Cartridge cartridge = getCartridge();

		component.appendAttribute("resource", "topology-localizations");
	
		component.appendAttribute("cartridge", cartridge.getIdentity().getName());
		component.appendAttribute("locale", "");
		
		try
		{
			for (Item item : listItems())
			{
				File source = item.getSourceFile();
				File properties = CartridgeUtil.changeFileExtension(source, ".properties");
				// Output goes to a temporary file recorded in tempFileList, while the packaged
				// entry takes its name from the destination file. With Locale.GERMAN the extension
				// passed to changeFileExtension is '_de.properties', and with a null locale it is
				// '_.properties'.
				File destinationTemp = File.createTempFile(item.getName(), ".properties");
				
				tempFileList.add(destinationTemp);
				
				File destination = CartridgeUtil.changeFileExtension(source, localeName + ".properties");
			
				// The second argument is the source file with a .properties extension, passed as
				// the override properties file.
				TopologyLocalizationGenerator.getTopologyLocalizationGenerator().localize(source, properties, destinationTemp);
			
				CartFile cartFile = CartFile.create(destination.getName(),destinationTemp);
				component.getItems().add(cartFile);
			}
			
			return component;
		}
		catch (TopologyLocalizationGenerator.TopologyLocalizationGeneratorInitializationException tlgie)
		{
			log("Unable to initialize Topology Localization.  " + tlgie.getMessage(),Project.MSG_ERR);
			throw new BuildException("Unable to initialize Topology Localization." + tlgie.getMessage(), tlgie);
		}
		catch (IOException ioe)
		{
			log("Unable to create temporary file Topology localization. " + ioe.getMessage(),Project.MSG_ERR);
			throw new BuildException("Unable to create temporary file Topology localization. " + ioe.getMessage(), ioe);
		}
		catch (Throwable t)
		{
			// Any other failure, including errors raised by the script, also ends the build; the
			// message names the buildLocalizableCar attribute as the way to skip this step.
			log("Unexpected error creating Topology localization. ", Project.MSG_ERR);
			throw new BuildException("Unexpected error creating Topology localization (disable with <car .. buildLocalizableCar='false'>). ", t);
		}
	}

	public String getItemSuffix()
	{
		return "topology-types.xml";
	}

	public String getType()
	{
		return "Topology Types";
	}
}
