package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.Project;

public class WCFAnt extends AbstractMultiFileComponentAnt
{
    // The default Deployment Item
    protected Item deploymentItem = new CartFile("wcf", 0L, null, null, true);
    protected boolean prefixWCF = false;
    protected String module = null;
    private String wcfversion = null;
    protected static final String WCF_FILE_NAME = "wcf.xml";

    @Override
	public String getType()
	{
		return "WCF Dashboard";
	}

    @Override
    public Item getDeploymentItem() {
    	return deploymentItem;
    }
    
    /**
     * Whether to prefix each resource name with 'wcf'. Leave false
     * when the root folder of your resources already is wcf.
     * @param prefixWCF
     * 
     * @ant.optional
     */
    public void setPrefixWCF (boolean prefixWCF){
    	this.prefixWCF = prefixWCF;
    }
    
    public boolean getPrefixWCF() {
    	return prefixWCF;
    }
    
    /**
     * This will set the module attribute for the WCF. It
     * indicates the layer 2 root directory for the WCF dashboard
     * 
     * E.g. MyModule
     * 
     * @param module
     * 
     * @ant.optional
     */
    public void setModule (String module) {
    	this.module = module;
    }
    
    public String getModule() {
    	return module;
    }

	/**
	 * @return the wcfversion
	 */
	public String getWcfversion() {
		return wcfversion;
	}

	/**
	 * set the wcfversion
	 * 
	 * @param wcfversion the wcfversion to set
	 * 
	 * @ant.optional
	 */
	public void setWcfversion(String wcfversion) {
		this.wcfversion = wcfversion;
	}

	/**
     * Provide the option of prefixing the resource name with 'wcf'. If the module is set, 
     * it will also concatenate the module to the path prepended with wcf.
     * 
     */
    @Override
    public List<Item> listItems()
    {
        // The deployment item comes first. When prefixWCF is set, the other items are renamed
        // "wcf/<module>/name", with the module part only if it is set. Otherwise, a module alone
        // gives "module/name". File.separator makes these names platform dependent.
        List<Item> items = new Vector<Item>();
        items.add(deploymentItem);
        if (prefixWCF) {
        	log ("prefixing wcf to each item: wcf");
        	// run through all the items and prepend a "wcf" to the each resource
	        List<Item> superItems = super.listItems();
	        for (Item item: superItems ){   
	        	StringBuffer itemName = new StringBuffer ("wcf");
	        	itemName.append(File.separator);
	        	if (module != null) {
	        		itemName.append(module).append(File.separator);
	        	}
	        	itemName.append(item.getName());
	            log("adding item: "+ itemName, Project.MSG_VERBOSE);
	        	items.add(new CartFile(
	        				itemName.toString(),
	        				item.getSize(), 
	        				item.getHash(), 
	        				item.getSource(),
	        				item.isDirectory()));
	        	
	        	// The version check runs only on the prefixed or module paths, never in the plain
	        	// branch.
	        	if (item.getName().endsWith(WCF_FILE_NAME)) {
		        	checkModuleVersion(item);
		        }
	        }
        } else if (module != null) {
        	log ("setting the model prefix on items: " + module);
        	// run through all the items and prepend the module directory to the resource name
	        List<Item> superItems = super.listItems();
	        for (Item item: superItems ){   
	        	String itemName = module +File.separator+item.getName();
	        	log("adding item: "+ itemName, Project.MSG_VERBOSE);
	        	items.add(new CartFile(
	        				itemName, 
	        				item.getSize(), 
	        				item.getHash(), 
	        				item.getSource(),
	        				item.isDirectory()));
	        	
	        	if (item.getName().endsWith(WCF_FILE_NAME)) {
		        	checkModuleVersion(item);
		        }
	        }
        } else {
        	items.addAll(super.listItems());
        }
        return items;
    }

	/**
	 * Checks that the module version declared in the first lines of the
	 * given wcf.xml matches the configured wcfversion, if one is set.
	 * @param item
	 */
	private void checkModuleVersion(Item item) {
		// The check is skipped when no wcfversion is set or it is empty.
		if (wcfversion != null && wcfversion.length() > 0) {
    		log ("Searching " + module + " " + item.getName() +
    				" wcfversion " + wcfversion);
    		LineNumberReader lnr = null;
    		String moduleVersion = null;
			try {	
				lnr = new LineNumberReader(new InputStreamReader(item.inputStreamSource()));
				try {
					// Only the first six lines are scanned, so a module tag further down goes
					// unchecked.
					while (lnr.getLineNumber() < 6) {
						String line = lnr.readLine();
						if (line == null) { // not found
							break;
						}
						if (line.lastIndexOf("<module") > -1 &&
								line.lastIndexOf("version=") > -1) {
							// Splitting on double quotes means the token after the one containing
							// version= is the quoted value. For the line <module version="2.1">,
							// that value is "2.1". If no token follows, nextToken throws.
							StringTokenizer st = new StringTokenizer (line, "\"");
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								if (token.lastIndexOf("version=") > -1)
								{
									moduleVersion = st.nextToken();
								}
								if (moduleVersion != null) {
									break;
								}
							}
						}
						if (moduleVersion != null) {
							break;
						}
					}
				} finally {
					try {
						// The reader is closed both here and again in the outer finally.
						lnr.close();
					} catch (IOException e) {
						log ("Exception closing " + module, e, Project.MSG_INFO);
					}
				}
			} catch (FileNotFoundException e) {
				log ("Could not read wcf file for " + module, e, Project.MSG_INFO);
			} catch (IOException e) {
				log ("Error reading wcf file for " + module, e, Project.MSG_INFO);
			} finally {
				try {
					if (lnr != null) {
						lnr.close();
					} 
				} catch (IOException e) {
					log ("Exception closing wcf file for " + module, e, Project.MSG_INFO);
				}
			}
			log (module + " version " + moduleVersion);
			// A version that was not found passes silently; only a mismatched version fails the
			// build.
			if (moduleVersion != null && !moduleVersion.equals(wcfversion)) {
	    		String itemToCheck = module == null ? item.getName() : module;
	    		throw new RuntimeException ("wcf version " + moduleVersion + " in " +
	    				itemToCheck + " is incorrect");
			}
    	}
	}
	
	@Override
	public boolean hasLocalization() {
		return true;
	}

	@Override
	public Component createLocalizationComponent(Locale locale)
	{
		Component component = super.createLocalizationComponent(locale);
		component.setType("WCF Localization");
		
		Cartridge cartridge = getCartridge();

		// Setup component and validate
		component.appendAttribute("cartridge", cartridge.getIdentity().getName());
		component.appendAttribute("locale", "");
		
		// listItems is called again here, so the version check and the renaming run a second time.
		List<Item> items = listItems();
		
		for (Item item : items) {			
			// Only entries ending in strings.properties, carrying their already-renamed paths, go
			// into the localization component.
			if (item.getName().endsWith("strings.properties")) {
				component.getItems().add(item);
			}
		}	
		return component;
	}
	
	/**
	 * Each nested perfReport adds another PerfReport attribute, so duplicates are kept.
	 */
	public void addConfiguredPerfReport(ReportAnt report)
	{
		AttributeAnt attribute = new AttributeAnt();
		attribute.setName("PerfReport");
		attribute.setValue(report.getReportId());
		addAttribute(attribute);
	}
}
