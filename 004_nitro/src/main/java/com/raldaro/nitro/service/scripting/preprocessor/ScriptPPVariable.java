/*
 * Variable token that splits its text into a variable name and an optional format using
 * VariableLexer and VariableParser. It then appends the variable name as a suffix to the inherited
 * internal variable name.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

import com.raldaro.nitro.service.scripting.VariableName;

import java.io.StringReader;

public class ScriptPPVariable extends ScriptPPDirective {
    private String mVariable;
    private VariableName mVariableName;
    private String mFormat;

    public ScriptPPVariable(String value) {
        super(value);
        VariableLexer vlexer = new VariableLexer(new StringReader(this.getValue()));
        VariableParser vparser = new VariableParser(vlexer);

        // Parse errors are swallowed. The parser sets fields only after a full match, so a failed
        // parse leaves variable and format null, and StringBuilder then appends the text "null" as
        // the suffix.
        try {
            vparser.stream(this);
        } catch (Exception e) {
            ignore(e);
        }

        this.addSuffixToVariableName(this.getVariable());
    }

    /**
     * setVariable and setVariableName each update both fields, so the string and the VariableName
     * stay in step.
     */
    public void setVariable(String variable) {
        this.mVariable = variable;
        this.mVariableName = new VariableName(variable);
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getVariable() { return this.mVariable; }

    public void setVariableName(VariableName variableName)  {
        this.mVariableName = variableName;
        this.mVariable = this.mVariableName.getName();
    }

    public VariableName getVariableName() { return this.mVariableName; }

    public String getFormat() {
        return this.mFormat;
    }

    public int getCode() {
        return 3;
    }

    private Object ignore(Object obj) {
        return obj;
    }
}
