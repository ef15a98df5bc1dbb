/*
 * Builds registry variables, values, calendars, references and password values. Each typed
 * variable creator records a fully qualified class name as the variable's type. The string-based
 * creators first convert the default text through RegistryConvertUtils to the variable's value
 * class, then delegate to the matching object-based creator. Values created without an id are
 * scoped to the type id "TopologyObject". Password creation encrypts the text and reports failure
 * as RegistryValueTypeException.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.service.schedule.Schedule;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.sql.Timestamp;

/**
 * default implementation of the factory
 */
public class RegistryFactoryImp implements RegistryFactory, Serializable
{
    /**
     * Dft. ctor
     */
    protected RegistryFactoryImp()
    {
        // Empty
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createStringVariable(String variableName,
            String comment)
    {
        // The typed creators differ only in the class name they pass; this one passes
        // "java.lang.String".
        return new RegistryVariable(variableName, String.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createBooleanVariable(String variableName,
            String comment)
    {
        return new RegistryVariable(variableName, Boolean.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createIntVariable(String variableName, String comment)
    {
        return new RegistryVariable(variableName, Integer.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createLongVariable(String variableName, String comment)
    {
        return new RegistryVariable(variableName, Long.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createDoubleVariable(String variableName,
            String comment)
    {
        return new RegistryVariable(variableName, Double.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createTimestampVariable(String variableName,
            String comment)
    {
        return new RegistryVariable(variableName, Timestamp.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createPasswordVariable(String variableName, String comment)
    {
        // When this variable's value class is PasswordValue, the string-based creators below route
        // its text to PasswordConverter, which encrypts it.
        return new RegistryVariable(variableName, PasswordValue.class.getName(), comment);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryValue createValue(RegistryVariable variable, String defaultValueAsString)
    throws ClassNotFoundException, RegistryValueTypeException
    {
        // ClassNotFoundException can only come from getValueClass, since convert declares only
        // RegistryValueTypeException.
        final Object defaultValue = RegistryConvertUtils.convert(defaultValueAsString,
                variable.getValueClass());

        // Untyped values are stored as defaults for the type id "TopologyObject", the same scope
        // createValue(Object) uses.
        return createValueForType("TopologyObject", defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public TopologyObjectRegistryValue createValueForObject(String objID,
            RegistryVariable variable, String defaultValueAsString)
            throws ClassNotFoundException, RegistryValueTypeException
    {
        Object defaultValue = RegistryConvertUtils.convert(defaultValueAsString,
                variable.getValueClass());

        // Delegating to the object overload keeps both creation paths identical after conversion.
        return createValueForObject(objID, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public TopologyTypeRegistryValue createValueForType(String typeID,
            RegistryVariable variable, String defaultValueAsString)
            throws ClassNotFoundException, RegistryValueTypeException
    {
        Object defaultValue = RegistryConvertUtils.convert(defaultValueAsString,
                variable.getValueClass());

        // The text is converted before any value exists, so a bad default fails without creating
        // anything.
        return createValueForType(typeID, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryValue createValue(Object defaultValue)
    {
        return createValueForType("TopologyObject", defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public TopologyObjectRegistryValue createValueForObject(String objID,
            Object defaultValue)
    {
        // The converted value, or the object given directly, becomes the default for this object
        // id.
        return new TopologyObjectRegistryValue(objID,
                defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public TopologyTypeRegistryValue createValueForType(String typeID,
            Object defaultValue)
    {
        return new TopologyTypeRegistryValue(typeID,
                defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    public PerformanceCalendar createPerformanceCalendar(Object value,
            String schedID)
    {
        // The constructor wraps schedID in a NamedScheduleReference; its non-null check runs only
        // with assertions enabled.
        return new PerformanceCalendar(value, schedID);
    }

    /**
     * {@inheritDoc}
     */
    public PerformanceCalendar createPerformanceCalendar(Object value,
            Schedule sched)
    {
        return new PerformanceCalendar(value, sched);
    }

    /**
     * {@inheritDoc}
     */
    public PerformanceCalendar createPerformanceCalendar(RegistryVariable var,
            String defaultValueAsString, String schedID)
            throws ClassNotFoundException, RegistryValueTypeException
    {
        // The conversion happens first, so a password default is encrypted before it is stored in
        // the calendar.
        Object value = RegistryConvertUtils.convert(defaultValueAsString,
                var.getValueClass());
        return new PerformanceCalendar(value, schedID);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryVariable createRegistryVariable(String name, String type,
            String desc)
    {
        return new RegistryVariable(name, type, desc);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryReferenceValue createRegistryReferenceValue(
            String referredVariable)
    {
        return new RegistryReferenceValue(referredVariable);
    }

    /**
     * {@inheritDoc}
     */
    public PasswordValue createPasswordValue(String pass) throws RegistryValueTypeException
    {
        try
        {
            return new PasswordValue(pass);
        }
        catch (final GeneralSecurityException e)
        {
            // Unlike PasswordConverter, which throws ConversionException, this path reports the
            // failure as a registry exception.
            throw new RegistryValueTypeException("Cannot create password value", e);
        }
    }
}
