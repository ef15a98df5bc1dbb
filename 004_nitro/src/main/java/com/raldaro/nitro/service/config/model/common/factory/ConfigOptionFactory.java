package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;

public class ConfigOptionFactory extends ConfigVariableTypeAwareFactory {
	
	private ArrayList<String> mSymbols = null;
	private ConfigOptionType mOptType = null;
	
	/**
	 * Creates a factory for options of the given type, keeping a copy of the
	 * type's symbols.
	 */
	public ConfigOptionFactory(String name, ConfigOptionType type) {
		super(name, null, 0);

		this.mOptType = type;
		setType(type);
		// Copies the symbols now, so later changes to the type's list do not reach this factory.
		mSymbols = new ArrayList<String>(type.getSymbols());
	}

	@Override
	public ConfigVariable make(Object [] args) {
		String sym = null;

		// Only reachable when the constructor got a null type, which line 220 would already have
		// dereferenced.
		if (mOptType == null) {
			mOptType = (ConfigOptionType) new ConfigOptionType(mSymbols).setFactory(this);
			setType(mOptType);
		}
		// With null args the symbol stays null.
		if (args != null) {
			if (args.length == 1 && args[0] instanceof String) {
				sym = (String) args[0];	
			}
			// If the symbol in the arguments wasn't selectable, go ahead and set the symbol
			// to the first symbol in the type's list.
			if ((sym == null || ("".equals(sym) && !mSymbols.contains("")))
					&& mSymbols.size() > 0) {
				sym = mSymbols.get(0);
			}
		}
		switch (mOptType.getCode()) {
		// Code 18 types produce enum variables; every other code produces a plain option.
		case 18:
			return new ConfigEnum(mOptType, sym);
		default:
			return new ConfigOption(mOptType, sym);
		}
	}

}
