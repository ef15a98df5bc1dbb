package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.DeployerNames;
import com.raldaro.nitro.service.cartridge.api.DeploymentType;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.cartridge.api.VersionName;

import java.util.List;
import java.util.Locale;

import org.apache.tools.ant.Project;

/**
 * This class is for capturing an Ant definition of a component.
 * 
 *
 */
public interface ComponentAnt extends DeployerNames {
	/**
	 * @return the component name.
	 */
	String getName();

	/**
	 * @return the component version.
	 */
	VersionName getVersion();

	/**
	 * @return the component author.
	 */
	String getAuthor();

    /**
     * @return the component domain, or empty domain "" if not set.
     */
    String getDomain();

    /**
	 * @return the type of this component, per the JSON constants.
	 */
	String getType();

	/**
	 * @return the deploy type
	 */
	@Deprecated
	DeploymentType getDeployType();

	/**
	 * @return the main deployment item in the component.
	 */
	Item getDeploymentItem();

	/**
	 * Gets the Items for this component, or an empty list for no items.
	 * @return the items
	 */
	List<Item> listItems();

	/**
	 * Creates a Foglight Component object.
	 * @return the Component object.
	 */
	Component createComponent();

	/**
	 * Creates the Attributes to be added to the Component.
	 * @return the list of Attributes
	 */
	List<Attribute> listAttributes();

	/**
	 * @return true if this component object creates localization components
	 */
	boolean hasLocalization();

	/**
	 * @param locale
	 * @return a localization component 
	 */
	Component createLocalizationComponent(Locale locale);

	/**
	 * Determines whether this object represents a valid component in the cartirdge.
	 * 
	 * Only valid components appear in the final cartridge.
	 * @param project 
	 * 
	 * @return true if the component is valid and should be included in the cartridge. 
	 */
	boolean valid(Project project);

	/**
	 * Removes any temporary files created during the build cartridge step.
	 */
	void cleanUpTemperaryFiles();

	/**
	 * Sets cartridge. Each component belongs to a certain car. The cartridge will be set when we initialize all car components.
	 */
	void setCartridge(Cartridge car);

	/**
	 * Get the cartridge that this component belongs to.
	 */
	Cartridge getCartridge();

}
