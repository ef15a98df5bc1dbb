package com.raldaro.nitro.migration.entity;

import java.util.ArrayList;

/**
 * A Fgl4 rule as read for the migration: its name, scope (the enabled flag as read), description
 * and its conditional severities in the order they were added.
 */
public class Rule {

    protected String name;
    protected String scope;
    protected String description;
    protected ArrayList<CondSev> condSevList = new ArrayList<CondSev>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addCondSev(CondSev condSev) {
        condSevList.add(condSev);
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 to sizeCondSevList() - 1.
     */
    public CondSev getCondSev(int index) {
        return condSevList.get(index);
    }

    public int sizeCondSevList() {
        return condSevList.size();
    }
}
