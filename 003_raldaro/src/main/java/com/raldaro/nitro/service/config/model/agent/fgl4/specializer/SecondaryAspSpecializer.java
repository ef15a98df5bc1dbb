/*
 * Converts a secondary ASP table into a SecondaryAsp model in two passes. First, each column
 * becomes a Field whose name, prompt (the column description), attributes and FieldData come from
 * the column and its default variable. Then each table row becomes a Row of Values, each value
 * linked to its column's Field by name. The three-argument specialize does this work, passing the
 * sharing name and known name unchanged to SecondaryAsp. One static instance is shared.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.specializer;

import com.raldaro.nitro.service.config.model.agent.fgl4.BooleanFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.BooleanValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.EnumFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.EnumValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.Field;
import com.raldaro.nitro.service.config.model.agent.fgl4.FieldAttribute;
import com.raldaro.nitro.service.config.model.agent.fgl4.FieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.FloatFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.FloatValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.FunctionFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.FunctionValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.IntegerFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.IntegerValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.OptionFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.OptionValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.Row;
import com.raldaro.nitro.service.config.model.agent.fgl4.SecondaryAsp;
import com.raldaro.nitro.service.config.model.agent.fgl4.StringFieldData;
import com.raldaro.nitro.service.config.model.agent.fgl4.StringValue;
import com.raldaro.nitro.service.config.model.agent.fgl4.Structure;
import com.raldaro.nitro.service.config.model.agent.fgl4.Value;
import com.raldaro.nitro.service.config.model.agent.fgl4.ValueList;
import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.specializer.Specializer;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SecondaryAspSpecializer extends Specializer {
	private final static SecondaryAspSpecializer sInstance = new SecondaryAspSpecializer();
	
	public static SecondaryAspSpecializer getInstance() {
		return sInstance;
	}

	@Override
	public ConfigModelObject specialize(ConfigVariable source) {
		throw new UnsupportedOperationException("TODO"); //$NON-NLS-1$
	}

	public ConfigModelObject specialize(String sharingName, String knownName, ConfigVariable source) {
		// The source must be a ConfigTable, or the cast throws ClassCastException.
		ConfigTable table = (ConfigTable)source;
		
		Structure structure = new Structure();
		
		// Starts empty, unlike the primary conversion, and rows are added in the second pass.
		ValueList valueList = new ValueList();
		
		List<Field> fields = structure.getFields();

		// Lets the row pass find each cell's Field by column name. With duplicate column names,
		// the later Field wins here, while both stay in the fields list.
		Map<String, Field> name2field = new HashMap<String, Field>(4);
		
		for(ConfigTableColumn column : table.getColumns()) {
			String name = column.getName();
			String prompt = column.getDescription();

			List<FieldAttribute> attributes = new LinkedList<FieldAttribute>();
			for(String attribute : column.getAttributes()) {
				attributes.add(new FieldAttribute(attribute, "1")); //$NON-NLS-1$
			}
			
			ConfigVariable defaultVariable = column.getDefaultVariable();
			FieldData data = null;
			// Read before the switch because the OPTION and ENUM cases take their symbols from the
			// type rather than from the variable.
			ConfigType type = defaultVariable.getConfigType();
			switch(defaultVariable.getConfigFieldType()) {
			case OPTION: {
				 data = new OptionFieldData(((ConfigOptionType)type).getSymbols());
				 break;
			}
			case STRING: {
				ConfigString configStr = (ConfigString)defaultVariable;
				data = new StringFieldData(configStr.getValue(), configStr.getSizeLimit(), false);
				break;
			}
			case INTEGRAL_BOOLEAN :
			case BOOLEAN: {
				ConfigBoolean booleanVariable = (ConfigBoolean)defaultVariable;
				data = new BooleanFieldData(booleanVariable.getValue(), false, booleanVariable.isIntegral());
				break;
			}
			case INTEGER :
			case FLOAT : {
				ConfigNumber configNum = (ConfigNumber)defaultVariable;
				// Column defaults go through intValue and floatValue, so any Number works here,
				// whereas the row pass below casts to Integer or Float.
				data = (configNum.isIntegral())
						? new IntegerFieldData(configNum.getValue().intValue(), false)
						: new FloatFieldData(configNum.getValue().floatValue(), false);
				break;
			}
			case REF_OPTION: {
				ConfigRef ref = (ConfigRef)defaultVariable;
				data = new FunctionFieldData(ref.getSharingName(), ref.getSymbol());
				break;
			}
			case ENUM: {
				data = new EnumFieldData(((ConfigOptionType)type).getSymbols());
				break;
			}
				// Other types leave data null, but a field is still created for the column.
				default:
					break;
			}

			// Secondary fields carry no card hint.
			Field field = new Field(name, attributes, prompt, data, null);
			name2field.put(name, field);
			fields.add(field);
		}
		
		List<Row> rows = valueList.getRows();
		for(ConfigTableRow row : table.getRows()) {
			// Cells are visited in the row's own order. A cell whose column name has no Field gets
			// a null defining field.
			Iterator<ConfigTableCell> cit = row.iterator();
			List<Value> rowSet = new LinkedList<Value>();
			while(cit.hasNext()) {
				ConfigTableCell cell = cit.next();
				String name = cell.getColumn().getName();
				Field definingField = name2field.get(name);
				ConfigVariable cellContents = cell.getConfigVariable();
				Value value = null;
				// The cell's type, not the column default's, selects the Value subclass, and each
				// value keeps its column name.
				switch(cellContents.getConfigFieldType()) {
				// INTEGRAL_BOOLEAN cells share the BOOLEAN case.
				case OPTION:
					value = new OptionValue(name, ((ConfigOption) cellContents).getSymbol(), definingField);
					break;
				case STRING:
					value = new StringValue(name, ((ConfigString)cellContents).getValue(), definingField);
					break;
				case INTEGRAL_BOOLEAN:
				case BOOLEAN: {
					ConfigBoolean cellBoolean = (ConfigBoolean) cellContents;
					value = new BooleanValue(name, cellBoolean.getValue(), definingField, cellBoolean.isIntegral());
					break;
				}
				case INTEGER:
				case FLOAT: {
					ConfigNumber cellNumber = (ConfigNumber) cellContents;
					// Unlike the column pass, these casts require the stored value to actually be
					// an Integer or Float.
					value = (cellNumber.isIntegral())
							? new IntegerValue(name, (Integer) cellNumber.getValue(), definingField)
							: new FloatValue(name, (Float) cellNumber.getValue(), definingField);
							break;
				}
				case REF_OPTION: {
					ConfigRef ref = (ConfigRef) cellContents;
					value = new FunctionValue(name, ref.getSymbol(),definingField);
					break;
				}
				case ENUM: {
					value = new EnumValue(name, ((ConfigEnum)cellContents).getSymbol(), definingField);
					break;
				}
					// Skipping such cells means a Row can hold fewer values than there are
					// columns.
					default:
						// Cells of other types are skipped
						continue;
				}
				rowSet.add(value);
			}
			// Every Row refers to the same Structure built in the first pass.
			rows.add(new Row(structure, rowSet));
		}
		
		return new SecondaryAsp(sharingName, knownName, structure, valueList);
	}
}
