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

/**
 * Represents cartridge component that contains a localizable topology-types.xml.
 *  
 * 
 */
public class TopologyTypesAnt extends AbstractMultiFileComponentAnt
{
	@Override
	public Item getDeploymentItem() {
		return null;
	}
	
	@Override
	public boolean hasLocalization() {
		return true;
	}
	
	@Override
	public String getType() {
		return "Topology Types";
	}
	
	/**
	 * Builds one localization component holding a generated properties file for each
	 * topology-types.xml item.
	 */
	@Override
	public Component createLocalizationComponent(Locale locale)
	{
		Component component = super.createLocalizationComponent(locale);

		// Figure out file name
		String localeName = "_";
		if (locale != null)
		{
			localeName += locale.toString();
		}

		Cartridge cartridge = getCartridge();

		// Setup component and validate
		component.appendAttribute("resource", "topology-localizations");
		component.appendAttribute("cartridge", cartridge.getIdentity().getName());
		// The locale attribute is always empty here, whatever locale was passed in.
		component.appendAttribute("locale", "");

		try {
			
			// Create localization.properties for each topology-types.xml.
			// topology-types.xml is the unlocalizable metric/actions name.
			// localization.properties is a collection of key/value pair
			// for localized text.
			LocalizationGenerator topologyLocalizationGenerator = new LocalizationGenerator("generate_topology_localization.groovy");
			
			for (Item item : listItems()) {
				File source = item.getSourceFile();
				// The sibling .properties file of each source is passed to the generator as its
				// overrides input.
				File properties = CartridgeUtil.changeFileExtension(source, ".properties");
				// Output goes to a temp file recorded in tempFileList; only the cart entry name
				// carries the locale suffix.
				File destinationTemp = File.createTempFile(item.getName(), ".properties");
				tempFileList.add(destinationTemp);
				File destination = CartridgeUtil.changeFileExtension(source, localeName + ".properties");

				// run the generator
				topologyLocalizationGenerator.localize(source, properties, destinationTemp);

				CartFile cartFile = CartFile.create(destination.getName(), destinationTemp);
				component.getItems().add(cartFile);
			}

			return component;

		} catch (LocalizationGenerator.LocalizationGeneratorInitializationException tlgie) {
			log("Unable to initialize Topology Localization.  " + tlgie.getMessage(), Project.MSG_ERR);
			throw new BuildException("Unable to initialize Topology Localization." + tlgie.getMessage(), tlgie);
		} catch (IOException ioe) {
			log("Unable to create temporary file Topology localization. " + ioe.getMessage(), Project.MSG_ERR);
			throw new BuildException("Unable to create temporary file Topology localization. " + ioe.getMessage(), ioe);
		} catch (Throwable t) {
			log("Unexpected error creating Topology localization. ", Project.MSG_ERR);
			throw new BuildException("Unexpected error creating Topology localization (disable with <car .. buildLocalizableCar='false'>). ", t);
		}
	}

	/**
	 * Used to filter the incoming files. Returns the expected file extension
	 * of the expected files. MultiFileComponents should override this
	 * method.
	 * @return the item suffix to filter on
	 */
	public String getItemSuffix() {
		return "topology-types.xml";
	}
}
