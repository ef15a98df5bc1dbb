/*
 * Converts a configuration table into a SecondaryAsp in which the columns define the fields and
 * the rows supply values. The three-argument specialize first builds one Field per column from its
 * name, description, attributes and default variable, and records each Field by name. It then
 * walks every row's cells and turns each cell into a typed Value linked to the Field of its
 * column. The sharing name and known name are passed unchanged to the result.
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

	/**
	 * A single shared instance is used, and the conversion keeps its state only in locals.
	 */
	private static final SecondaryAspSpecializer sInstance = new SecondaryAspSpecializer();
	
	public static SecondaryAspSpecializer getInstance() {
		return sInstance;
	}
	
	@Override
	public ConfigModelObject specialize(ConfigVariable toSpecialize) {
		throw new UnsupportedOperationException("TODO");
	}
	
	public ConfigModelObject specialize(String sharingName, String knownName, ConfigVariable source) {
		// The source must be a ConfigTable.
		ConfigTable table = (ConfigTable)source;
		Structure struct = new Structure();
		ValueList valueList = new ValueList();
		
		List<Field> fields = struct.getFields();
		
		// This map lets the row pass find each cell's defining field by column name. With
		// duplicate column names the map keeps the later field, but both stay in the field list.
		Map<String, Field> nameToField = new HashMap<String, Field>(4);
		for (ConfigTableColumn column: table.getColumns()) {
			String columnName = column.getName();
			String description =  column.getDescription();
			
			List<FieldAttribute> attrs = new LinkedList<FieldAttribute>();
			for (String attr: column.getAttributes())
				attrs.add(new FieldAttribute(attr, "1"));
			
			ConfigVariable defaultVar = column.getDefaultVariable();
			FieldData data = null;
			
			ConfigType cType = defaultVar.getConfigType();
			// A default type code with no case here leaves data null, and the field is still added
			// with that null data.
			switch (defaultVar.getConfigTypeCode()) {
			case 1:
				// For code 1, only the type's symbol set is copied into the field, with no chosen
				// symbol.
				data = new OptionFieldData(((ConfigOptionType)cType).getSymbols());
				break;
			case 2:
				ConfigString configStr = (ConfigString)defaultVar;
				// false is passed here, where PrimaryAspSpecializer passes true for the same data
				// types.
				data = new StringFieldData(configStr.getValue(), configStr.getSizeLimit(), false);
				break;
			case 4:
				ConfigNumber configNum = (ConfigNumber)defaultVar;
				if (configNum.isIntegral())
					data = new IntegerFieldData(configNum.getValue().intValue(), false);
				else
					data = new FloatFieldData(configNum.getValue().floatValue(), false);
				break;
			case 3:
			case 16:
				ConfigBoolean configBool = (ConfigBoolean)defaultVar;
				data = new BooleanFieldData(configBool.getValue(), false, configBool.isIntegral());
				break;
			case 18:
				// The enum field takes its symbol set from the default's type, which must be a
				// ConfigOptionType.
				data = new EnumFieldData(((ConfigOptionType)cType).getSymbols());
				break;
			case 14:
				ConfigRef ref = (ConfigRef)defaultVar;
				data = new FunctionFieldData(ref.getSharingName(), ref.getSymbol());
				break;
			}
			
			// The column description serves as the field's prompt, and secondary fields get no
			// card hint.
			Field field = new Field(columnName, attrs, description, data, null);
			nameToField.put(columnName, field);
			fields.add(field);
		}
		
		List<Row> rows = valueList.getRows();
		for (ConfigTableRow configRow: table.getRows()) {
			// Cells are read in the row's own order. A cell whose column is not in the map gets a
			// null defining field.
			Iterator<ConfigTableCell> cellIter = configRow.iterator();
			List<Value> values = new LinkedList<Value>();
			while (cellIter.hasNext()) {
				ConfigTableCell configCell = cellIter.next();
				String colName = configCell.getColumn().getName();
				Field definingField = nameToField.get(colName);
				ConfigVariable attrVar = configCell.getConfigVariable();
				Value value = null;
				switch (attrVar.getConfigTypeCode()) {
				case 2:
					value = new StringValue(colName, ((ConfigString)attrVar).getValue(), definingField);
					break;
				case 18:
					value = new EnumValue(colName, ((ConfigEnum)attrVar).getSymbol(), definingField);
					break;
				// Integral boolean cells (code 16) are read like plain boolean ones (code 3).
				case 3:
				case 16:
					ConfigBoolean cellVal = (ConfigBoolean)attrVar;
					value = new BooleanValue(colName, cellVal.getValue(), definingField, cellVal.isIntegral());
					break;
				case 4:
					ConfigNumber cellNum = (ConfigNumber)attrVar;
					if (cellNum.isIntegral())
						value = new IntegerValue(colName, (Integer)cellNum.getValue(), definingField);
					else
						value = new FloatValue(colName, (Float)cellNum.getValue(), definingField);
					break;
				case 1:
					// A code 1 cell must hold a ConfigOption, and only its chosen symbol is kept.
					value = new OptionValue(colName, ((ConfigOption)attrVar).getSymbol(), definingField);
					break;
				case 14:
					ConfigRef ref = (ConfigRef)attrVar;
					// Only the symbol is stored in the value. The sharing name lives in the field
					// data built from the column default.
					value = new FunctionValue(colName, ref.getSymbol(), definingField);
					break;
				}
				// cells of unsupported types are skipped
				if (value == null)
					continue;
				values.add(value);
			}
			// Each row points to the shared structure and holds only the supported cells, so it
			// can have fewer values than there are columns.
			rows.add(new Row(struct, values));
		}
		return new SecondaryAsp(sharingName, knownName, struct, valueList);
	}

}
