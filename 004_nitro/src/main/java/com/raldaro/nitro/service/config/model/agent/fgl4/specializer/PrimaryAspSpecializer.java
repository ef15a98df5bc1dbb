/*
 * Converts a configuration table, in which each row describes one field, into a PrimaryAsp made of
 * a Structure of Fields and a ValueList over that structure. specialize indexes the columns by
 * name and then reads each row's Name, Prompt, Attributes and Data cells. It builds the field's
 * data from the type code of the Data cell and attaches a card hint. A row with code 11 adds no
 * field. It sets the current card title and restarts the count that numbers prompted fields under
 * it.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.specializer;

import com.raldaro.nitro.service.config.model.agent.fgl4.BooleanFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.EnumFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.Field;
import com.raldaro.nitro.service.config.model.agent.fgl4.FieldAttribute;
import com.raldaro.nitro.service.config.model.agent.fgl4.FieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.FieldGuiCardHint;
import com.raldaro.nitro.service.config.model.agent.fgl4.FloatFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.FunctionFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.IntegerFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.OptionFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.PrimaryAsp;
import com.raldaro.nitro.service.config.model.agent.fgl4.StringFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.Structure;
import com.raldaro.nitro.service.config.model.agent.fgl4.ValueList;
import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.specializer.Specializer;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrimaryAspSpecializer extends Specializer {
	
	/**
	 * One shared instance serves every call, because specialize keeps all of its working state in
	 * locals.
	 */
	private static final PrimaryAspSpecializer sInstance = new PrimaryAspSpecializer();
	
	public static PrimaryAspSpecializer getInstance() {
		return sInstance;
	}
	
	@Override
	public ConfigModelObject specialize(ConfigVariable toSpecialize){
		// The argument must be a ConfigTable, and rows are read through columns named "Name",
		// "Prompt", "Attributes" and "Data".
		ConfigTable table = (ConfigTable)toSpecialize;
		Structure struct = new Structure();
		
		List<Field> fields = struct.getFields();
		
		// If two columns share a name, the later one replaces the earlier in this map.
		Map<String, ConfigTableColumn> columns = new HashMap<String, ConfigTableColumn>(4);
		for (ConfigTableColumn col: table.getColumns())
			columns.put(col.getName(), col);
		
		// colRef counts the rows with a non-empty prompt since the last title row, including the
		// current row. For example, a title row followed by prompts "A", "" and "B" gives
		// positions 1, 1 and 2.
		int colRef = 0;
		String hintName = null;
		FieldGuiCardHint hint = null;
		for (ConfigTableRow row: table.getRows()) {
			// The Name and Prompt cells must hold ConfigString values, or the casts fail.
			String fieldName = ((ConfigString)row.getCellForColumn(columns.get("Name")).getConfigVariable()).getValue();
			String prompt = ((ConfigString)row.getCellForColumn(columns.get("Prompt")).getConfigVariable()).getValue();
			if (prompt != null && !prompt.equals(""))
				colRef += 1;
			
			ConfigMultiOption attrOptions 
					= (ConfigMultiOption)row.getCellForColumn(columns.get("Attributes")).getConfigVariable();
			List<FieldAttribute> fieldAttr = new ArrayList<FieldAttribute>(attrOptions.getSymbols().size());
			// Each selected attribute symbol becomes an attribute whose value is "1".
			for (String symbol: attrOptions.getSymbols())
				fieldAttr.add(new FieldAttribute(symbol, "1"));
			
			ConfigVariable dataVar = row.getCellForColumn(columns.get("Data")).getConfigVariable();
			FieldData fieldData = null;
			// Any code without a case throws, which aborts the whole conversion.
			switch(dataVar.getConfigTypeCode()) {
			case 2:
				ConfigString configString = (ConfigString)dataVar;
				fieldData 
						= new StringFieldData(
								configString.getValue(), configString.getSizeLimit(), true);
				break;
			case 4:
				ConfigNumber cNum = (ConfigNumber)dataVar;
				// The runtime type of the value must match isIntegral, Integer or Float, or the
				// cast fails.
				if (cNum.isIntegral())
					fieldData = new IntegerFieldData(((Integer)cNum.getValue()).intValue(), true);
				else
					fieldData = new FloatFieldData(((Float)cNum.getValue()).floatValue(), true);
				break;
			case 3:
			case 16:
				ConfigBoolean cb = (ConfigBoolean)dataVar;
				fieldData = new BooleanFieldData(cb.getValue(), true, cb.isIntegral());
				break;
			case 12:
				ConfigSelfDefiningOption optVar = (ConfigSelfDefiningOption)dataVar;
				// When the full symbol set is saved, it is kept along with the choice. Otherwise
				// only the chosen symbol is kept, as a one-element list.
				if (optVar.saveSymbolSet()) {
					fieldData = new OptionFieldData(optVar.getSymbols(), optVar.getChosenSymbol());
				} else {
					List<String> symbol = new ArrayList<String>(1);
					symbol.add(optVar.getChosenSymbol());
					fieldData = new OptionFieldData(symbol);
				}
				break;
			case 11:
				// starts a new card: following fields are numbered under this title
				colRef = 0;
				hintName = ((ConfigString)dataVar).getValue();
				// The continue skips the hint update and the field add, so a title row never
				// becomes a field.
				continue;
			case 18:
				ConfigEnum cEnum = (ConfigEnum)dataVar;
				
				// Without an option type, the enum data has no symbols, but the chosen symbol is
				// still set.
				ConfigOptionType optionType = (ConfigOptionType)cEnum.getConfigType();
				EnumFieldData enumFieldData 
						= optionType != null ? new EnumFieldData(optionType.getSymbols()) : new EnumFieldData();
				enumFieldData.setChosenSymbol(cEnum.getSymbol());
				
				fieldData = enumFieldData;
				break;
			case 14:
				ConfigRef configRef = (ConfigRef)dataVar;
				fieldData = new FunctionFieldData(configRef.getSharingName(), configRef.getSymbol());
				break;
			default:
				throw new RuntimeException(
						"Unknown field data ConfigType code:  " 
								+ dataVar.getConfigTypeCode());
			}
			// Rows before the first title row keep a null hint. After that row, each field gets a
			// new hint carrying the current title and count.
			if (hintName != null)
				hint = new FieldGuiCardHint(hintName, colRef);
			fields.add(new Field(fieldName, fieldAttr, prompt, fieldData, hint));
		}
		
		// The ValueList is built from the finished structure, after every row has added its field.
		return new PrimaryAsp(struct, new ValueList(struct));
	}
}
