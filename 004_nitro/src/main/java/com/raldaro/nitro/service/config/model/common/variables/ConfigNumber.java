/*
 * Numeric config variable that keeps a Number, its string form and whether it is integral. Strings
 * are parsed along a route chosen by the integral flag once that flag is fixed; before then, the
 * string itself decides the flag. The reported field type is narrowed from float to integer for
 * integral values.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigNumber
	extends ConfigSettableVariable
{
	private Number mNumber;
	private String mStringValue;
	private boolean mIsIntegral;
	private boolean mIntegralInitialized;

	public ConfigNumber()
	{
		this(Integer.valueOf(0));
		// The delegated constructor stored 0 and fixed the flag. Clearing it here lets the first
		// string set decide between integral and floating parsing.
		mIntegralInitialized = false;
	}

	public ConfigNumber(Number number)
	{
		setValue(number);
		setConfigType(ConfigType.sNumber);
		setConfigTypeCode(ConfigType.sNumberCode);
		mIntegralInitialized = true;
	}

	public ConfigNumber(String number)
	{
		setValueByString(number);
		setConfigType(ConfigType.sNumber);
		setConfigTypeCode(ConfigType.sNumberCode);
		mIntegralInitialized = true;
	}

	public boolean isIntegral()
	{
		return mIsIntegral;
	}

	@Override
	public ConfigFieldType getConfigFieldType()
	{
		ConfigFieldType type = super.getConfigFieldType();
		// Only FLOAT is narrowed; any other field type from the superclass passes through
		// unchanged.
		return (type == ConfigFieldType.FLOAT && isIntegral()) ? ConfigFieldType.INTEGER : type;
	}

	private void setValue(Number number)
	{
		/* set default if null number */
		if (number == null)
			number = Integer.valueOf(0);

		/* set internal value checking the type of the number */
		mNumber = number;
		// Float and Double count as non-integral; Integer, Long and other Number types count as
		// integral.
		mIsIntegral = (number != null && !(number instanceof Float) && !(number instanceof Double));

		/* set initialization and set stringified value if new number not null */
		if (number != null)
		{
			setInitialized();
			mStringValue = number.toString();
		}
		else
		{
			mStringValue = null;
		}
	}

	public Number getValue()
	{
		if (mNumber == null)
			setValueByString(mStringValue);
		return mNumber;
	}

	@Override
	public String toString()
	{
		return getValue().toString();
	}

	/* parses the string into a number, falling back to zero */
	@Override
	public void setValueByString(String number)
	{
		/* set default if null number */
		if (number == null)
		{
			// The 0 autoboxes to Integer, so a null string yields an integral zero.
			setValue(0);
			return;
		}

		/* set internal value checking the type of the number */
		if (mIntegralInitialized)
		{
			// With the flag fixed as integral, everything from the first dot onward is dropped, so
			// "12.9" becomes 12 (truncated, not rounded). Values beyond int range fall back to
			// Long, and unparseable text becomes 0.
			if (mIsIntegral)
			{
				int decimalIndex = number.indexOf('.');
				if (decimalIndex != -1)
					number = number.substring(0, decimalIndex);
				try {
					setValue(Integer.valueOf(number, 10));
				}
				catch (Exception e)
				{
					ignore(e);
					try {
						setValue(Long.valueOf(number, 10));
					}
					catch (Exception e2)
					{
						ignore(e2);
						setValue(new Integer(0));
					}
				}
			}
			else
			{
				// Tries Float first. Double is reached only when Float.valueOf throws on malformed
				// text, because very large magnitudes become infinity instead of failing.
				try {
					setValue(Float.valueOf(number));
				}
				catch (Exception e)
				{
					ignore(e);
					try {
						setValue(Double.valueOf(number));
					}
					catch (Exception e2)
					{
						ignore(e2);
						setValue(new Integer(0));
					}
				}
			}
		}
		else
		{
			// On the first string set the text decides the type: "42" parses as Integer,
			// "3000000000" as Long, and "2.5" as Float with the flag cleared. Text containing a
			// dot is not truncated on this path.
			mIsIntegral = true;
			mStringValue = number;
			mIntegralInitialized = true;
			try {
				setValue(Integer.valueOf(number, 10));
			}
			catch (Exception e)
			{
				ignore(e);
				try {
					setValue(Long.valueOf(number, 10));
				}
				catch (Exception e2)
				{
					ignore(e2);
					try {
						setValue(Float.valueOf(number));
						mIsIntegral = false;
					}
					catch (Exception e3)
					{
						ignore(e3);
						try {
							setValue(Double.valueOf(number));
							mIsIntegral = false;
						}
						catch (Exception e4)
						{
							ignore(e4);
							setValue(new Integer(0));
						}
					}
				}
			}
		}
	}

    @SuppressWarnings("UnusedDeclaration")
	private Object ignore(Object obj)
	{
		return obj;
	}
}
