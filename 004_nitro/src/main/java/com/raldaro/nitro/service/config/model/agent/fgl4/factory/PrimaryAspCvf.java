/*
 * Builds the column layout of a Primary ASP table. Each call to make returns a new ConfigTable
 * with Name, Prompt, Data and Attributes columns, and the params argument is not read. The Data
 * column is a self-defining option whose ConfigType offers one factory per named data type. The
 * Attributes column is a multi-option that is also set as the table's attribute column.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.factory;

import com.raldaro.nitro.service.config.model.common.factory.ConfigFunctionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigMultiOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigSelfDefiningOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigStringFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableSimpleFactoryFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;

public class PrimaryAspCvf extends ConfigVariableFactory {
	/**
	 * Holder class: the JVM creates the shared instance only on the first getInstance call, and
	 * class initialisation makes that creation happen once across threads. The public constructor
	 * still allows other instances.
	 */
	private static class Singleton {
		public static final PrimaryAspCvf sInstance = new PrimaryAspCvf();
	}

	public static PrimaryAspCvf getInstance() {
		return Singleton.sInstance;
	}

	public PrimaryAspCvf() {
		super("Primary ASP", null);
	}

	/*
	 * ConfigVariableFactory methods
	 */

	@Override
	public ConfigVariable make(Object[] params) {
		ConfigTable result = new ConfigTable();

		result.addNewColumn("Name", new ConfigString());
		result.addNewColumn("Prompt", new ConfigString());

		// Twelve choices are registered for the Data column, in this order: INT, FLOAT, BOOL,
		// BOOLEAN, OPTION, STRING16 through STRING256, TITLE and FUNCTION.
		ConfigType dataType = new ConfigType(9);
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.make(4).setName("INT"));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.make(4).setName("FLOAT"));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.make(16).setName(
		        "BOOL"));
		dataType
		        .addFactory(ConfigVariableSimpleFactoryFactory.make(3).setName("BOOLEAN"));
		ConfigVariableFactory selfDefiningOptionFactory = new ConfigSelfDefiningOptionFactory("OPTION");
		dataType.addFactory(selfDefiningOptionFactory);
		// The string factories differ only by name and by the second argument, which matches the
		// number in each name.
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING16",
		        16));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING32",
		        32));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING64",
		        64));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING128",
		        128));
		dataType.addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING256",
		        256));
		dataType.addFactory(new ConfigStringFactory("TITLE", -1,
		        11));
		dataType.addFactory(new ConfigFunctionFactory("FUNCTION", new ConfigOptionType(new ArrayList<String>(),
		        14)));

		result.addNewColumn("Data", new ConfigSelfDefiningOption().setConfigType(dataType));

		// The eleven attribute names become one multi-option type, and both its factory and the
		// column's ConfigMultiOption share this same type object.
		ConfigOptionType attributesType = new ConfigOptionType(new String[] { "NoAttributes", "NoChange",
		        "MustEnter", "GtEqualZero", "LtEqualZero", "NotEqualZero", "Hidden", "List", "Array", "Encrypted",
		"EqualZero" }).setMultiOption();
		attributesType.setFactory(new ConfigMultiOptionFactory("attributes", attributesType));
		// addNewColumn's return value goes straight to setAttributeColumn, so the column just
		// added becomes the attribute column.
		result.setAttributeColumn(result.addNewColumn("Attributes", new ConfigMultiOption(attributesType)));

		result.setMetaInformation("PrimaryAsp");
		// Meta information and immutability are set only after all four columns are in place.
		result.setImmutable();

		return result;
	}
}
