/*
 * Builds the template table for a primary ASP definition. `make` creates Name and Prompt string
 * columns, a Data column whose cells are self-defining options typed by a union of value kinds,
 * and an Attributes multi-option column registered as the table's attribute column. It then tags
 * the table with the PrimaryAsp meta information and makes it immutable. PrimaryAspSpecializer
 * later reads tables of this shape row by row.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigFunctionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigMultiOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigSelfDefiningOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigStringFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableSimpleFactoryFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;

public class PrimaryAspCvf extends ConfigVariableFactory {
	public static final String METAINFO_PRIMARY_ASP = "PrimaryAsp";

	/**
	 * These column names must match the literal names PrimaryAspSpecializer looks up
	 * ("Attributes", "Name", "Prompt", "Data"); renaming one here alone makes that lookup find no
	 * column.
	 */
	public static final String	COLUMN_ATTRIBUTES	= "Attributes";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_PROMPT = "Prompt";
	public static final String COLUMN_DATA = "Data";

	/**
	 * Returns a new factory on each call rather than a shared instance.
	 */
	public static PrimaryAspCvf getInstance(ConfigurationService configService) {
		return new PrimaryAspCvf(configService);
	}
	

	public PrimaryAspCvf(ConfigurationService configService) {
		super(configService, "Primary ASP", null);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		ConfigTable table = new ConfigTable();
		table.addNewColumn(COLUMN_NAME, new ConfigString());
		table.addNewColumn(COLUMN_PROMPT, new ConfigString());
		// The union lists every kind a Data cell may take, each under the label set on its
		// factory. The specializer maps the resulting field types to field data, and treats TITLE
		// as a section heading rather than a field.
		ConfigType dataType = new ConfigType(ConfigFieldType.UNION);
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.make(ConfigFieldType.INTEGER).setName("INT") );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.make(ConfigFieldType.FLOAT).setName("FLOAT") );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.make(ConfigFieldType.INTEGRAL_BOOLEAN).setName("BOOL"));
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.make(ConfigFieldType.BOOLEAN).setName("BOOLEAN") );
		ConfigVariableFactory optionFactory = new ConfigSelfDefiningOptionFactory(getConfigService(), "OPTION");
		dataType.addFactory( optionFactory );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING") );
		// The number is the size limit that PrimaryAspSpecializer later passes into
		// StringFieldData through getSizeLimit; plain STRING has no limit argument.
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING16", 16) );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING32", 32) );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING64", 64) );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING128", 128) );
		dataType.addFactory( ConfigVariableSimpleFactoryFactory.makeStringFactory("STRING256", 256) );
		dataType.addFactory( new ConfigStringFactory("TITLE", -1, ConfigFieldType.TITLE));
		// FUNCTION entries start with an empty symbol list and REF_OPTION type, and the
		// specializer turns REF_OPTION cells into FunctionFieldData.
		dataType.addFactory( new ConfigFunctionFactory( getConfigService(), "FUNCTION",new ConfigOptionType(new ArrayList<String>(), ConfigFieldType.REF_OPTION)));

	
		
		// The column's default variable is a fresh self-defining option whose type is replaced by
		// the union built above, so Data cells are typed by that union.
		table.addNewColumn(COLUMN_DATA, new ConfigSelfDefiningOptionFactory(this.getConfigService()).make(new Object[]{}).setConfigType(dataType));
		
		// These eleven symbols are the only allowed attributes, and setMultiOption permits several
		// per row; the specializer turns each chosen one into a FieldAttribute with value "1".
		ConfigOptionType attrRequired = new ConfigOptionType(new String[]{"NoAttributes", "NoChange", "MustEnter", "GtEqualZero", "LtEqualZero", "NotEqualZero", "Hidden", "List", "Array", "Encrypted", "EqualZero"}).setMultiOption();
		attrRequired.setFactory(new ConfigMultiOptionFactory("attributes", attrRequired));
		// addNewColumn returns the new column, which is then marked as the table's attribute
		// column.
		table.setAttributeColumn(table.addNewColumn(COLUMN_ATTRIBUTES, new ConfigMultiOption(attrRequired)));

		table.setMetaInformation(METAINFO_PRIMARY_ASP);

		// Called last, after every column and the meta information are in place.
		table.setImmutable();

		return table;
	}

}
