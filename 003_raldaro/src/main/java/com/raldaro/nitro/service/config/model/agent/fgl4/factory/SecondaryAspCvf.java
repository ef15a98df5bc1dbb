/*
 * Makes the template for a secondary ASP: a table with no columns that carries only the
 * SecondaryAsp meta information. Unlike the primary template, it is not set immutable, and
 * SecondaryAspSpecializer later derives fields from whatever columns it holds.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class SecondaryAspCvf extends ConfigVariableFactory {
	public static final String METAINFO_SECONDARY_ASP = "SecondaryAsp";

	/**
	 * Creates a new factory on every call.
	 */
	public static SecondaryAspCvf getInstance(ConfigurationService configService) {
		return new SecondaryAspCvf(configService);
	}
	

	public SecondaryAspCvf(ConfigurationService configService) {
		super(configService, "Secondary ASP", null);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		ConfigTable table = new ConfigTable();
		table.setMetaInformation(METAINFO_SECONDARY_ASP);
		return table;
	}

}
