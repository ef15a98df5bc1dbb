/*
 * Base for tokens that each get an internal variable name at construction, built from a shared
 * counter and a random number. Subclasses may append a suffix to that name afterwards.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ScriptPPDirective extends ScriptPPToken {
    private String mInternalVariableName;
    private static final Random sRandGen = new Random(System.currentTimeMillis());
    private static AtomicInteger sQueryIndex = new AtomicInteger(1);

    public ScriptPPDirective(String value) {
        super(value);
        // The first instance gets "query1z" followed by the digits of a random long's absolute
        // value, and later instances get 2, 3 and so on.
        mInternalVariableName = "query" + sQueryIndex.getAndIncrement() + "z" + Long.toString(Math.abs(sRandGen.nextLong()));
    }

    protected void addSuffixToVariableName(String suffix) {
        // For example, the suffix "x" turns "query1z42" into "query1z42_x".
        mInternalVariableName = new StringBuilder(mInternalVariableName).append('_').append(suffix).toString();
    }

    public String getInternalVariableName() {
        return mInternalVariableName;
    }
}
