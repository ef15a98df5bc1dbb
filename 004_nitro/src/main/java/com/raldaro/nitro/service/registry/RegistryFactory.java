package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.service.schedule.Schedule;

/**
 * Creates registry variables, values and performance calendars. A variable carries its value type
 * as a class name. The methods that take a string default convert it to that type before building
 * the result.
 */
public interface RegistryFactory
{
    /**
     * creates a STRING variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createStringVariable(String variableName,
            String comment);

    /**
     * creates a BOOLEAN variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createBooleanVariable(String variableName,
            String comment);

    /**
     * creates a INT variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createIntVariable(String variableName, String comment);

    /**
     * creates a LONG variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createLongVariable(String variableName, String comment);

    /**
     * creates a DOUBLE variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createDoubleVariable(String variableName,
            String comment);

    /**
     * creates a TIMESTAMP variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createTimestampVariable(String variableName,
            String comment);

    /**
     * creates a Password variable
     * 
     * @param variableName variable name
     * @param comment comment
     * @return the variable
     */
    public RegistryVariable createPasswordVariable(String variableName,
            String comment);
    
    /**
     * creates a value from its string form
     * 
     * @param variable the variable giving the value type
     * @param defaultValueAsString default value as string
     * @return the value
     */
    RegistryValue createValue(RegistryVariable variable, String
            defaultValueAsString)
        throws ClassNotFoundException, RegistryValueTypeException;

    /**
     * Converts defaultValueAsString to the value class of the variable, then builds a value for
     * the object. A password variable yields an encrypted PasswordValue. ClassNotFoundException
     * comes from resolving the value class. RegistryValueTypeException comes from a failed
     * conversion.
     */
    public TopologyObjectRegistryValue createValueForObject(String id,
                RegistryVariable variable, String defaultValueAsString)
        throws ClassNotFoundException, RegistryValueTypeException;

    /**
     * Performs the same conversion as above, but builds a value bound to a topology type instead
     * of an object.
     */
    public TopologyTypeRegistryValue createValueForType(String id,
            RegistryVariable variable, String defaultValueAsString)
            throws ClassNotFoundException, RegistryValueTypeException;

    /**
     * creates a value
     * 
     * @param defaultValue the default value
     * @return the value
     */
    public RegistryValue createValue(Object defaultValue);

    /**
     * creates value for object
     * 
     * @param objID object id
     * @param defaultValue default value
     * @return the value
     */
    public TopologyObjectRegistryValue createValueForObject(String objID,
            Object defaultValue);

    /**
     * creates a value for obj type
     * 
     * @param typeID type id
     * @param defaultValue the value
     * @return the value
     */
    public TopologyTypeRegistryValue createValueForType(String typeID,
            Object defaultValue);

    /**
     * creates a PerfCal from value
     * 
     * @param value value
     * @param schedID schedule ID
     * @return the new perf cal
     */
    public PerformanceCalendar createPerformanceCalendar(Object value,
            String schedID);

    /**
     * creates a PerfCal from schedule
     * 
     * @param value value
     * @param sched the schedule
     * @return the new perf cal
     */
    public PerformanceCalendar createPerformanceCalendar(Object value,
            Schedule sched);

    /**
     * creates a PerformCal from variable
     * 
     * @param var the variable
     * @param defaultValueAsString default value
     * @param schedID schedule ID
     * @return new perf cal
     * @throws ClassNotFoundException if no class found
     * @throws RegistryValueTypeException if value does not match type
     */
    public PerformanceCalendar createPerformanceCalendar(RegistryVariable var,
            String defaultValueAsString, String schedID)
            throws ClassNotFoundException, RegistryValueTypeException;

    /**
     * create a reg var
     * 
     * @param name name
     * @param type type
     * @param desc desc
     * @return the variable
     */
    public RegistryVariable createRegistryVariable(String name, String type,
            String desc);

    /**
     * creates a reference to a variable
     * 
     * @param referredVariable referenced variable
     * @return the new value
     */
    public RegistryReferenceValue createRegistryReferenceValue(String referredVariable);

    /**
     * creates a new indirect value for an encrypted password
     * 
     * @param pass clear text pass
     * @return the password
     * @throws RegistryValueTypeException if the password cannot be encrypted
     */
    public PasswordValue createPasswordValue(String pass) throws RegistryValueTypeException;
}
