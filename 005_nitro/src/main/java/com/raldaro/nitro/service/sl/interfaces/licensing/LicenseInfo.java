package com.raldaro.nitro.service.sl.interfaces.licensing;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Represents a license that can be activated using the {@link Licensing}
 * service. An implementation of this interface is responsible for parsing the
 * underlying representation of the specified license, and returning its
 * properties in a representation that can be interpreted by the
 * {@link Licensing} service. Its lifecycle is managed by {@link Licensing}.
 */
public interface LicenseInfo {
	/**
	 * Returns the serial number of this license.
	 */
	public String getSerialNumber();

	/**
	 * Returns the date on which this license expires.
	 */
	public Date getExpirationDate() throws ParseException;

	/**
	 * Returns the set of server features enabled by this license. For all
	 * features supported by Nitro, see
	 * {@link com.raldaro.nitro.service.sl.interfaces.licensing.Licensing}.
	 */
	public Set<String> getServerFeatureLicenses();

	/**
	 * Returns the cartridges licensed by this license.
	 */
	public Set<String> getCartridgeLicenses();

	/**
	 * Returns the types of agent connection allowed by this license.
	 * Specifically, this refers to pairs of agent type -> number of allowed
	 * connections. If means by which type to connection relationship is infered
	 * from caller context.
	 */
	public Map<String, Integer> getAgentTypeLicenses();

	/**
	 * Returns the number of instances of each agent type allowed by this
	 * license.
	 */
	public Map<String, Integer> getInstanceLimitByType();

	/**
	 * Returns type of the license
	 */
	public String getType();
}
