/*
 * Severity record for a rule, holding a name, help text, data name, condition attributes, actions,
 * an expression list and an alert message. Construction gives each instance a fresh random UUID
 * string as its id and the default alert message "Rule fired.". Fgl4RuleParser replaces that id
 * when a severity line carries its own condition id. CondSev extends this with a statement and
 * action parameters.
 */
package com.raldaro.nitro.migration.entity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Represents severity for specified un-conditional Fgl4 rule.
 *
 */
public class UncondSev {

    protected CondAttr condAttr;
    protected String help;
    protected String ddName;
    protected Actions actions;
    protected String name;
    /**
     * Because it is a random UUID, severities whose id was not parsed from input still get
     * distinct ids.
     */
    protected String id;
    protected String alertMessage = null;
    protected ArrayList<Expression> expressionList = new ArrayList<Expression>();

    public UncondSev() {
        super();
        // assign id
        id = UUID.randomUUID().toString();
        alertMessage = "Rule fired.";
    }

    public void addExpression(Expression expression) {
        expressionList.add(expression);
    }

    public Expression getExpression(int index) {
        return expressionList.get(index);
    }

    public int sizeExpressionList() {
        return expressionList.size();
    }

    public ArrayList<Expression> getExpressions () {
        return expressionList;
    }

    /**
     * Stores the given list itself, so the caller and this object share it.
     */
    public void setExpressions (ArrayList<Expression> expressions ) {
        this.expressionList = expressions;
    }

    public Actions getActions() {
        return actions;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    public CondAttr getCondAttr() {
        return condAttr;
    }

    public void setCondAttr(CondAttr condAttr) {
        this.condAttr = condAttr;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getDdName() {
        return ddName;
    }

    public void setDdName(String ddName) {
        this.ddName = ddName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlertMessage(String message) {
        alertMessage = message;
    }

    public String getAlertMessage(){
        return alertMessage;
    }

    public void setLevel(String level) {
    }
}
