package com.raldaro.nitro.migration.entity;

/**
 * One action of a Fgl4 rule severity: its name and the raw value text (the action kind or the
 * action's settings), kept as read.
 */
public class Action {

    protected String id;
    protected String name;
    protected String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
