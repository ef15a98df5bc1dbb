/*
 * A time amount written as a function call. TimeAmount treats any value that is not a literal as
 * this type and reads its first parameter as a registry key.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

public class TimeAmountFunctionValue extends FunctionReference implements
        TimeAmountValue {
    public TimeAmountFunctionValue(String functionName,
            List<FunctionParam> params) {
        super(functionName, params);
    }

    public boolean isRegistryBased() {
        return true;
    }
}
