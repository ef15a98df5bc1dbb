/*
 * Exposes a configuration model whose root variable is a table as a set of named fields. Every
 * field lookup goes through ConfigModelUtil against that root table. Each typed getter then checks
 * the variable's runtime class before unwrapping it, and throws InvalidFieldTypeException for a
 * null variable or the wrong type. getRef resolves a reference field by asking the model's config
 * service for a secondary ASP and wrapping the result with PcmBeanFactory. Field metadata is built
 * from table rows by the nested RowBasedFieldMetadata, which reads the cells in the columns named
 * Name, Attributes, Prompt and Data.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSettableVariable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableCell;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;
import com.raldaro.nitro.service.sl.interfaces.config.IAspFieldMetadata;
import com.raldaro.nitro.service.sl.interfaces.config.IPrimaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.ISecondaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.InvalidFieldTypeException;

import java.util.ArrayList;
import java.util.List;

public class PrimaryAspBean extends PersistableConfigModelBean implements IPrimaryAsp {
	private static final LogCategory CAT = LogCategory.getInstance(PrimaryAspBean.class);

	PrimaryAspBean(PersistableConfigModel configObject) {
		super(configObject);
		// The check runs only when the JVM has assertions enabled; otherwise a non-primary model
		// is accepted here and fails later, at the cast in getRootVar.
		assert ConfigModelUtil.isPrimaryASP(configObject); 
	}

	/**
	 * The root is read from the model on every call rather than cached, so replacing the model's
	 * root variable is seen at once; a root that is not a ConfigTable gives a ClassCastException.
	 */
	private ConfigTable getRootVar() {
		return (ConfigTable)getPersistableConfigModel().getRootConfigVariable();
	}
	
	@Override
	public boolean getBoolean(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		// A null variable from the lookup is reported as a type error, not as a missing field.
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigBoolean)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a boolean value");
		}
		
		return ((ConfigBoolean)var).getBooleanValue();
	}

	@Override
	public int getInt(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigNumber)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a number");
		}

		// Checking for an integral value first means a stored 2.5 is rejected instead of being
		// silently truncated to 2 by intValue.
		if (!((ConfigNumber)var).isIntegral()) {
			throw new InvalidFieldTypeException("Field " + fieldName + " holds a non-integral number");
		}

		return ((ConfigNumber)var).getValue().intValue();
	}

	@Override
	public Number getNumber(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigNumber)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a number");
		}

		// Unlike getInt, the stored Number is returned as it is, whether or not it is integral.
		return ((ConfigNumber)var).getValue();
	}

	@Override
	public int getOrdinal(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigEnum)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a enum");
		}

		return ((ConfigEnum)var).getOrdinal();
	}

	@Override
	public ISecondaryAsp getRef(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigRef)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a reference to secondary ASP");
		}

		ConfigRef ref = (ConfigRef)var;
                PersistableConfigModel cfg = super.getPersistableConfigModel();
		// The secondary ASP is looked up using this model's namespace and agent type together with
		// the reference's sharing name and symbol. Each call builds a new bean through
		// PcmBeanFactory.
		return (ISecondaryAsp) PcmBeanFactory.createPcmBean(cfg.getConfigService().getSecondaryAsp(cfg.getNamespace(), cfg.getAgentType(), ref.getSharingName(), ref.getSymbol()));
	}

	@Override
	public String getString(String fieldName)
			throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		// Any settable variable qualifies, not only string ones; its text comes from that
		// variable's toString.
		if (!(var instanceof ConfigSettableVariable)) {
			throw new InvalidFieldTypeException("Field " + fieldName + " does not hold a string value");
		}

		return ((ConfigSettableVariable)var).toString();
	}

	@Override
	public IPrimaryAsp setValueByString(String fieldName, String valueStr)
			throws ConfigFieldNotFoundException, InvalidFieldTypeException {
		ConfigVariable var = ConfigModelUtil.getFieldVariableFromConfigTable(getRootVar(), fieldName);
		if (var == null) {
			throw new InvalidFieldTypeException("Field " + fieldName + " has null value");
		}
		
		if (!(var instanceof ConfigSettableVariable)) {
			throw new InvalidFieldTypeException("Cannot set value of field " + fieldName + " with a String");
		}

		((ConfigSettableVariable)var).setValueByString(valueStr);
		// Returning this lets callers chain several setValueByString calls.
		return this;
	}

	@Override
	public IAspFieldMetadata getFieldMetadata(String fieldName) throws ConfigFieldNotFoundException {
		// This uses the same row lookup as hasField, so hasField returning true means this method
		// will not throw ConfigFieldNotFoundException.
		ConfigTableRow	row = ConfigModelUtil.findFieldRowFromConfigTable(getRootVar(), fieldName);
		
		if (row != null) {
			return new RowBasedFieldMetadata(row);
		}
		
		throw new ConfigFieldNotFoundException("Field " + fieldName + " is not found");
	}

	@Override
	public IAspFieldMetadata[] getFieldsMetadata() {
                // The rows are copied into an array first; a row whose Name cell is missing or
                // null gets a null name and is left out of the result.
                ConfigTableRow[] rows = getRootVar().getRows().toArray(new ConfigTableRow[getRootVar().getRows().size()]);
                List<IAspFieldMetadata> results = new ArrayList<IAspFieldMetadata>(rows.length);
                for (int i = 0; i < rows.length; i++) {
                    RowBasedFieldMetadata row = new RowBasedFieldMetadata(rows[i]);
                    if (row.getName() != null) {
                        results.add(row);
                    }
                }
                return results.toArray(new IAspFieldMetadata[results.size()]);
	}
	
	@Override
	public boolean hasField(String fieldName) {
		return ConfigModelUtil.findFieldRowFromConfigTable(getRootVar(), fieldName)!=null;		
	}
	
	/**
	 * The name, attributes and prompt are copied out of the row once, in the constructor, so later
	 * edits to those cells are not seen. mData keeps the variable object itself.
	 */
	private static class RowBasedFieldMetadata implements IAspFieldMetadata {
		private final ConfigTableRow mRow;
		private String mName;
		private List<String> mAttributes;
		private String mPrompt;
		private ConfigVariable mData;
		
		public RowBasedFieldMetadata(ConfigTableRow row) {
			mRow = row;
			// Cells are matched to columns by exact column name, and cells in any other column are
			// ignored. The casts assume Name and Prompt hold ConfigString values and Attributes
			// holds a ConfigMultiOption.
			for (ConfigTableCell cell : mRow) {
				if (cell.getColumn().getName().equals("Name")) {
					mName = ((ConfigString) cell.getConfigVariable()).getValue();
				}
				if (cell.getColumn().getName().equals("Attributes")) {
					mAttributes = ((ConfigMultiOption) cell.getConfigVariable()).getSymbols();
				}
				if (cell.getColumn().getName().equals("Prompt")) {
					mPrompt = ((ConfigString) cell.getConfigVariable()).getValue();
				}
				if (cell.getColumn().getName().equals("Data")) {
					mData = cell.getConfigVariable();
				}
			}
		}
		
		@Override
		public String getAttribute(String name) {
			// An attribute is a presence flag: "1" when it is among the row's attribute symbols,
			// null when it is not.
			if (mAttributes.contains(name)) return "1";
			else return null;
		}

		@Override
		public String[] getAttributeNames() {
			return mAttributes.toArray(new String[mAttributes.size()]);
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String[] getOptions() throws InvalidFieldTypeException {
			// Both option kinds give their symbols: a ConfigOption returns an array directly, and
			// a ConfigSelfDefiningOption's list is converted to one. Any other data type, or no
			// data cell, throws.
			if (mData != null && mData instanceof ConfigOption) {
				return ((ConfigOption)mData).getSymbols();
			}
			
			else if (mData != null && mData instanceof ConfigSelfDefiningOption) {
				List<String> symbols = ((ConfigSelfDefiningOption) mData).getSymbols();
				return symbols.toArray(new String[symbols.size()]);
			}
			
			throw new InvalidFieldTypeException("Field " + getName() + " is not an option field");
		}

		@Override
		public String getPrompt() {
			return mPrompt;
		}

		@Override
		public String getSharingName() throws InvalidFieldTypeException {
			// Only a reference field has a sharing name; it is the same value getRef uses to
			// resolve the secondary ASP.
			if (mData != null && mData instanceof ConfigRef) {
				return ((ConfigRef)mData).getSharingName();
			}
			throw new InvalidFieldTypeException("Field " + mName + " is not a reference to a secondary ASP");
		}

		@Override
		public ConfigFieldType getType() {
			// The field type is taken from the variable in the row's Data cell.
			return mData.getConfigFieldType();
		}
	}
}
