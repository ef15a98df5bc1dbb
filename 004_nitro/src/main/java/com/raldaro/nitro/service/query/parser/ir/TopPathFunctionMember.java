/*
 * A function-call member of a query path. It stores a name and parameters, but getText always
 * throws UnsupportedOperationException, so TopPath.getText fails on any path that contains one.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

/**
 * A function member of a query path.
 */
public class TopPathFunctionMember extends FunctionReference implements
        TopPathMember {
    public TopPathFunctionMember(String functionName, List<FunctionParam> params) {
        super(functionName, params);
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException(
                "Functional path members not yet supported");
    }
}
