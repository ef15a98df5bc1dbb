package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * A named piece of rule text, such as an expression or a message.
 */
public interface Variable {

    String getName();

    void setName(String name);

    String getText();

    void setText(String text);
}
