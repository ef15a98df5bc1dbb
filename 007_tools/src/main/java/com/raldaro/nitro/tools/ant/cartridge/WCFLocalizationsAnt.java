/*
 * Ant task for packaging WCF localizations on top of WCFAnt. It requires a cartridge and a locale,
 * which are added to the attributes the base task reports. Every item whose name ends in ".xml" is
 * logged as an error but still returned.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.util.List;

import org.apache.tools.ant.Project;

public class WCFLocalizationsAnt extends WCFAnt {
	private static final String XML_FILE_SUFFIX = ".xml";
    private String mCartridge;
    private String mLocale;

    @Override
    public String getType() {
        return "WCF Localization";
    }

    public void setCartridge(String cartridge) {
        mCartridge = cartridge;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

	/**
	 * Always false, so this task never reports that it has a localization of its own.
	 */
	@Override
	public boolean hasLocalization() {
		return false;
	}
	
	/**
	 * Logs one error for each item whose name ends in ".xml", but it neither removes the item nor
	 * stops the build.
	 */
	@Override
	public List<Item> listItems() {
		List<Item> all = super.listItems();
		for (Item item : all) {
			if (item.getName().endsWith(XML_FILE_SUFFIX)) {
				log("Localizing wcf xml file is not supported.", Project.MSG_ERR);
			}
		}
		return all;
	}

	/**
	 * Both setters must have been called first, otherwise this throws IllegalStateException; the
	 * cartridge is checked before the locale.
	 */
	@Override
    public List<Attribute> listAttributes() {
        List<Attribute> attrs = super.listAttributes();
        if (mCartridge == null) {
            throw new IllegalStateException("cartridge attribute is mandatory. Please specify the name of the cartridge the localization applies to.");
        }

        if (mLocale == null) {
            throw new IllegalStateException("locale attribute is mandatory. Please specify the locale name for language files.");
        }

        attrs.add(new Attribute("cartridge", mCartridge));
        attrs.add(new Attribute("locale", mLocale));
        return attrs;
    }
}
