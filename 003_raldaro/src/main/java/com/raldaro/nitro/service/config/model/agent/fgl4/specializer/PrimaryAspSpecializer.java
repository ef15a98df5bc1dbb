/*
 * Converts a primary ASP table, shaped as PrimaryAspCvf builds it, into a PrimaryAsp model. Each
 * row becomes a Field in a Structure, with its name, prompt, attributes and typed field data read
 * from the row's cells. A row whose Data is a TITLE yields no field; instead it starts a section
 * whose title, together with a running count of prompted rows, is attached to later fields as a
 * FieldGuiCardHint. The Structure is returned with a ValueList built from it, through one shared
 * stateless instance.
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
	private final static PrimaryAspSpecializer sInstance = new PrimaryAspSpecializer();

	public static PrimaryAspSpecializer getInstance() {
		return sInstance;
	}

	@Override
	public ConfigModelObject specialize(ConfigVariable source) {
		// The source must be a ConfigTable, or the cast throws ClassCastException.
		ConfigTable table = (ConfigTable)source;
		Structure structure = new Structure();
		List<Field> fields = structure.getFields();

		// Columns are indexed by name so that each row's cells can be fetched with the literal
		// names below, which must match PrimaryAspCvf's columns.
		Map<String, ConfigTableColumn> name2column = new HashMap<String, ConfigTableColumn>(4);
		for (ConfigTableColumn column : table.getColumns()) {
			name2column.put(column.getName(), column);
		}

		// Counts prompted rows since the last TITLE. For example, after a TITLE, rows with prompts
		// "A", "" and "B" get line numbers 1, 1 and 2.
		int lineNumber = 0;
		String title = null;
		FieldGuiCardHint hint = null;
		
		for (ConfigTableRow row : table.getRows()) {
			String name = ((ConfigString)row.getCellForColumn(name2column.get("Name")).getConfigVariable()).getValue();
			String prompt = ((ConfigString)row.getCellForColumn(name2column.get("Prompt")).getConfigVariable()).getValue();
			// A null or empty prompt keeps the previous line number.
			if(prompt!=null && !prompt.equals("")) {
				lineNumber++;
			}
			
			ConfigMultiOption attrOptions = (ConfigMultiOption)row.getCellForColumn(name2column.get("Attributes")).getConfigVariable();
			// With no attributes chosen the list stays empty.
			List<FieldAttribute> fieldAttr = new ArrayList<FieldAttribute>(attrOptions.getSymbols().size());
			for (String attrName : attrOptions.getSymbols()) {
				fieldAttr.add(new FieldAttribute(attrName, "1"));
			}

			ConfigVariable dataVariable = row.getCellForColumn(name2column.get("Data")).getConfigVariable();
			FieldData fieldData;
			// The data cell's concrete field type selects the FieldData kind. The constructors
			// here get true, where SecondaryAspSpecializer passes false.
			switch (dataVariable.getConfigFieldType()) {
			case BOOLEAN :
			case INTEGRAL_BOOLEAN : {
				ConfigBoolean booleanVariable = (ConfigBoolean)dataVariable;
				fieldData = new BooleanFieldData(booleanVariable.getValue(), true, booleanVariable.isIntegral());
				break;
			}
			case INTEGER :
			case FLOAT : {
				ConfigNumber number = (ConfigNumber)dataVariable;
				// isIntegral, not the case label, chooses integer or float, and the value must
				// then actually be an Integer or Float for the cast to succeed.
				fieldData = (number.isIntegral()) 
						? new IntegerFieldData((Integer)number.getValue(), true) 
						: new FloatFieldData((Float)number.getValue(), true);
				break;
			}
			case STRING : {
				ConfigString cStr = (ConfigString)dataVariable;
				fieldData = new StringFieldData(cStr.getValue(), cStr.getSizeLimit(), true);
				break;
			}
			case SELF_DEFINING_OPTIONS : {
				ConfigSelfDefiningOption csdo = (ConfigSelfDefiningOption) dataVariable;
				// With saveSymbolSet true, the full symbol list and the choice are kept; otherwise
				// only the chosen symbol survives, as a one-element list.
				if(csdo.saveSymbolSet())
					fieldData = new OptionFieldData(csdo.getSymbols(), csdo.getChosenSymbol());
				else {
					ArrayList<String> chosenSymbol = new ArrayList<String>(1);
					chosenSymbol.add(csdo.getChosenSymbol());
					fieldData = new OptionFieldData(chosenSymbol);
				}
				break;
			}
			case ENUM : {
				ConfigEnum enumVar = (ConfigEnum)dataVariable;
				ConfigOptionType enumType = enumVar.getConfigType();
				// An enum without a type gets field data with no symbol list, but its chosen
				// symbol is still set.
				EnumFieldData enumData = (enumType != null) 
						? new EnumFieldData(enumType.getSymbols())
						: new EnumFieldData();
				enumData.setChosenSymbol(enumVar.getSymbol());
				fieldData = enumData;
				break;
			}
			case TITLE : {
				// The title becomes current and the count restarts at 0. The continue skips field
				// creation, so neither hint nor fields change for this row.
				title = ((ConfigString) dataVariable).getValue();
				lineNumber = 0;
				continue; // Do not create a field from this
			}
			case REF_OPTION : {
				ConfigRef option = (ConfigRef)dataVariable;
				fieldData = new FunctionFieldData(option.getSharingName(),option.getSymbol());
				break;
			}
			// Any other type, such as a plain OPTION, aborts the whole conversion.
			default :
				throw new RuntimeException ("Unknown field data ConfigType code:  " + dataVariable.getConfigFieldType()); //$NON-NLS-1$
			}
			// Before the first TITLE the hint stays null; after it, every field gets a fresh hint
			// with the current title and count.
			if(title != null) {
				hint = new FieldGuiCardHint(title, lineNumber);
			}
			fields.add(new Field(name, fieldAttr, prompt, fieldData, hint));
		}
		return new PrimaryAsp(structure, new ValueList(structure));
	}

}
