/*
 * Gives static conversion between strings and registry value types through one shared
 * ConvertUtilsBean subclass. It converts a single string, a string array, or an object to a
 * string. A ConversionException is turned into RegistryValueTypeException, and the message masks
 * the input when the target type is PasswordValue. Resetting the converters with deregister
 * installs a fixed set of standard converters plus PasswordConverter, which encrypts strings into
 * PasswordValue objects.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.BooleanArrayConverter;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteArrayConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterArrayConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.ClassConverter;
import org.apache.commons.beanutils.converters.DoubleArrayConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FileConverter;
import org.apache.commons.beanutils.converters.FloatArrayConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerArrayConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongArrayConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortArrayConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.beanutils.converters.SqlTimeConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.commons.beanutils.converters.StringArrayConverter;
import org.apache.commons.beanutils.converters.StringConverter;
import org.apache.commons.beanutils.converters.URLConverter;

/**
 * Delegates all calls to an instance of org.apache.commons.beanutils.ConvertUtilsBean.
 * Deregistering this instance removes the default converters and then registers
 * the converters for the registry value types, including passwords.
 */
public class RegistryConvertUtils
{
    /** add Logger for this class( **category** maps to class name) */
    private static final LogCategory CAT = LogCategory.getInstance(RegistryConvertUtils.class);

    /**
     * Static shared state: register and deregister calls change conversions for every user of this
     * class in the JVM.
     */
    private static RegistryConvertUtilsBean sSingleton = new RegistryConvertUtilsBean();

    /**
     * Turns a string into an encrypted PasswordValue and passes an existing PasswordValue through
     * unchanged, so it is never encrypted twice.
     */
    private static class PasswordConverter implements Converter
    {
        /** {@inheritDoc} */
        public Object convert(final Class aClass, final Object value)
        {
            if (value != null)
            {
                if (value instanceof PasswordValue)
                {
                    // The same instance is returned; its stored text is already encrypted.
                    return value;
                }

                if (value instanceof String)
                {
                    try
                    {
                        // For example, converting "secret" to PasswordValue gives an object
                        // holding only the encrypted form.
                        return new PasswordValue((String) value);
                    }
                    catch (final GeneralSecurityException e)
                    {
                        // Rethrown as ConversionException so the facade's catch blocks map it to
                        // RegistryValueTypeException with masked text.
                        throw new ConversionException("Fail to encrypt password", e);
                    }
                }

                throw new ConversionException("Not a password type : ["
                        + value.getClass() + "]!");
            }

            // Null is rejected rather than mapped to a null password.
            throw new ConversionException("No value specified!");
        }
    }

    private static class RegistryConvertUtilsBean extends ConvertUtilsBean
    {
        public void deregister()
        {
            // The base reset runs first, so the registrations below replace anything it installs
            // for the same classes.
            super.deregister();
            // These empty arrays only provide their array classes as registration keys.
            final boolean[] booleanArray = new boolean[0];
            final byte[] byteArray = new byte[0];
            final char[] characterArray = new char[0];
            final double[] doubleArray = new double[0];
            final float[] floatArray = new float[0];
            final int[] integerArray = new int[0];
            final long[] longArray = new long[0];
            final short[] shortArray = new short[0];
            final String[] stringArray = new String[0];
            // first associate w/ primitives
            register(new BooleanConverter(), boolean.class);
            register(new BooleanConverter(), Boolean.class);
            register(new BooleanArrayConverter(), booleanArray.getClass());
            register(new ByteConverter(), byte.class);
            register(new ByteConverter(), Byte.class);
            register(new ByteArrayConverter(), byteArray.getClass());
            register(new CharacterConverter(), char.class);
            register(new CharacterConverter(), Character.class);
            register(new CharacterArrayConverter(), characterArray.getClass());
            register(new ClassConverter(), Class.class);
            register(new DoubleConverter(), double.class);
            register(new DoubleConverter(), Double.class);
            register(new DoubleArrayConverter(), doubleArray.getClass());
            register(new FloatConverter(), float.class);
            register(new FloatConverter(), Float.class);
            register(new FloatArrayConverter(), floatArray.getClass());
            register(new IntegerConverter(), int.class);
            register(new IntegerConverter(), Integer.class);
            register(new IntegerArrayConverter(), integerArray.getClass());
            register(new LongConverter(), long.class);
            register(new LongConverter(), Long.class);
            register(new LongArrayConverter(), longArray.getClass());
            register(new ShortConverter(), short.class);
            register(new ShortConverter(), Short.class);
            register(new ShortArrayConverter(), shortArray.getClass());
            register(new StringConverter(), String.class);
            register(new StringArrayConverter(), stringArray.getClass());
            register(new SqlDateConverter(), Date.class);
            register(new SqlTimeConverter(), Time.class);
            register(new SqlTimestampConverter(), Timestamp.class);
            register(new FileConverter(), File.class);
            register(new URLConverter(), URL.class);
            // Registering PasswordValue here makes convert(String, PasswordValue.class) encrypt
            // the text.
            register(new PasswordConverter(), PasswordValue.class);
        }
    }

    public static String convert(Object value) throws RegistryValueTypeException
    {
        try
        {
            // Converts any object to its string form through the shared bean; failures keep the
            // original value in the message.
            return sSingleton.convert(value);
        }
        catch (ConversionException ex)
        {
            CAT.debug("Unable to convert " + value + "to string", ex);
            throw new RegistryValueTypeException("Unable to convert " + value
                    + " to string", ex);
        }
    }

    public static Object convert(String value, Class clazz)
            throws RegistryValueTypeException
    {
        try
        {
            // The target class picks the converter; an unregistered or failing type ends up in the
            // catch below.
            return sSingleton.convert(value, clazz);
        }
        catch (ConversionException ex)
        {
            // never expose a clear text password
            String shown = PasswordValue.class.equals(clazz) ? "********" : value;
            // shown is masked for PasswordValue, so the clear text reaches neither the log nor the
            // exception.
            CAT.debug("Unable to convert " + shown + "to " + clazz, ex);
            throw new RegistryValueTypeException("Unable to convert \"" + shown
                    + "\" to " + clazz, ex);
        }
    }

    public static Object convert(String[] values, Class clazz)
            throws RegistryValueTypeException
    {
        try
        {
            // The array is converted element by element to clazz through the shared bean.
            return sSingleton.convert(values, clazz);
        }
        catch (ConversionException ex)
        {
            StringBuffer msg = new StringBuffer("Unable to convert array {");
            // never expose a clear text password
            boolean masked = PasswordValue.class.equals(clazz)
                    || (clazz != null && PasswordValue.class.equals(clazz.getComponentType()));
            // Masks every element when converting to PasswordValue or PasswordValue[]; e.g.
            // {"a","b"} gives "{********, ********}".
            for (int i = 0; i < values.length; i++)
            {
                msg.append(masked ? "********" : values[i]);
                // The separator goes only between elements, so a one-element array shows "{x}".
                if (i < values.length - 1) msg.append(", ");
            }
            msg.append("} to class " + clazz);
            CAT.debug(msg.toString(), ex);
            throw new RegistryValueTypeException(msg.toString(), ex);
        }
    }

    public static void deregister()
    {
        // Restores this class's converter set, including passwords, and drops converters added
        // with register.
        sSingleton.deregister();
    }

    public static void deregister(Class clazz)
    {
        // Removes the converter for one class, so later conversions to that class no longer use
        // it.
        sSingleton.deregister(clazz);
    }

    public static Converter lookup(Class clazz)
    {
        // Returns the converter the shared bean currently holds for clazz, including any added
        // through register.
        return sSingleton.lookup(clazz);
    }

    public static void register(Converter converter, Class clazz)
    {
        // Replaces any converter already registered for clazz, for every caller sharing the bean.
        sSingleton.register(converter, clazz);
    }

}
