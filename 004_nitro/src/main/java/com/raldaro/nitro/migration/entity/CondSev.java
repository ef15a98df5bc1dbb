/*
 * Extends the severity record with the condition statement text and a list of action parameters.
 * The parsers set the statement from the second column of each line. The parameter list starts
 * empty and is read, added to or replaced only through these accessors.
 */
package com.raldaro.nitro.migration.entity;

import java.util.ArrayList;

public class CondSev extends UncondSev {

    protected String statement;
    protected ArrayList<ActionParameter> actionParameterList = new ArrayList<ActionParameter>();

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public void addActionParameter(ActionParameter actionParameter) {
        actionParameterList.add(actionParameter);
    }

    public ActionParameter getActionParameter(int index) {
        return actionParameterList.get(index);
    }

    public int sizeActionParameterList() {
        return actionParameterList.size();
    }

    public ArrayList<ActionParameter> getActionParameters() {
        return actionParameterList;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setActionParameters(ArrayList<ActionParameter> actionParameters) {
        this.actionParameterList = actionParameters;
    }
}
