package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;

import java.util.List;

/**
 * A localizations cartridge component.
 */
public class LocalizationsAnt extends AbstractMultiFileComponentAnt
{
	private String mCartridge;
	private String mBasename;
	private String mResource;
	private String mLocale;

	public String getType()
	{
		return "Localization";
	}

	/**
	 * Set the resource these localizations apply to. If not set, the
	 * component name is used.
	 * <p>
	 * Example: <code>resource="ResourcePack"</code> <br>
	 * 
	 * @ant.optional
	 */
	public void setResource(String resource)
	{
		mResource = resource;
	}

	/**
	 * Set the name of the cartridge that these localizations apply to.
	 * 
	 * @ant.required
	 */
	public void setCartridge(String cartridge)
	{
		mCartridge = cartridge;
	}

	/**
	 * Set the basename of the property bundles that these localizations apply
	 * to.
	 * 
	 * @ant.optional
	 */
	public void setBasename(String basename)
	{
		mBasename = basename;
	}

	/**
	 * Set an explicit locale that these localizations apply to.
	 * <p>
	 * Example: <code>locale="en_US"</code>
	 * 
	 * @ant.optional
	 */
	public void setLocale(String locale)
	{
		mLocale = locale;
	}

	@Override
	public List<Attribute> listAttributes()
	{
		// Attributes are appended to the list returned by the superclass. The cartridge name is
		// checked at listing time, not when it is set.
		List<Attribute> attrs = super.listAttributes();
		if (mCartridge == null)
		{
			throw new IllegalStateException(
					"cartridge attribute is mandatory. Please specify the name of the cartridge the localization applies to.");
		}
		attrs.add(new Attribute("cartridge", mCartridge));
		// Basename and locale are always added, even when they are null.
		attrs.add(new Attribute("basename", mBasename));
		attrs.add(new Attribute("locale", mLocale));
		// If no resource was set, the component name is used as the fallback.
		if (mResource == null)
		{
			attrs.add(new Attribute("resource", getName()));
		}
		else
		{
			attrs.add(new Attribute("resource", mResource));
		}
		return attrs;
	}
}
