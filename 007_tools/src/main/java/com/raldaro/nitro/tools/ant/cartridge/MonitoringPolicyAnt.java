package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Represents cartridge component which contains a Monitoring Policy bundle to be deployed. This components
 * filename must end in "monitoring-policy.xml".
 * <p>
 * Example: <code>&lt;monitoringpolicy file="MyMonitoringPolicy.monitoring-policy.xml" /&gt;</code>
 */
public class MonitoringPolicyAnt extends AbstractMultiFileComponentAnt {

	/**
	 * Null means no DeploymentMethod attribute is emitted.
	 */
	private String mDeploymentMethod = null;

	@Override
	public Item getDeploymentItem() {
		return null;
	}
	
	/**
	 * Builds one localization component holding a generated properties file for each
	 * monitoring-policy.xml item.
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
		component.appendAttribute("resource", "monitoring-policy-localizations");
		component.appendAttribute("cartridge", cartridge.getIdentity().getName());
		// The locale attribute is always empty here, whatever locale was passed in.
		component.appendAttribute("locale", "");
		

		try {
			
			// Create localization.properties for each monitoring-policy.xml.
			// localization.properties is a collection of key/value pair
			// for localized text.
			LocalizationGenerator mpLocalizationGenerator = new LocalizationGenerator("generate_monitoring_policy_localization.groovy");
			
			// Each source's sibling .properties file is passed as the overrides. For
			// "a.monitoring-policy.xml", the cart entry name becomes
			// "a.monitoring-policy_en_US.properties", assuming changeFileExtension replaces the
			// last extension.
			for (Item item : listItems()) {
				File source = item.getSourceFile();
				File properties = CartridgeUtil.changeFileExtension(source, ".properties");
				// Output goes to a temp file that is recorded in tempFileList, so the real source
				// tree is never written to.
				File destinationTemp = File.createTempFile(item.getName(), ".properties");
				tempFileList.add(destinationTemp);
				File destination = CartridgeUtil.changeFileExtension(source, localeName + ".properties");

				// run the generator
				mpLocalizationGenerator.localize(source, properties, destinationTemp);

				CartFile cartFile = CartFile.create(destination.getName(), destinationTemp);
				component.getItems().add(cartFile);
			}

			return component;

		} catch (LocalizationGenerator.LocalizationGeneratorInitializationException tlgie) {
			log("Unable to initialize Monitoring Policy localization. " + tlgie.getMessage(), Project.MSG_ERR);
			throw new BuildException("Unable to initialize Monitoring Policy localization. " + tlgie.getMessage(), tlgie);
		} catch (IOException ioe) {
			log("Unable to create temporary file Monitoring Policy localization. " + ioe.getMessage(), Project.MSG_ERR);
			throw new BuildException("Unable to create temporary file Monitoring Policy localization. " + ioe.getMessage(), ioe);
		} catch (Throwable t) {
			log("Unexpected error creating Monitoring Policy localization. " + t.getCause(), Project.MSG_ERR);
			throw new BuildException("Unexpected error creating Monitoring Policy localization (disable with <car .. buildLocalizableCar='false'>). ", t);
		}
	}
	
	@Override
	public boolean hasLocalization() {
		return true;
	}

	@Override
	public String getType() {
		return "Monitoring Policy";
	}
	
	/**
	 * Should this MP be deployed on the server.
	 * @param forceDeployment if true DeployMethod will be "force_deploy"
	 * 
	 * @ant.not-required default is "false"
	 */
	public void setForceDeployment(boolean forceDeployment) {
		// Setting false clears the method rather than storing an explicit non-force value.
		mDeploymentMethod = forceDeployment ? "force_deploy" : null;
	}
	public boolean getForceDeployment() {
		return "force_deploy".equals(mDeploymentMethod);
	}
	
	/**
	 * Used to filter the incoming files. Returns the expected file extension
	 * of the expected files. MultiFileComponents should override this
	 * method.
	 * @return the item suffix to filter on
	 */
	public String getItemSuffix() {
		return "monitoring-policy.xml";
	}
	
	@Override
	public List<Attribute> listAttributes()
	{
		List<Attribute> attrs = super.listAttributes();
		if(mDeploymentMethod != null) {
			attrs.add(new Attribute("DeploymentMethod", mDeploymentMethod));
		}
		return attrs;
	}
}
