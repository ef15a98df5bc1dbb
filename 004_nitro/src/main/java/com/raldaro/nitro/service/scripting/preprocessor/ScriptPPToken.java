/*
 * Base node of a singly linked token chain. Each token holds its text and a link to the next
 * token, and each subclass reports a kind code matching sText, sQuery or sVariable.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public abstract class ScriptPPToken {
    public static final int sText = 1;
    public static final int sQuery = 2;
    public static final int sVariable = 3;
    private ScriptPPToken mNext;
    private String mValue;

    public ScriptPPToken(String value) {
        this.mValue = value;
        this.mNext = null;
    }

    /**
     * Returns this node, not next, so calls can chain on the same node.
     */
    public ScriptPPToken setNext(ScriptPPToken next) {
        this.mNext = next;
        return this;
    }

    public ScriptPPToken getNext() {
        return this.mNext;
    }

    public String getValue() {
        return this.mValue;
    }

    public abstract int getCode();
}
