/*
 * Static helpers for config models. They recognise ASP-encoded models and their primary or
 * secondary role, and look up a named field in an ASP table by its Name and Data columns. They
 * also clone a single config variable through its type's factory and build a SQL condition for a
 * string column.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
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
import com.raldaro.nitro.service.sl.interfaces.config.InvalidConfigTypeException;

import java.util.LinkedList;
import java.util.List;

public final class ConfigModelUtil
{

    public static ConfigVariable getFieldVariable(PersistableConfigModel pcm, String fieldName)
        throws InvalidConfigTypeException, ConfigFieldNotFoundException
    {
        if (!isASP(pcm))
        {
            throw new InvalidConfigTypeException("Config type " + pcm.getEncodingSystem() + " is not ASP");
        }
        // The cast relies on an ASP model's root being a table; models that are not ASP are
        // rejected above before this cast.
        ConfigTable rootVar = (ConfigTable) pcm.getRootConfigVariable();
        return getFieldVariableFromConfigTable(rootVar, fieldName);
    }

    /**
     * Scans the rows in order and returns the Data cell of the first row whose Name cell equals
     * fieldName, whichever of the two cells comes first. For cells [Name="port", Data=X], the Name
     * match sets fieldFound and the later Data cell returns X. For [Data=X, Name="port"], X is
     * held and returned when the Name matches. A matching row with no Data cell returns null, and
     * no matching row throws ConfigFieldNotFoundException.
     */
    public static ConfigVariable getFieldVariableFromConfigTable(ConfigTable rootVar, String fieldName)
        throws ConfigFieldNotFoundException
    {
        for (ConfigTableRow row : rootVar.getRows())
        {
            boolean fieldFound = false;
            boolean dataFound = false;
            ConfigVariable data = null;
            for (ConfigTableCell cell : row)
            {
                if (cell.getColumn().getName().equals("Data"))
                {
                    data = cell.getConfigVariable();
                    dataFound = true;
                    if (fieldFound)
                    {
                        return data;
                    }
                }
                else if (cell.getColumn().getName().equals("Name"))
                {
                    // A Name cell must hold a ConfigString, or this cast throws
                    // ClassCastException.
                    if (fieldName.equals(((ConfigString) cell.getConfigVariable()).getValue()))
                    {
                        if (dataFound)
                        {
                            return data;
                        }
                        else
                        {
                            fieldFound = true;
                        }
                    }
                    else
                    {
                        // A different name ends this row's scan at once, so its remaining cells,
                        // including any Data cell, are skipped.
                        break;
                    }
                }
            }
            if (fieldFound)
            {
                return null;
            }
        }
        throw new ConfigFieldNotFoundException("Field " + fieldName + " is not found");
    }

    /**
     * Returns the first row whose Name cell equals fieldName, or null if no row matches; unlike
     * the field lookup, this never throws for a missing field.
     */
    public static ConfigTableRow findFieldRowFromConfigTable(ConfigTable rootVar, String fieldName)
    {

        for (ConfigTableRow row : rootVar.getRows())
        {
            ConfigVariable data = null;
            for (ConfigTableCell cell : row)
            {

                if (cell.getColumn().getName().equals("Name"))
                {
                    if (fieldName.equals(((ConfigString) cell.getConfigVariable()).getValue()))
                    {
                        return row;
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An ASP model is recognised only by one fixed encoding-system name, compared exactly and with
     * case.
     */
    public static boolean isASP(PersistableConfigModel config)
    {
        return config.getEncodingSystem().equals("Foglight4-XML");
    }

    public static boolean isPrimaryASP(PersistableConfigModel config)
    {
        return isASP(config)
            && ((config.isDefault() && config.isTemplate()) || (config.isPrivate() && !config.isNamed()));
    }

    /**
     * A model that is default, template and named passes both this test and isPrimaryASP.
     */
    public static boolean isSecondaryASP(PersistableConfigModel config)
    {
        return isASP(config)
            && ((config.isDefault() && config.isNamed()) || (config.isSharable() && config.isNamed()));
    }

    /**
     * Builds a new variable from the original type's factory and the original's toString value;
     * each branch passes the factory the arguments its kind needs. Any other kind of variable
     * gives null.
     */
    @SuppressWarnings("unchecked")
    public static ConfigVariable cloneConfigVariable(ConfigVariable var)
    {
        ConfigVariableFactory factory = var.getConfigType().getFactory();
        String value = var.toString();

        if (var instanceof ConfigString)
        {
            return makeSettableFromFactory(factory, "", value);
        }
        else if (var instanceof ConfigNumber)
        {
            // The factory gets the original number as its seed argument, and the string value is
            // then set over it.
            return makeSettableFromFactory(factory, ((ConfigNumber) var).getValue(), value);
        }
        else if (var instanceof ConfigBoolean)
        {
            return makeSettableFromFactory(factory, false, value);
        }
        else if (var instanceof ConfigRef)
        {
            // Special case for ConfigRef so it can accommodate a symbol that does not match the current ConfigType
            ConfigRef ref = (ConfigRef) var;
            String knownName = ref.getSymbol();
            String sharingName = ref.getSharingName();
            // The factory arguments are the symbol, the sharing name and two nulls; the string
            // value is not used for refs.
            ConfigRef newRef = (ConfigRef) factory.make(new Object[] { knownName, sharingName, null, null });

            newRef.getConfigType().getSymbols().addAll(ref.getConfigType().getSymbols());
            return newRef;
        }
        else if (var instanceof ConfigOption)
        {
            // Options pass their string value straight to the factory instead of setting it
            // afterwards.
            return factory.make(new Object[] { value });
        }
        else if (var instanceof ConfigSelfDefiningOption)
        {
            ConfigVariable newTargetVariable = makeSettableFromFactory(factory, "", value);
            // The self-defining symbols are appended after the value is set, so the copy carries
            // both.
            List<String> symbols = ((ConfigSelfDefiningOption) var).getSymbols();
            ((ConfigSelfDefiningOption) newTargetVariable).getSymbols().addAll(symbols);
            return newTargetVariable;
        }
        else if (var instanceof ConfigMultiOption)
        {
            ConfigVariable newTargetVariable;
            ConfigOptionType targetColumnDefaultType = (ConfigOptionType) var.getConfigType();
            // The new multi-option reuses the original's type object and keeps only selections
            // that are among that type's choices: choices [A, B] with selections [B, C] give [B].
            newTargetVariable = new ConfigMultiOption(targetColumnDefaultType);
            List<String> choices = targetColumnDefaultType.getSymbols();
            List<String> selections = new LinkedList<String>();
            for (String symbol : ((ConfigMultiOption) var).getSymbols())
            {
                if (choices.contains(symbol))
                {
                    selections.add(symbol);
                }
            }
            ((ConfigMultiOption) newTargetVariable).getSymbols().addAll(selections);
            return newTargetVariable;
        }
        else
        {
            return null;
        }
    }

    /**
     * The placeholder argument only satisfies the factory, and setValueByString supplies the real
     * value. The factory must return a ConfigSettableVariable, or the cast fails.
     */
    private static ConfigVariable makeSettableFromFactory(ConfigVariableFactory factory, Object dummyParam, String value)
    {
        ConfigVariable var = factory.make(new Object[] { dummyParam });
        ((ConfigSettableVariable) var).setValueByString(value);
        return var;
    }

    /**
     * Both forms contain one placeholder, so the caller binds one parameter either way. A null or
     * empty value also matches NULL columns: field "name" with value "" gives " (name=? or name is
     * null) ".
     */
    public static String getStringQueryCondition(String field, String value)
    {
        if (value != null && !value.equals(""))
        {
            return " " + field + "=? ";
        }
        else
        {
            return " (" + field + "=? or " + field + " is null) ";
        }
    }
}
