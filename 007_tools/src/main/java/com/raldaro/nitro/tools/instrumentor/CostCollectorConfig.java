/*
 * Reads a class list under "<TYPE>.Classes" and a method map under "<TYPE>.Methods" from a config,
 * one pair per cost component type, and answers which classes and methods fall under a component.
 * Validation runs in the constructor, so both keys must exist for every enum constant before any
 * query can be made.
 */
package com.raldaro.nitro.tools.instrumentor;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.util.ClassList;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;

import java.util.List;

public class CostCollectorConfig extends AbstractConfigWrapper
{

    private static final String CLASSES_EXENTION = ".Classes";
    private static final String METHODS_EXENTION = ".Methods";

    protected CostCollectorConfig(Config config) throws InvalidValueException
    {
        super(config);
        validate();
    }
    
    @Override
    protected void validate() throws InvalidValueException
    {
        // For each cost component config, we need to have a ClassList and a Map
        //
        for (CostComponentType type : CostComponentType.values())
        {
            // Keys are the enum constant name plus a suffix, so a constant X needs both X.Classes
            // and X.Methods; map keys may be plain strings or regular expressions, and values must
            // be Boolean.
            validateIsClassList(type.name() + CLASSES_EXENTION);
            validateIsMap(type.name() + METHODS_EXENTION, new Class[]
            { String.class, Regexp.class }, new Class[]
            { Boolean.class });
        }

        super.validate();
    }

    /**
     * Returns true if the class belongs to any of the cost components.
     */
    public boolean isCostComponentClass(String className)
    {
        boolean result = false;
        for (CostComponentType type : CostComponentType.values())
        {
            ClassList classList = mConfig.getClassList(type.name() + CLASSES_EXENTION, (List) null, false);
            if (classList.isClassInList(className))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first cost component that the method belongs to.
     */
    public CostComponentType getMatchedComponentType(String className, String method)
    {
        CostComponentType matchedType = null;
        for (CostComponentType type : CostComponentType.values())
        {
            // The class list is checked before the method map, so a method entry only counts when
            // its class is also listed; when several types match, the first in enum declaration
            // order wins.
            if (isCostComponentMethod(className, method, type))
            {
                matchedType = type;
                break;
            }
        }
        return matchedType;
    }

    private boolean isCostComponentMethod(String className, String method, CostComponentType type)
    {
        ClassList classList = mConfig.getClassList(type.name() + CLASSES_EXENTION, (List) null, false);
        if (classList.isClassInList(className))
        {
            // A null result counts as no match, the same as an explicit false.
            Boolean flag = (Boolean) mConfig.getMappedValueByKey(type.name() + METHODS_EXENTION, method);
            return flag != null && flag;
        }
        return false;
    }
}
