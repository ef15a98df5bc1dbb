package com.raldaro.wcf.datasupport.util;

import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Converts property values to the Java value the caller asks for. Numbers convert into each
 * other, text is parsed, null gives the zero value (false, 0, null). A value that cannot be
 * converted gives an IllegalArgumentException.
 */
public final class ConversionUtils
{
    private ConversionUtils()
    {
    }

    public static boolean convertToBoolean(Object value)
    {
        if (value == null)
        {
            return false;
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String)
        {
            return Boolean.parseBoolean(((String) value).trim());
        }
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue() != 0;
        }
        throw cannotConvert(value, boolean.class);
    }

    public static byte convertToByte(Object value)
    {
        return value == null ? 0 : toNumber(value, byte.class).byteValue();
    }

    public static char convertToChar(Object value)
    {
        if (value == null)
        {
            return 0;
        }
        if (value instanceof Character)
        {
            return ((Character) value).charValue();
        }
        if (value instanceof String && ((String) value).length() == 1)
        {
            return ((String) value).charAt(0);
        }
        if (value instanceof Number)
        {
            return (char) ((Number) value).intValue();
        }
        throw cannotConvert(value, char.class);
    }

    public static double convertToDouble(Object value)
    {
        return value == null ? 0 : toNumber(value, double.class).doubleValue();
    }

    public static float convertToFloat(Object value)
    {
        return value == null ? 0 : toNumber(value, float.class).floatValue();
    }

    public static int convertToInt(Object value)
    {
        return value == null ? 0 : toNumber(value, int.class).intValue();
    }

    public static long convertToLong(Object value)
    {
        if (value instanceof Date)
        {
            return ((Date) value).getTime();
        }
        return value == null ? 0 : toNumber(value, long.class).longValue();
    }

    public static short convertToShort(Object value)
    {
        return value == null ? 0 : toNumber(value, short.class).shortValue();
    }

    public static byte[] convertToBytes(Object value)
    {
        if (value == null || value instanceof byte[])
        {
            return (byte[]) value;
        }
        if (value instanceof String)
        {
            try
            {
                return ((String) value).getBytes("UTF-8");
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        }
        throw cannotConvert(value, byte[].class);
    }

    public static BigDecimal convertToBigDecimal(Object value)
    {
        if (value == null || value instanceof BigDecimal)
        {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Number)
        {
            return value instanceof Double || value instanceof Float ? new BigDecimal(value.toString())
                    : BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof String)
        {
            try
            {
                return new BigDecimal(((String) value).trim());
            }
            catch (NumberFormatException e)
            {
                throw cannotConvert(value, BigDecimal.class);
            }
        }
        throw cannotConvert(value, BigDecimal.class);
    }

    public static BigInteger convertToBigInteger(Object value)
    {
        if (value == null || value instanceof BigInteger)
        {
            return (BigInteger) value;
        }
        return convertToBigDecimal(value).toBigInteger();
    }

    public static Date convertToDate(Object value)
    {
        if (value == null || value instanceof Date)
        {
            return (Date) value;
        }
        if (value instanceof Number)
        {
            return new Date(((Number) value).longValue());
        }
        throw cannotConvert(value, Date.class);
    }

    public static String convertToString(Object value)
    {
        return value == null ? null : value.toString();
    }

    /**
     * Converts a value to the instance class of the property's value type.
     * @throws IllegalArgumentException if it cannot be converted.
     */
    public static Object convertValue(Property property, Object value)
    {
        Type valueType = property.getValueType();
        Class<?> target = valueType == null ? null : valueType.getInstanceClass();
        if (value == null || target == null || target.isInstance(value))
        {
            return value;
        }
        if (target == String.class)
        {
            return convertToString(value);
        }
        if (target == Long.class)
        {
            return Long.valueOf(convertToLong(value));
        }
        if (target == Integer.class)
        {
            return Integer.valueOf(convertToInt(value));
        }
        if (target == Double.class)
        {
            return Double.valueOf(convertToDouble(value));
        }
        if (target == Float.class)
        {
            return Float.valueOf(convertToFloat(value));
        }
        if (target == Short.class)
        {
            return Short.valueOf(convertToShort(value));
        }
        if (target == Byte.class)
        {
            return Byte.valueOf(convertToByte(value));
        }
        if (target == Boolean.class)
        {
            return Boolean.valueOf(convertToBoolean(value));
        }
        if (target == Character.class)
        {
            return Character.valueOf(convertToChar(value));
        }
        if (target == BigDecimal.class)
        {
            return convertToBigDecimal(value);
        }
        if (target == BigInteger.class)
        {
            return convertToBigInteger(value);
        }
        if (Date.class.isAssignableFrom(target))
        {
            Date date = convertToDate(value);
            return target == java.sql.Timestamp.class ? new java.sql.Timestamp(date.getTime()) : date;
        }
        if (target == byte[].class)
        {
            return convertToBytes(value);
        }
        throw cannotConvert(value, target);
    }

    private static Number toNumber(Object value, Class<?> target)
    {
        if (value instanceof Number)
        {
            return (Number) value;
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof Character)
        {
            return (int) ((Character) value).charValue();
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            try
            {
                return text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0
                        ? (Number) Double.valueOf(text) : (Number) Long.valueOf(text);
            }
            catch (NumberFormatException e)
            {
                throw cannotConvert(value, target);
            }
        }
        throw cannotConvert(value, target);
    }

    private static IllegalArgumentException cannotConvert(Object value, Class<?> target)
    {
        return new IllegalArgumentException("Cannot convert " + value + " (" + value.getClass().getName() + ") to "
                + target.getName());
    }
}
