/*
 * A named handle root, written as '$' plus its name, so 'scope' gives '$scope'.
 */
package com.raldaro.nitro.service.query.parser.ir;

/**
 * A handle root of a query, for example $scope.
 */
public class TopHandle extends FunctionReference implements TopRoot {
    private boolean mIsScope;

    public TopHandle(String functionName) {
        super(functionName);
        // The match is exact and case-sensitive, so TopPath's default 'object' root is not a scope
        // handle.
        mIsScope = functionName.equals("scope");
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        sb.append("$");
        sb.append(getFunctionName());
        return sb.toString();
    }

    public boolean isScope() {
        return mIsScope;
    }
}
