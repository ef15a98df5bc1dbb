package com.raldaro.nitro.migration.entity;

/**
 * One parameter of a Fgl4 rule action: its name (the parameter sequence number) and its text,
 * kept as read.
 */
public class ActionParameter {

    protected String name;
    protected String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
