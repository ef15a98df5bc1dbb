/*
 * Maps an integer type code to a new simple factory. It also offers string-factory shortcuts that
 * default the name to "String" and the size limit to -1.
 */
package com.raldaro.nitro.service.config.model.common.factory;

public class ConfigVariableSimpleFactoryFactory {
	
	public static ConfigVariableFactory makeStringFactory() {
		return makeStringFactory("String", -1);
	}
	public static ConfigVariableFactory makeStringFactory(String name) {
		return makeStringFactory(name, -1);

	}
	public static ConfigVariableFactory makeStringFactory(int sizeLimit) {
		return makeStringFactory("String", sizeLimit);
	}
	public static ConfigVariableFactory makeStringFactory(String name,
			int sizeLimit) {
		return new ConfigStringFactory(name, sizeLimit, 2);
	}

	public static ConfigVariableFactory make(int code) {
		switch (code) {
		// Codes without a case, such as 0, return null, so callers must check the result.
		default:
			return null;
		case 2:
		// Codes 2, 8, 11 and 15 all make string factories that keep the requested code.
		case 8:
		case 11:
		case 15:
			return new ConfigStringFactory(code);
		case 3:
			return new ConfigBooleanFactory(false);
		// Codes 3 and 16 differ only in the integral flag passed to the boolean factory.
		case 16:
			return new ConfigBooleanFactory(true);
		case 4:
			return new ConfigNumberFactory();
		case 17:
			return new ConfigClobFactory();
		}
	}
}
