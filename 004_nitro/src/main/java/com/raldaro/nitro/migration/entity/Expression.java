/*
 * A pair of strings, a variable and a reference, kept in a severity's expression list; the parsers
 * here do not fill it.
 */
package com.raldaro.nitro.migration.entity;

public class Expression {

    protected String variable;

    protected String reference;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
